/*
 * Gathers the device description that is sent as a device profile.
 */
package sqip.internal

import android.content.Context
import android.os.Build
import java.util.Locale
import javax.inject.Inject
import sqip.internal.nonce.DeviceInfoRequest

/**
 * Describes this device and app to the server.
 */
internal class DeviceInfo @Inject constructor(private val context: Context) {
  /**
   * Reads Build and the locale on each call, so a locale change shows up on the next call;
   * toLanguageTag gives forms such as "en-GB".
   */
  fun captureDeviceInfo() = DeviceInfoRequest(
    app_id = context.packageName,
    manufacturer = Build.MANUFACTURER,
    model = Build.MODEL,
    os_version = Build.VERSION.RELEASE,
    locale = Locale.getDefault().toLanguageTag()
  )
}
