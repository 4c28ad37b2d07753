package pdb.app

import android.app.Application
import unnamed.ActivityTracker
import unnamed.AppContext

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContext.app = this
        registerActivityLifecycleCallbacks(ActivityTracker)
    }
}
