package unnamed;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ProtoOrBuilder extends MessageLiteOrBuilder {
}
