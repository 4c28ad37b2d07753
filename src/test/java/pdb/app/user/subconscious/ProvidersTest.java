/*
 * Checks that ViewModelStoreProvider hands back the activity's own view model store, and that
 * CreationExtrasProvider falls back to the activity's default creation extras when its producer is
 * null, but returns the producer's extras unchanged when one is given.
 */
package pdb.app.user.subconscious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.MutableCreationExtras;
import kotlin.jvm.functions.Function0;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    @Test
    public void providersReadTheActivityOrTheProducer() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        assertSame(activity.getViewModelStore(), new ViewModelStoreProvider(activity).invoke());
        assertEquals(activity.getDefaultViewModelCreationExtras(), new CreationExtrasProvider(null, activity).invoke());
        CreationExtras extras = new MutableCreationExtras();
        Function0<CreationExtras> producer = () -> extras;
        assertSame(extras, new CreationExtrasProvider(producer, activity).invoke());
    }
}
