/*
 * Builds 3DS SDK configuration parameters by passing a fixed license constant to the Netcetera
 * configuration builder.
 */
package sqip.internal.verification.vendor.netcetera

import android.content.Context
import com.netcetera.threeds.sdk.api.configparameters.ConfigParameters
import com.netcetera.threeds.sdk.api.configparameters.builder.ConfigurationBuilder

internal object DirectoryServers {

  private const val LICENSE = "YOUR_3DS_SDK_LICENSE_KEY"

  /**
   * Each call returns a newly built ConfigParameters with only the license set.
   */
  fun createConfig(context: Context): ConfigParameters {
    return ConfigurationBuilder()
      .license(LICENSE)
      .build()
  }
}
