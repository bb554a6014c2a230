/*
 * A parameterized, zero-argument function whose value comes from get().
 */
package descriptors;

import lambdas.ZeroArgFunction;

public interface ValueHolder extends Parameterized, ZeroArgFunction {
   Object get();
}
