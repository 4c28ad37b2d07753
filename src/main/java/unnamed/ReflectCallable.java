/*
 * Describes a reflected callable element: name, parameters, return and type parameters, visibility
 * and modifiers, plus call and callBy to invoke it.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KType;
import kotlin.reflect.KVisibility;

public interface ReflectCallable extends KAnnotatedElement {
    String getName();

    List getParameters();

    KType getReturnType();

    List getTypeParameters();

    KVisibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();

    Object call(Object... p0);

    Object callBy(Map p0);
}
