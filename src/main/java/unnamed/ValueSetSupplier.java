/*
 * Zero-argument function that, on each invoke, passes the stored set to SetUtils.build and returns
 * the result.
 */
package unnamed;

import java.util.Set;
import kotlin.jvm.functions.Function0;

public class ValueSetSupplier implements Function0 {
    public final Set values;

    public ValueSetSupplier(final Set values) {
        this.values = values;
    }

    @Override
    public Object invoke() {
        return SetUtils.build(this.values);
    }
}
