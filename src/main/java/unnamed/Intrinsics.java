package unnamed;

public final class Intrinsics {
    public static void checkNotNullParameter(final Object value, final String name) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name);
    }
}
