/*
 * An empty marker interface: it declares no methods, constants or supertypes.
 */
package descriptors;

public interface Annotated {
}
