/*
 * Descriptor giving a qualified name, a simple name and a sameness test.
 */
package descriptors;

public interface Named extends DeclarationDescriptor, Annotated {
   String getFqName();

   String getName();

   boolean isSameAs(Object other);
}
