/*
 * Builds a log tag prefix from the first stack frame whose class is not a stack or logger helper;
 * log accepts a throwable and format arguments and discards them.
 */
package cardscan;

import java.util.HashSet;
import java.util.Set;

public final class TagLogger {
    private static final Set ignoredClasses;

    static {
        ignoredClasses = new HashSet(3);
        ignoredClasses.add("dalvik.system.VMStack");
        ignoredClasses.add("java.lang.Thread");
        ignoredClasses.add(TagLogger.class.getCanonicalName());
    }

    private final String namespace;
    private final String tagPrefix;
    private int stackDepth = 3;

    public TagLogger() {
        this("tensorflow", null);
    }

    public void log(Throwable throwable, String format, Object... args) {

    }

    @SuppressWarnings("WeakerAccess")
    public TagLogger(String namespace, String tagPrefix) {
        this.namespace = namespace;
        if (tagPrefix == null) {
            tagPrefix = callerClassName();
        }
        this.tagPrefix = tagPrefix.length() > 0 ? tagPrefix + ": " : tagPrefix;
    }

    /**
     * Scans the current stack from the top and returns the simple name of the first class outside
     * ignoredClasses, so "cardscan.CardNumberRecognizer" gives "CardNumberRecognizer". If none is
     * found, it falls back to "TagLogger".
     */
    private static String callerClassName() {
        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement : trace) {
            final String className = stackTraceElement.getClassName();
            if (!ignoredClasses.contains(className)) {
                String[] parts = className.split("\\.");
                return parts[parts.length - 1];
            }
        }
        return TagLogger.class.getSimpleName();
    }
}
