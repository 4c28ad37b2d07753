package pdb.app.base.router

import android.content.Intent
import android.net.Uri
import unnamed.ActivityTracker
import unnamed.AppContext

/**
 * App-wide navigation. Screens outside this app part are reached by deep links.
 */
object Router {
    private fun start(intent: Intent) {
        val activity = ActivityTracker.currentActivity()
        if (activity != null) {
            activity.startActivity(intent)
        } else {
            AppContext.app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Opens an app link inside the app, any other link in the browser. */
    fun tryRoute(url: String): Boolean = runCatching {
        start(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        true
    }.getOrDefault(false)

    fun toProfileSelector() {
        start(Intent(Intent.ACTION_VIEW, Uri.parse("pdb://profile/selector")))
    }

    fun showRechargeCoin(scene: String, coins: Int, source: String) {
        start(Intent(Intent.ACTION_VIEW, Uri.parse("pdb://coins/recharge?scene=$scene&coins=$coins&source=$source")))
    }

    fun toUser(userId: String, from: String) {
        start(Intent(Intent.ACTION_VIEW, Uri.parse("pdb://user/$userId?from=$from")))
    }
}
