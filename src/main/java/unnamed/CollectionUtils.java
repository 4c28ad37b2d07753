package unnamed;

import kotlin.collections.CollectionsKt;

public final class CollectionUtils {
    public static int collectionSizeOrDefault(final Iterable<?> iterable, final int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }
}
