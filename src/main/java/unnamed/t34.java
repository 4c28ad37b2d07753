package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public final class t34 {
    public static void u(final FragmentActivity activity, final Fragment fragment, final int containerId, final String tag,
                         final String backStackName, final boolean addToBackStack) {
        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(backStackName);
        }
        transaction.commit();
    }

    // The defaults form: a set bit in mask takes that value's default.
    public static void u(final FragmentActivity activity, final Fragment fragment, final int containerId, final String tag,
                         final String backStackName, final boolean addToBackStack, final int mask, final Object marker) {
        u(activity, fragment, (mask & 2) != 0 ? android.R.id.content : containerId, (mask & 4) != 0 ? null : tag,
                backStackName, (mask & 16) == 0 && addToBackStack);
    }
}
