package sqip.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Refuses a second launch of a screen while the first is still starting: a launch counts as
 * starting until an activity of that name is created, or the launching activity is destroyed.
 */
internal object SqipActivityDebouncer {
  private val starting = mutableSetOf<String>()

  @Synchronized
  fun install(activity: Activity, name: String): Boolean {
    if (!starting.add(name)) return false
    val application = activity.application
    application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
      override fun onActivityCreated(created: Activity, savedInstanceState: Bundle?) {
        if (created.javaClass.simpleName == name) release()
      }

      override fun onActivityDestroyed(destroyed: Activity) {
        if (destroyed === activity) release()
      }

      private fun release() {
        synchronized(SqipActivityDebouncer) { starting.remove(name) }
        application.unregisterActivityLifecycleCallbacks(this)
      }

      override fun onActivityStarted(activity: Activity) = Unit
      override fun onActivityResumed(activity: Activity) = Unit
      override fun onActivityPaused(activity: Activity) = Unit
      override fun onActivityStopped(activity: Activity) = Unit
      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    })
    return true
  }
}
