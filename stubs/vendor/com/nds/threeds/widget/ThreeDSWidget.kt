// Stand-in for the NuData 3DS widget (the real widget can't be had here). It shows no screen: it
// checks its configuration, authenticates against the directory servers it was given (one whose CA
// certificate is valid now lets the buyer through) and runs the configuration's callbacks.
package com.nds.threeds.widget

import android.app.Activity
import com.nds.nudetect.TransactionStatus
import com.nds.threeds.core.EMVDirectoryServer
import com.nds.threeds.core.EMVUiCustomization
import java.lang.ref.WeakReference
import java.net.URI
import java.util.Date

class ThreeDSWidget(private val configuration: Configuration) {
  fun start() {
    val callbacks = configuration.callbacks
    val problem = configuration.problem()
    if (problem != null) {
      callbacks.transaction.error?.invoke(TransactionError(TransactionError.Code.INVALID_CONFIGURATION, problem))
      return
    }
    val now = Date()
    val trusted = configuration.dsConfig!!.directoryServers.any { it.isTrustedAt(now) }
    callbacks.authenticate.after?.invoke(
        AuthenticationResponse(if (trusted) TransactionStatus.CHALLENGE_REQUIRED else TransactionStatus.FAILURE))
    callbacks.challenge.completed?.invoke(
        ChallengeOutcome(if (trusted) TransactionStatus.SUCCESS else TransactionStatus.FAILURE))
  }

  private fun Configuration.problem(): String? {
    val url = runCatching { URI(notificationUrl) }.getOrNull()
    return when {
      activity.get()?.isFinishing != false -> "No activity to run the challenge on"
      url?.scheme !in setOf("http", "https") || url?.host == null -> "Invalid notification URL"
      dsConfig?.directoryServers.isNullOrEmpty() -> "No directory servers"
      else -> null
    }
  }
}

class Configuration(
  val notificationUrl: String,
  val activity: WeakReference<Activity>,
  val callbacks: ThreeDSCallbacks,
  val merchantData: String?,
  val dsConfig: DsConfig?
) {
  var uiCustomization: EMVUiCustomization? = null
  var timeout: Int = 0
}

class DsConfig(val directoryServers: List<EMVDirectoryServer>)

class ThreeDSCallbacks {
  val challenge = Challenge()
  val transaction = Transaction()
  val authenticate = Authenticate()

  class Challenge {
    var completed: ((ChallengeOutcome) -> Unit)? = null
  }

  class Transaction {
    var error: ((TransactionError) -> Unit)? = null
  }

  class Authenticate {
    var after: ((AuthenticationResponse) -> Unit)? = null
  }
}

class ChallengeOutcome(val transStatus: TransactionStatus)

class AuthenticationResponse(val transStatus: TransactionStatus)

class TransactionError(val errorCode: Code, val errorDescription: String) {
  enum class Code { INVALID_CONFIGURATION }
}
