package unnamed;

import java.util.Objects;

public final class RemoteConfig extends ProtoBase implements ProtoOrBuilder {
    private static final RemoteConfig defaultInstance;
    private static volatile MessageParser PARSER;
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

    public static void clearToken(final RemoteConfig defaultInstance) {
        defaultInstance.bitField0 &= -5;
        defaultInstance.token = RemoteConfig.defaultInstance.token;
    }

    public static void setExpiresAt(final RemoteConfig defaultInstance, final long expiresAt) {
        defaultInstance.bitField0 |= 8;
        defaultInstance.expiresAt = expiresAt;
    }

    public static void setToken(final RemoteConfig defaultInstance, final String token) {
        Objects.requireNonNull(token);
        defaultInstance.bitField0 |= 4;
        defaultInstance.token = token;
    }

    public static void clearRegion(final RemoteConfig defaultInstance) {
        defaultInstance.bitField0 &= -3;
        defaultInstance.region = RemoteConfig.defaultInstance.region;
    }

    public static void setUpdatedAt(final RemoteConfig defaultInstance, final long updatedAt) {
        defaultInstance.bitField0 |= 128;
        defaultInstance.updatedAt = updatedAt;
    }

    public static void setRegion(final RemoteConfig defaultInstance, final String region) {
        Objects.requireNonNull(region);
        defaultInstance.bitField0 |= 2;
        defaultInstance.region = region;
    }

    public static RemoteConfigBuilder newBuilder() {
        return (RemoteConfigBuilder) defaultInstance.createBuilder();
    }

    public static void clearLabel(final RemoteConfig defaultInstance) {
        defaultInstance.bitField0 &= -2;
        defaultInstance.label = RemoteConfig.defaultInstance.label;
    }

    public static void setLabel(final RemoteConfig defaultInstance, final String label) {
        Objects.requireNonNull(label);
        defaultInstance.bitField0 |= 1;
        defaultInstance.label = label;
    }

    public static RemoteConfig getDefaultInstance() {
        return RemoteConfig.defaultInstance;
    }

    public static void clearUrl(final RemoteConfig defaultInstance) {
        defaultInstance.bitField0 &= -65;
        defaultInstance.url = RemoteConfig.defaultInstance.url;
    }

    public static void setUrl(final RemoteConfig defaultInstance, final String url) {
        Objects.requireNonNull(url);
        defaultInstance.bitField0 |= 64;
        defaultInstance.url = url;
    }

    public static void clearDescription(final RemoteConfig defaultInstance) {
        defaultInstance.bitField0 &= -33;
        defaultInstance.description = RemoteConfig.defaultInstance.description;
    }

    public static void setDescription(final RemoteConfig defaultInstance, final String description) {
        Objects.requireNonNull(description);
        defaultInstance.bitField0 |= 32;
        defaultInstance.description = description;
    }

    public static void clearSummary(final RemoteConfig defaultInstance) {
        defaultInstance.bitField0 &= -17;
        defaultInstance.summary = RemoteConfig.defaultInstance.summary;
    }

    public static void setSummary(final RemoteConfig defaultInstance, final String summary) {
        Objects.requireNonNull(summary);
        defaultInstance.bitField0 |= 16;
        defaultInstance.summary = summary;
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

    // Dispatches the message runtime's operations (instance, builder, schema, parser) by index.
    @Override
    public final Object dynamicMethod(int n, final Object o, final Object o2) {
        switch (MethodTable.ordinals[n - 1]) {
            case 1: {
                return new RemoteConfig();
            }
            case 2: {
                return new RemoteConfigBuilder(null);
            }
            case 3: {
                final Object[] array = {"bitField0", "label", "region", "token", "expiresAt", "summary", "description", "url", "updatedAt"};
                return newMessageInfo(RemoteConfig.defaultInstance, "\u0000\b\u0000\u0001\u0001\b\b\u0000\u0000\u0000\u0001\u1208\u0000\u0002\u1208\u0001\u0003\u1208\u0002\u0004\u1002\u0003\u0005\u1208\u0004\u0006\u1208\u0005\u0007\u1208\u0006\b\u1002\u0007", array);
            }
            case 4: {
                return RemoteConfig.defaultInstance;
            }
            case 5: {
                MessageParser parser;
                if ((parser = RemoteConfig.PARSER) == null) {
                    synchronized (RemoteConfig.class) {
                        if ((parser = RemoteConfig.PARSER) == null) {
                            RemoteConfig.PARSER = (parser = new ReflectiveParser(RemoteConfig.defaultInstance));
                        }
                    }
                }
                return parser;
            }
            case 6: {
                return (byte) 1;
            }
            default: {
                throw null;
            }
        }
    }

    public static final class RemoteConfigBuilder extends BuilderBase implements ProtoOrBuilder {
        public RemoteConfigBuilder(final BuilderMarker marker) {
            this();
        }

        public RemoteConfigBuilder() {
            super(RemoteConfig.getDefaultInstance());
        }

        public final RemoteConfigBuilder setUrl(final String url) {
            this.copyOnWrite();
            RemoteConfig.setUrl((RemoteConfig) this.instance, url);
            return this;
        }

        public final RemoteConfigBuilder clearLabel() {
            this.copyOnWrite();
            RemoteConfig.clearLabel((RemoteConfig) this.instance);
            return this;
        }

        public final RemoteConfigBuilder setDescription(final String description) {
            this.copyOnWrite();
            RemoteConfig.setDescription((RemoteConfig) this.instance, description);
            return this;
        }

        public final RemoteConfigBuilder clearUrl() {
            this.copyOnWrite();
            RemoteConfig.clearUrl((RemoteConfig) this.instance);
            return this;
        }

        public final RemoteConfigBuilder setSummary(final String summary) {
            this.copyOnWrite();
            RemoteConfig.setSummary((RemoteConfig) this.instance, summary);
            return this;
        }

        public final RemoteConfigBuilder clearDescription() {
            this.copyOnWrite();
            RemoteConfig.clearDescription((RemoteConfig) this.instance);
            return this;
        }

        public final RemoteConfigBuilder clearSummary() {
            this.copyOnWrite();
            RemoteConfig.clearSummary((RemoteConfig) this.instance);
            return this;
        }

        public final long getExpiresAt() {
            return ((RemoteConfig) this.instance).getExpiresAt();
        }

        public final RemoteConfigBuilder setExpiresAt(final long expiresAt) {
            this.copyOnWrite();
            RemoteConfig.setExpiresAt((RemoteConfig) this.instance, expiresAt);
            return this;
        }

        public final RemoteConfigBuilder setToken(final String token) {
            this.copyOnWrite();
            RemoteConfig.setToken((RemoteConfig) this.instance, token);
            return this;
        }

        public final long getUpdatedAt() {
            return ((RemoteConfig) this.instance).getUpdatedAt();
        }

        public final RemoteConfigBuilder setUpdatedAt(final long updatedAt) {
            this.copyOnWrite();
            RemoteConfig.setUpdatedAt((RemoteConfig) this.instance, updatedAt);
            return this;
        }

        public final RemoteConfigBuilder setRegion(final String region) {
            this.copyOnWrite();
            RemoteConfig.setRegion((RemoteConfig) this.instance, region);
            return this;
        }

        public final RemoteConfigBuilder clearToken() {
            this.copyOnWrite();
            RemoteConfig.clearToken((RemoteConfig) this.instance);
            return this;
        }

        public final RemoteConfigBuilder setLabel(final String label) {
            this.copyOnWrite();
            RemoteConfig.setLabel((RemoteConfig) this.instance, label);
            return this;
        }

        public final RemoteConfigBuilder clearRegion() {
            this.copyOnWrite();
            RemoteConfig.clearRegion((RemoteConfig) this.instance);
            return this;
        }
    }
}
