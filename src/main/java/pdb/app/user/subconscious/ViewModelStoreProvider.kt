package pdb.app.user.subconscious

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import unnamed.ValueSupplier

/**
 * Looked up on each call; throws if the activity is not yet attached.
 */
private class ViewModelStoreProvider(
    private val activity: ComponentActivity,
) : ValueSupplier<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
