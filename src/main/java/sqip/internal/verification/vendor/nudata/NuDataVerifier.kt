/*
 * Runs a buyer-verification check through a 3DS widget and reports the result as a
 * NuDataVerificationStatus. verify stores the verification token and builds the directory-server
 * config once per instance, then hands both to startThreeDSWidget. That method builds a widget
 * Configuration holding a weak reference to the activity, the callbacks, the UI customization and
 * a timeout of 30, and starts the widget. The callbacks log events tagged with the stored token
 * and convert the widget's outcome into COMPLETED or FAILED.
 */
package sqip.internal.verification.vendor.nudata

import android.app.Activity
import com.nds.nudetect.TransactionStatus
import com.nds.threeds.core.EMVDirectoryServer
import com.nds.threeds.core.EMVUiCustomization
import com.nds.threeds.widget.Configuration
import com.nds.threeds.widget.DsConfig
import com.nds.threeds.widget.ThreeDSCallbacks
import com.nds.threeds.widget.ThreeDSWidget
import java.lang.ref.WeakReference
import javax.inject.Inject
import sqip.internal.event.EventLogger
import sqip.internal.event.IapEvent.BuyerVerification.NuDataAuthenticationRequestCompleted
import sqip.internal.event.IapEvent.BuyerVerification.NuDataChallengeCompleted
import sqip.internal.event.IapEvent.BuyerVerification.NuDataError
import sqip.internal.verification.models.NuDataVerificationStatus
import sqip.internal.verification.threeds.ui.UiCustomization
import sqip.internal.verification.vendor.LegacyVerifier
import sqip.verifybuyer.R

internal class NuDataVerifier internal constructor(
  private val eventLogger: EventLogger,
  private val widgetFactory: (Configuration) -> ThreeDSWidget
) : LegacyVerifier {

  @Inject constructor(eventLogger: EventLogger) :
      this(eventLogger, { ThreeDSWidget(it) })

  /**
   * Every callback reads this, so verify assigns it before the widget starts; a later verify
   * overwrites it, so callbacks still pending from an earlier run log the newer token.
   */
  private lateinit var verificationToken: String
  /**
   * Built on the first verify and reused for every later call on this instance.
   */
  private var dsConfig: DsConfig? = null

  override fun verify(
    activity: Activity,
    notificationUrl: String,
    uiCustomization: UiCustomization,
    verificationToken: String,
    callback: (NuDataVerificationStatus) -> Unit
  ) {
    this.verificationToken = verificationToken

    if (dsConfig == null) {
      dsConfig = createDsConfig()
    }

    startThreeDSWidget(activity, notificationUrl, callback, uiCustomization)
  }

  private fun startThreeDSWidget(
    activity: Activity,
    notificationUrl: String,
    callback: (NuDataVerificationStatus) -> Unit,
    uiCustomization: UiCustomization
  ) {
    // The configuration holds the activity only weakly, so the widget does not keep it from being
    // garbage-collected.
    val reference = WeakReference(activity)
    val callbacks = toNuDataCallbacks(callback)
    val threeDSConfiguration = Configuration(
      notificationUrl,
      reference,
      callbacks,
      null,
      dsConfig
    ).apply {
      this.uiCustomization = toNuDataUiCustomization(uiCustomization)
      timeout = 30
    }
    widgetFactory(threeDSConfiguration).start()
  }

  private fun toNuDataCallbacks(callback: (NuDataVerificationStatus) -> Unit) = ThreeDSCallbacks().apply {
    challenge.completed = { outcome ->
      eventLogger.log(
          NuDataChallengeCompleted(
              outcome.transStatus.toString(),
              "NUDATA_THREEDS",
              verificationToken
          )
      )
      callback(
          if (outcome.transStatus == TransactionStatus.SUCCESS) NuDataVerificationStatus.COMPLETED
          else NuDataVerificationStatus.FAILED
      )
    }

    transaction.error = { error ->
      eventLogger.log(NuDataError(error.errorCode.toString(), error.errorDescription, verificationToken))
      callback(NuDataVerificationStatus.FAILED)
    }

    // Only logs the authentication response and never calls the callback, so the result comes from
    // the challenge or error handlers.
    authenticate.after = { response ->
      eventLogger.log(
          NuDataAuthenticationRequestCompleted(
              response.transStatus.toString(),
              "NUDATA_THREEDS",
              verificationToken
          )
      )
    }
  }

  private fun toNuDataUiCustomization(uiCustomization: UiCustomization) = EMVUiCustomization().apply {
    theme = R.style.sqip_Theme_BuyerVerification

    toolbar().apply {
      headerText = uiCustomization.toolbarCustomization.headerText
    }
  }

  private fun createDsConfig(): DsConfig  {
    val supportedEmvDirServers = DirectoryServers.allDirectoryServers
    // Servers with a null or empty caCert are dropped; for example, if two of three servers carry
    // a certificate, the DsConfig lists two.
    val emvDirServers = supportedEmvDirServers.asSequence()
        .filter { !it.caCert.isNullOrEmpty() }
        .map { EMVDirectoryServer(it.dsId, it.publicKey, it.caCert) }
        .toMutableList()

    return DsConfig(emvDirServers)
  }
}
