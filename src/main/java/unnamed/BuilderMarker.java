package unnamed;

public final class BuilderMarker {
}
