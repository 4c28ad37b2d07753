package pdb.app

import android.app.Application
import pdb.app.base.router.Router
import unnamed.ActivityTracker

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Router.appContext = this
        registerActivityLifecycleCallbacks(ActivityTracker)
    }
}
