/*
 * Copies a set into a read-only set that keeps the source's iteration order; later changes to the
 * source do not show in the copy.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SetUtils {
    public static Set build(final Set values) {
        return Collections.unmodifiableSet(new LinkedHashSet(values));
    }
}
