// Stand-in for the 3DS SDK's service (the real SDK can't be had here). Its licence check refuses
// every licence, as no licence can be checked here, so the service never becomes initialised and
// every call that needs it refuses too.
package com.netcetera.threeds.sdk

import android.content.Context
import com.netcetera.threeds.sdk.api.configparameters.ConfigParameters
import com.netcetera.threeds.sdk.api.transaction.Transaction
import com.netcetera.threeds.sdk.api.ui.UiCustomization

object ThreeDS2Service {
  fun initialize(context: Context, config: ConfigParameters, locale: String?, uiCustomization: UiCustomization) {
    throw InvalidInputException("The 3DS SDK licence was refused")
  }

  val warnings: List<Warning>
    get() = throw SDKNotInitializedException()

  fun createTransaction(directoryServerId: String, messageVersion: String): Transaction =
    throw SDKNotInitializedException()

  data class Warning(val id: String, val message: String, val severity: Severity) {
    enum class Severity { LOW, MEDIUM, HIGH }
  }

  class InvalidInputException(message: String) : RuntimeException(message)

  class SDKNotInitializedException : RuntimeException("The 3DS SDK is not initialised")
}
