package unnamed;

import com.google.protobuf.Parser;

public interface MessageParser extends Parser {
}
