package unnamed;

import java.util.List;
import java.util.Map;

public interface ReflectCallable extends ReflectMember {
    String getName();

    List getParameters();

    ReflectType getReturnType();

    List getTypeParameters();

    ReflectVisibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();

    Object call(Object... p0);

    Object callBy(Map p0);
}
