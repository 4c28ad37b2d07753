package pdb.app.user.subconscious

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import unnamed.ValueSupplier

private class CreationExtrasProvider(
    private val extrasProducer: ValueSupplier<CreationExtras>?,
    private val activity: ComponentActivity,
) : ValueSupplier<CreationExtras> {
    /**
     * Without a producer, the activity's default creation extras are used instead.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
