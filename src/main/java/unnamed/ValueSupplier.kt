package unnamed

interface ValueSupplier<T> {
    fun invoke(): T
}
