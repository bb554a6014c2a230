/*
 * Mutable holder for one crash record: start and end time, session id, thread and process names,
 * and the error detail. Each field starts null and is set only through its setter, with no checks.
 */
package crash;

import errors.CrashDetail;

import java.util.Date;

public class CrashReport {
    /**
     * The Date objects are stored as the given references, so a caller that later changes a Date
     * also changes this report.
     */
    private Date startDate;
    private Date endDate;
    private String sessionId;
    private String threadName;
    private String processName;
    private CrashDetail error;

    public Date getEndDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public CrashDetail getError() {
        return error;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getProcessName() {
        return processName;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setError(CrashDetail error) {
        this.error = error;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }
}
