package unnamed;

import java.util.Set;

public class ValueSetSupplier implements ValueSupplier {
    public final Set values;

    public ValueSetSupplier(final Set values) {
        this.values = values;
    }

    @Override
    public Object invoke() {
        return SetUtils.build(this.values);
    }
}
