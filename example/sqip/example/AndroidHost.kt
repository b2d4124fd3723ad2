package sqip.example

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sqip.VerificationParameters

/**
 * Plays Android's part under Robolectric: opens the host, opens the screen that the host asked for
 * with its Intent sent through a Parcel, and hands that screen's result back to the host the same
 * way once the screen finishes.
 */
class AndroidHost(serverUrl: String, parameters: VerificationParameters? = null) {
  init {
    startContentProviders()
  }

  val host: ActivityController<HostActivity> = Robolectric.buildActivity(
      HostActivity::class.java,
      Intent().putExtra(HostActivity.SERVER_URL, serverUrl).putExtra(HostActivity.PARAMETERS, parameters)
  ).setup()

  /** Starts the next activity that the host asked for, or null when it asked for none. */
  fun openScreen(): ActivityController<out Activity>? {
    val started = shadowOf(host.get()).nextStartedActivityForResult ?: return null
    val intent = parceled(started.intent)
    return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
  }

  /** Runs the main thread until [screen] finishes, hands its result to the host and destroys it. */
  fun finish(screen: ActivityController<out Activity>) {
    runUntil { screen.get().isFinishing }
    val shadow = shadowOf(screen.get())
    shadowOf(host.get()).receiveResult(screen.intent, shadow.resultCode, shadow.resultIntent?.let { parceled(it) })
    screen.pause().stop().destroy()
  }

  /** Opens the screen the host asked for and returns what the host's callback got. */
  fun verify() = openScreen()!!.let { finish(it); host.get().result!! }

  companion object {
    /** Android creates the providers that the manifest declares when the process starts. */
    fun startContentProviders() {
      val context = RuntimeEnvironment.getApplication()
      context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
      }
    }

    fun runUntil(timeoutMillis: Long = 10_000, done: () -> Boolean) {
      val end = System.currentTimeMillis() + timeoutMillis
      while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
      }
    }

    private fun parceled(intent: Intent): Intent {
      val parcel = Parcel.obtain()
      try {
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(AndroidHost::class.java.classLoader) }
      } finally {
        parcel.recycle()
      }
    }
  }
}
