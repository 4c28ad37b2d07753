/*
 * Exposes the activity's ViewModelStore as a no-argument function, reading the property afresh on
 * each invocation.
 */
package pdb.app.user.subconscious

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

private class ViewModelStoreProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
