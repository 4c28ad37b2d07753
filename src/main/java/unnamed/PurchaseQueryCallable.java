/*
 * Callable that fetches a PurchaseResult for one key and reports its status and purchases to a
 * callback, always returning null.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class PurchaseQueryCallable implements Callable {
    public final String key;
    public final ResultCallback callback;
    public final com.android.billingclient.api.a_2 client;

    public PurchaseQueryCallable(final com.android.billingclient.api.a_2 client, final String key, final ResultCallback callback) {
        this.key = key;
        this.callback = callback;
        this.client = client;
    }

    @Override
    public final Object call() {
        final PurchaseResult result = com.android.billingclient.api.a_2.k0(this.client, this.key, 9);
        // When the result holds no purchase list, the callback gets ErrorFactory.empty() in its
        // place, with the same status.
        if (result.getPurchases() != null) {
            this.callback.onResult(result.getStatus(), result.getPurchases());
        }
        else {
            this.callback.onResult(result.getStatus(), ErrorFactory.empty());
        }
        return null;
    }
}
