/*
 * Function member descriptor that reports five modifier flags: external, infix, inline, operator
 * and suspend.
 */
package descriptors;

import base.FunctionMarker;

public interface FunctionDescriptor extends MemberDescriptor, FunctionMarker {
   boolean isExternal();

   boolean isInfix();

   boolean isInline();

   boolean isOperator();

   boolean isSuspend();
}
