/*
 * Reports whether the device has a connected network.
 */
package sqip.internal

import android.content.Context
import android.net.ConnectivityManager
import javax.inject.Inject

internal class NetworkMonitor @Inject constructor(private val context: Context) {
  /**
   * A missing service or no active network yields false, because == true treats null as false.
   */
  @Suppress("DEPRECATION")
  fun isConnected(): Boolean =
    context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
}
