/*
 * Declares an empty marker interface with no members.
 */
package base;

public interface FunctionMarker {
}
