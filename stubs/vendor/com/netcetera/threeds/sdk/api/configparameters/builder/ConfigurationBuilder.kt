// Stand-in for the 3DS SDK's configuration builder (the real SDK can't be had here).
package com.netcetera.threeds.sdk.api.configparameters.builder

import com.netcetera.threeds.sdk.api.configparameters.ConfigParameters

class ConfigurationBuilder {
  private var license: String? = null

  fun license(license: String) = apply { this.license = license }

  fun build() = ConfigParameters(license)
}
