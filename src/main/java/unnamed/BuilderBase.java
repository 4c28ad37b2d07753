package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public abstract class BuilderBase extends GeneratedMessageLite.Builder {
    protected BuilderBase(final GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
