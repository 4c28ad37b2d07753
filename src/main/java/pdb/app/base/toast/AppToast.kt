package pdb.app.base.toast

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import unnamed.AppContext

/** Toasts without a Context, on the main thread. */
object AppToast

fun AppToast.showMessage(resId: Int) {
    Handler(Looper.getMainLooper()).post {
        Toast.makeText(AppContext.app, resId, Toast.LENGTH_SHORT).show()
    }
}
