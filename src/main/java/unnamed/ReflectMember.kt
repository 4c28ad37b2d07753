package unnamed

interface ReflectMember {
    val annotations: List<Annotation>
}

interface ReflectType

enum class ReflectVisibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE,
}
