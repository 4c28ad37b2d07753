package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import java.util.Objects;

public final class RemoteConfig extends GeneratedMessageLite<RemoteConfig, RemoteConfig.RemoteConfigBuilder> implements MessageLiteOrBuilder {
    private static final RemoteConfig defaultInstance;
    private static volatile Parser<RemoteConfig> PARSER;
    private int bitField0;
    private String label;
    private String region;
    private String token;
    private long expiresAt;
    private long updatedAt;
    private String url;
    private String description;
    private String summary;

    public RemoteConfig() {
        super();
        this.label = "";
        this.region = "";
        this.token = "";
        this.summary = "";
        this.description = "";
        this.url = "";
    }

    public static RemoteConfig getDefault() {
        return defaultInstance;
    }

    public static void clearToken(final RemoteConfig message) {
        message.bitField0 &= -5;
        message.token = RemoteConfig.defaultInstance.token;
    }

    public static void setExpiresAt(final RemoteConfig message, final long expiresAt) {
        message.bitField0 |= 8;
        message.expiresAt = expiresAt;
    }

    public static void setToken(final RemoteConfig message, final String token) {
        Objects.requireNonNull(token);
        message.bitField0 |= 4;
        message.token = token;
    }

    public static void clearRegion(final RemoteConfig message) {
        message.bitField0 &= -3;
        message.region = RemoteConfig.defaultInstance.region;
    }

    public static void setUpdatedAt(final RemoteConfig message, final long updatedAt) {
        message.bitField0 |= 128;
        message.updatedAt = updatedAt;
    }

    public static void setRegion(final RemoteConfig message, final String region) {
        Objects.requireNonNull(region);
        message.bitField0 |= 2;
        message.region = region;
    }

    public static RemoteConfigBuilder newBuilder() {
        return defaultInstance.createBuilder();
    }

    public static void clearLabel(final RemoteConfig message) {
        message.bitField0 &= -2;
        message.label = RemoteConfig.defaultInstance.label;
    }

    public static void setLabel(final RemoteConfig message, final String label) {
        Objects.requireNonNull(label);
        message.bitField0 |= 1;
        message.label = label;
    }

    public static RemoteConfig getDefaultInstance() {
        return RemoteConfig.defaultInstance;
    }

    public static void clearUrl(final RemoteConfig message) {
        message.bitField0 &= -65;
        message.url = RemoteConfig.defaultInstance.url;
    }

    public static void setUrl(final RemoteConfig message, final String url) {
        Objects.requireNonNull(url);
        message.bitField0 |= 64;
        message.url = url;
    }

    public static void clearDescription(final RemoteConfig message) {
        message.bitField0 &= -33;
        message.description = RemoteConfig.defaultInstance.description;
    }

    public static void setDescription(final RemoteConfig message, final String description) {
        Objects.requireNonNull(description);
        message.bitField0 |= 32;
        message.description = description;
    }

    public static void clearSummary(final RemoteConfig message) {
        message.bitField0 &= -17;
        message.summary = RemoteConfig.defaultInstance.summary;
    }

    public static void setSummary(final RemoteConfig message, final String summary) {
        Objects.requireNonNull(summary);
        message.bitField0 |= 16;
        message.summary = summary;
    }

    static {
        registerDefaultInstance(RemoteConfig.class, defaultInstance = new RemoteConfig());
    }

    public final long getExpiresAt() {
        return this.expiresAt;
    }

    public final long getUpdatedAt() {
        return this.updatedAt;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getRegion() {
        return this.region;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final boolean hasToken() {
        return (this.bitField0 & 0x4) != 0x0;
    }

    public final boolean hasRegion() {
        return (this.bitField0 & 0x2) != 0x0;
    }

    public final boolean hasLabel() {
        return (this.bitField0 & 0x1) != 0x0;
    }

    public final boolean hasExpiresAt() {
        return (this.bitField0 & 0x8) != 0x0;
    }

    public final boolean hasUpdatedAt() {
        return (this.bitField0 & 0x80) != 0x0;
    }

    public final boolean hasUrl() {
        return (this.bitField0 & 0x40) != 0x0;
    }

    public final boolean hasDescription() {
        return (this.bitField0 & 0x20) != 0x0;
    }

    public final boolean hasSummary() {
        return (this.bitField0 & 0x10) != 0x0;
    }

    // Dispatches the message runtime's operations (instance, builder, schema, parser).
    @Override
    protected final Object dynamicMethod(final MethodToInvoke method, final Object o, final Object o2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new RemoteConfig();
            }
            case NEW_BUILDER: {
                return new RemoteConfigBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                final Object[] array = {"bitField0", "label", "region", "token", "expiresAt", "summary", "description", "url", "updatedAt"};
                return newMessageInfo(RemoteConfig.defaultInstance, "\u0000\b\u0000\u0001\u0001\b\b\u0000\u0000\u0000\u0001\u1208\u0000\u0002\u1208\u0001\u0003\u1208\u0002\u0004\u1002\u0003\u0005\u1208\u0004\u0006\u1208\u0005\u0007\u1208\u0006\b\u1002\u0007", array);
            }
            case GET_DEFAULT_INSTANCE: {
                return RemoteConfig.defaultInstance;
            }
            case GET_PARSER: {
                Parser<RemoteConfig> parser;
                if ((parser = RemoteConfig.PARSER) == null) {
                    synchronized (RemoteConfig.class) {
                        if ((parser = RemoteConfig.PARSER) == null) {
                            RemoteConfig.PARSER = (parser = new DefaultInstanceBasedParser<>(RemoteConfig.defaultInstance));
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            default: {
                throw null;
            }
        }
    }

    public static final class RemoteConfigBuilder extends GeneratedMessageLite.Builder<RemoteConfig, RemoteConfigBuilder> implements MessageLiteOrBuilder {
        public RemoteConfigBuilder() {
            super(RemoteConfig.getDefaultInstance());
        }

        public final RemoteConfigBuilder setUrl(final String url) {
            this.copyOnWrite();
            RemoteConfig.setUrl(this.instance, url);
            return this;
        }

        public final RemoteConfigBuilder clearLabel() {
            this.copyOnWrite();
            RemoteConfig.clearLabel(this.instance);
            return this;
        }

        public final RemoteConfigBuilder setDescription(final String description) {
            this.copyOnWrite();
            RemoteConfig.setDescription(this.instance, description);
            return this;
        }

        public final RemoteConfigBuilder clearUrl() {
            this.copyOnWrite();
            RemoteConfig.clearUrl(this.instance);
            return this;
        }

        public final RemoteConfigBuilder setSummary(final String summary) {
            this.copyOnWrite();
            RemoteConfig.setSummary(this.instance, summary);
            return this;
        }

        public final RemoteConfigBuilder clearDescription() {
            this.copyOnWrite();
            RemoteConfig.clearDescription(this.instance);
            return this;
        }

        public final RemoteConfigBuilder clearSummary() {
            this.copyOnWrite();
            RemoteConfig.clearSummary(this.instance);
            return this;
        }

        public final long getExpiresAt() {
            return (this.instance).getExpiresAt();
        }

        public final RemoteConfigBuilder setExpiresAt(final long expiresAt) {
            this.copyOnWrite();
            RemoteConfig.setExpiresAt(this.instance, expiresAt);
            return this;
        }

        public final RemoteConfigBuilder setToken(final String token) {
            this.copyOnWrite();
            RemoteConfig.setToken(this.instance, token);
            return this;
        }

        public final long getUpdatedAt() {
            return (this.instance).getUpdatedAt();
        }

        public final RemoteConfigBuilder setUpdatedAt(final long updatedAt) {
            this.copyOnWrite();
            RemoteConfig.setUpdatedAt(this.instance, updatedAt);
            return this;
        }

        public final RemoteConfigBuilder setRegion(final String region) {
            this.copyOnWrite();
            RemoteConfig.setRegion(this.instance, region);
            return this;
        }

        public final RemoteConfigBuilder clearToken() {
            this.copyOnWrite();
            RemoteConfig.clearToken(this.instance);
            return this;
        }

        public final RemoteConfigBuilder setLabel(final String label) {
            this.copyOnWrite();
            RemoteConfig.setLabel(this.instance, label);
            return this;
        }

        public final RemoteConfigBuilder clearRegion() {
            this.copyOnWrite();
            RemoteConfig.clearRegion(this.instance);
            return this;
        }
    }
}
