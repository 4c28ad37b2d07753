package pdb.app.base.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import unnamed.ActivityTracker

/**
 * App-wide navigation. Screens outside this app part are reached by deep links.
 */
object Router {
    lateinit var appContext: Context

    private fun start(intent: Intent) {
        val activity = ActivityTracker.currentActivity()
        if (activity != null) {
            activity.startActivity(intent)
        } else {
            appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    fun toUser(userId: String, from: String) {
        start(Intent(Intent.ACTION_VIEW, Uri.parse("pdb://user/$userId?from=$from")))
    }
}
