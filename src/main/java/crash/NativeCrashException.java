package crash;

/**
 * NativeCrashException is a Java proxy for a native exception read from a minidump file.
 */
public class NativeCrashException extends RuntimeException {
    /**
     * Carries only a fixed message; no cause or native stack is attached.
     */
    public NativeCrashException() {
        super("Native exception read from a minidump file");
    }
}
