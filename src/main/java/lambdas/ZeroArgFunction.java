/*
 * Declares no method at all, so it can serve only as a type.
 */
package lambdas;

public interface ZeroArgFunction {
}
