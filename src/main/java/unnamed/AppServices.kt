/*
 * Small app-wide helpers: event logging to the Android log, tracking of the resumed activity, and
 * a user-link builder.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

object Analytics {
    fun logEvent(name: String, vararg params: Pair<String, Any?>) {
        // Parameters are turned into a map, so a repeated key keeps its last value. For example,
        // logEvent("x", "a" to 1) logs "x {a=1}".
        Log.i("Analytics", if (params.isEmpty()) name else "$name ${params.toMap()}")
    }
}

/**
 * The activity in front, followed through the application's lifecycle callbacks.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    private var current: Activity? = null

    fun currentActivity(): Activity? = current

    override fun onActivityResumed(activity: Activity) {
        current = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // The identity check means a late pause from an activity that is no longer in front
        // doesn't clear the current one. Between a pause and the next resume, the value is null.
        if (current === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}

object ShareLinks {
    /**
     * The user id is appended to a fixed profile path.
     */
    fun userLink(userId: String): String = "https://www.app.example/u/$userId"
}
