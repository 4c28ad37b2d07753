/*
 * Gives a shared, immutable empty list as a raw List.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ErrorFactory {
    public static List empty() {
        return Collections.emptyList();
    }
}
