package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public abstract class ProtoBase extends GeneratedMessageLite {
    @Override
    protected final Object dynamicMethod(final MethodToInvoke method, final Object o, final Object o2) {
        return dynamicMethod(method.ordinal() + 1, o, o2);
    }

    public abstract Object dynamicMethod(int n, Object o, Object o2);

    // Nested: the runtime's parser is only visible to message classes.
    public static final class ReflectiveParser extends DefaultInstanceBasedParser implements MessageParser {
        public ReflectiveParser(final ProtoBase defaultInstance) {
            super(defaultInstance);
        }
    }
}
