package errors;

/**
 * The error detail of a crash record; CrashReport only stores it.
 */
public class CrashDetail {
}
