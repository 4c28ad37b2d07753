package unnamed;

public final class MethodTable {
    public static final int[] ordinals = {6, 7, 3, 1, 2, 4, 5};
}
