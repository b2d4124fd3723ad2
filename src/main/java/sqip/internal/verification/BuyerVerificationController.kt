/*
 * Drives one buyer verification run: onActivityCreated logs the parameters and asks the server to
 * create a verification, and each server response is routed through onResponse into
 * processVerificationResponse. A pending response with an incomplete challenge hands the buyer to
 * the legacy NuData verifier or the Square 3DS verifier. Their outcome goes back to the server as
 * a challenge update, and this repeats until the server reports completed or canceled, or a
 * failure arrives. Every final outcome passes through sendResult, which marks the state FINISHED,
 * logs and uploads events, and posts the result to LiveData. The weak activity reference must be
 * set by onActivityCreated before any verifier or UI customization runs.
 */
package sqip.internal.verification

import android.app.Activity
import android.content.res.Resources
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.lang.ref.WeakReference
import java.util.Locale
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import sqip.BuyerAction
import sqip.BuyerVerificationResult
import sqip.BuyerVerificationResult.Error
import sqip.BuyerVerificationResult.Success
import sqip.SquareIdentifier
import sqip.VerificationParameters
import sqip.internal.R
import sqip.internal.event.EventLogger
import sqip.internal.event.IapEvent.BuyerVerification.BuyerVerificationCancel
import sqip.internal.event.IapEvent.BuyerVerification.BuyerVerificationChallengePending
import sqip.internal.event.IapEvent.BuyerVerification.BuyerVerificationError
import sqip.internal.event.IapEvent.BuyerVerification.BuyerVerificationStarted
import sqip.internal.event.IapEvent.BuyerVerification.BuyerVerificationSuccess
import sqip.internal.verification.models.ChallengeUpdate
import sqip.internal.verification.models.NuDataVerification
import sqip.internal.verification.models.NuDataVerificationStatus
import sqip.internal.verification.models.ThreeDsVerification
import sqip.internal.verification.models.VerificationChallenge.ChallengeType.NUDATA_THREEDS
import sqip.internal.verification.models.VerificationChallenge.ChallengeType.SQUARE_THREEDS
import sqip.internal.verification.models.VerificationChallenge.ChallengeType.UNKNOWN_CHALLENGE_TYPE
import sqip.internal.verification.models.VerificationStatus
import sqip.internal.verification.server.SquareThreeDsClient
import sqip.internal.verification.server.VerificationResponse
import sqip.internal.verification.threeds.ui.Customization.ButtonCustomization
import sqip.internal.verification.threeds.ui.Customization.ButtonType
import sqip.internal.verification.threeds.ui.Customization.LabelCustomization
import sqip.internal.verification.threeds.ui.Customization.ToolbarCustomization
import sqip.internal.verification.threeds.ui.UiCustomization
import sqip.internal.verification.vendor.LegacyVerifier
import sqip.internal.verification.vendor.ThreeDsVerificationResponse
import sqip.internal.verification.vendor.Verifier

/**
 * Coordinates buyer verification with the server and the verifiers, and publishes the result as LiveData.
 */
@Singleton
internal class BuyerVerificationController @Inject internal constructor(
    private val squareThreeDsClient: SquareThreeDsClient,
    private val legacyVerifierProvider: Provider<LegacyVerifier>,
    private val verifierProvider: Provider<Verifier>,
    private val eventLogger: EventLogger,
    private val resources: Resources
) : ViewModel() {

  /**
   * Only INITIAL lets onActivityCreated start work, so a later call with a new activity just
   * refreshes the weak reference instead of starting a second verification.
   */
  enum class BuyerVerificationState {
    INITIAL,
    IN_PROGRESS,
    FINISHED
  }

  private var state = BuyerVerificationState.INITIAL
  /**
   * Set once a pending challenge is handed to a verifier; reported in Success and in the success
   * event.
   */
  private var didChallengeUser = false
  /**
   * Captured when the controller is constructed, so logged durations count from construction, not
   * from onActivityCreated.
   */
  private val verificationStartTime: Long = System.currentTimeMillis()
  /**
   * lateinit, so reading it before onActivityCreated throws; held weakly so the controller does
   * not keep the activity reachable.
   */
  private lateinit var activity: WeakReference<Activity>

  private val _result = MutableLiveData<BuyerVerificationResult>()
  /**
   * Read-only view for observers of the values posted by sendResult.
   */
  val result: LiveData<BuyerVerificationResult> = _result

  /**
   * onActivityCreated should be called when activity is created and ready to start buyer verification
   */
  fun onActivityCreated(activity: Activity, apiVerificationParams: VerificationParameters?) {
    this.activity = WeakReference(activity)
    // Any state other than INITIAL skips the start, so an in-progress or finished run is never
    // restarted.
    if (state == BuyerVerificationState.INITIAL) {
      state = BuyerVerificationState.IN_PROGRESS

      if (apiVerificationParams != null) {
        logVerificationParams(eventLogger, apiVerificationParams)
        callCreateVerificationEndpoint(apiVerificationParams)
      } else {
        // Missing parameters are reported as a usage error without calling the server.
        sendUsageFailureResult()
      }
    }
  }

  private fun calculateDuration(): Long {
    // Elapsed milliseconds since the controller was constructed.
    return System.currentTimeMillis() - verificationStartTime
  }

  private fun sendUsageFailureResult() {
    val code = Error.Code.USAGE_ERROR
    // Both messages embed USAGE_CODE; the debug message is formatted with Locale.US so the output
    // does not vary with the device locale.
    val errorMessage = resources.getString(R.string.sqip_developer_error_message, USAGE_CODE)
    val debugMessage = String.format(
        Locale.US, resources.getString(R.string.sqip_debug_message_unexpected), USAGE_CODE)
    sendResult(Error(code, errorMessage, USAGE_CODE, debugMessage))
  }

  private fun sendCanceledFailureResult() {
    val code = Error.Code.CANCELED
    val errorMessage = resources.getString(sqip.verifybuyer.R.string.sqip_error_message_user_canceled)
    val debugMessage = resources.getString(sqip.verifybuyer.R.string.sqip_debug_error_message_user_canceled)
    // Yields "buyer_verification_canceled".
    val errorCode = "${PREFIX}canceled"
    sendResult(Error(code, errorMessage, errorCode, debugMessage))
  }

  private fun sendSuccessResult(verificationToken: String) {
    sendResult(Success(didChallengeUser, verificationToken))
  }

  /**
   * Reports a buyer cancel as a CANCELED error without calling the server.
   */
  fun onCancel() {
    sendCanceledFailureResult()
  }

  private fun sendResult(result: BuyerVerificationResult) {
    // No shown code leaves FINISHED, so onActivityCreated will not start another run after a
    // result.
    state = BuyerVerificationState.FINISHED

    logResult(eventLogger, result)
    eventLogger.uploadLogs()

    // postValue() delivers the value on the main thread.
    _result.postValue(result)
  }

  @VisibleForTesting
  public override fun onCleared() {
    // Cancels outstanding client requests when the ViewModel is cleared; made public for tests.
    squareThreeDsClient.cancel()
  }

  private fun callCreateVerificationEndpoint(apiVerificationParams: VerificationParameters) {
    // The callback routes the server's reply into onResponse, which continues the loop.
    squareThreeDsClient.createVerification(
        apiVerificationParams) { onResponse(it) }
  }

  private fun callUpdateVerificationEndpoint(verificationToken: String, challengeUpdate: ChallengeUpdate) {
    // Sends exactly one challenge update per call, wrapped in a list.
    squareThreeDsClient.updateVerification(verificationToken, listOf(challengeUpdate)) {
      onResponse(it)
    }
  }

  @VisibleForTesting
  fun onResponse(networkResponse: SquareThreeDsClient.NetworkResponse<VerificationResponse>) {
    // A response that is neither Success nor Failure is ignored.
    if (networkResponse is SquareThreeDsClient.NetworkResponse.Success) {
      processVerificationResponse(networkResponse.response)
    } else if (networkResponse is SquareThreeDsClient.NetworkResponse.Failure) {
      // Failure already carries a BuyerVerificationResult, forwarded as-is.
      sendResult(networkResponse.error)
    }
  }

  private fun processVerificationResponse(response: VerificationResponse) {
    when (response.status) {
      VerificationStatus.COMPLETED -> {
        sendSuccessResult(response.token)
      }
      VerificationStatus.CANCELED -> {
        sendCanceledFailureResult()
      }
      VerificationStatus.PENDING -> {
        // A null challenges list makes this null too, so the else branch handles it.
        val incompleteChallenge = response.challenges?.findFirstIncompleteChallenge()
        if (incompleteChallenge != null) {
          didChallengeUser = true
          // Logs completed against total challenges, e.g. 1 of 2 when the second challenge is the
          // incomplete one.
          eventLogger.log(
              BuyerVerificationChallengePending(response.challenges.count { it.isCompleted() }, response.challenges.size)
          )

          when (incompleteChallenge.type) {
            NUDATA_THREEDS -> {
              // The !! relies on the server filling nudata_verification for this challenge type;
              // if it is null this throws.
              startVerificationWithLegacyVerifier(response.token, incompleteChallenge.nudata_verification!!)
            }
            SQUARE_THREEDS -> {
              startVerificationWithSquareThreeDs(response.token, incompleteChallenge.square_three_ds_verification!!)
            }
            UNKNOWN_CHALLENGE_TYPE -> {
              sendUsageFailureResult()
            }
          }
        } else {
          // Pending with nothing left to do: the server is told NuData failed, and its next
          // response decides the outcome.
          callUpdateVerificationEndpoint(response.token, FAILED_NUDATA_STATUS)
        }
      }
      VerificationStatus.UNKNOWN_VERIFICATION_STATUS -> {
        // An unrecognized status is handled the same way, by reporting a failed NuData challenge
        // and letting the next response decide.
        callUpdateVerificationEndpoint(response.token, FAILED_NUDATA_STATUS)
      }
    }
  }

  /**
   * Uses the legacy NuData verifier to authenticate a buyer.
   */
  private fun startVerificationWithLegacyVerifier(
    verificationToken: String,
    nudataVerification: NuDataVerification
  ) {
    // Throws if the activity was collected or the notification URL is null; the status the
    // verifier returns is copied into the original NuData verification and sent as an update.
    legacyVerifierProvider.get().verify(
        activity.get()!!,
        nudataVerification.notification_url!!,
        createUiCustomization(),
        verificationToken
    ) { status ->
      callUpdateVerificationEndpoint(
          verificationToken,
          ChallengeUpdate(
              challenge_type = NUDATA_THREEDS,
              nudata_verification = nudataVerification.copy(status = status)
          )
      )
    }
  }

  /**
   * Uses Square 3DS to authenticate a buyer.
   */
  private fun startVerificationWithSquareThreeDs(
    verificationToken: String,
    threedsVerification: ThreeDsVerification
  ) {
    // Passes a supplier rather than the activity, so the verifier reads the current activity each
    // time and gets null once it is destroyed or collected.
    verifierProvider.get().verify(
        { activity.get()?.takeIf { !it.isDestroyed } },
        threedsVerification,
        createUiCustomization(),
        verificationToken
    ) { response ->
      when (response) {
        is ThreeDsVerificationResponse.Failure -> sendResult(response.error)
        is ThreeDsVerificationResponse.Success -> {
          // copy with one positional argument replaces only the first property of
          // ThreeDsVerification with the vendor response.
          callUpdateVerificationEndpoint(
              verificationToken,
              ChallengeUpdate(
                  challenge_type = SQUARE_THREEDS,
                  square_three_ds_verification = threedsVerification.copy(response.response)
              )
          )
        }
      }
    }
  }

  private fun createUiCustomization(): UiCustomization {
    // Throws if the activity is gone; every color and the header text come from this activity
    // through extension functions.
    val activity = activity.get()!!

    val labelText = activity.getToolbarHeaderText()
    val accentColor = activity.getColorAccent()
    val primaryColor = activity.getColorPrimary()
    val buttonTextColor = activity.getButtonTextColor()
    val labelTextColor = activity.getLabelTextColor()
    val labelHeaderTextColor = activity.getLabelHeaderTextColor()
    val titleTextColor = activity.getTitleTextColor()

    // The cancel button takes the toolbar colors; submit, continue, next and resend all share the
    // accent background and button text color.
    return UiCustomization(
        buttonCustomizations = listOf(
            ButtonCustomization(
                buttonType = ButtonType.CANCEL,
                backgroundColor = primaryColor,
                textColor = titleTextColor,
                fontFamily = "sans-serif-medium"
            ),
            ButtonCustomization(
                buttonType = ButtonType.SUBMIT,
                backgroundColor = accentColor,
                textColor = buttonTextColor
            ),
            ButtonCustomization(
                buttonType = ButtonType.CONTINUE,
                backgroundColor = accentColor,
                textColor = buttonTextColor
            ),
            ButtonCustomization(
                buttonType = ButtonType.NEXT,
                backgroundColor = accentColor,
                textColor = buttonTextColor
            ),
            ButtonCustomization(
                buttonType = ButtonType.RESEND,
                backgroundColor = accentColor,
                textColor = buttonTextColor
            )
        ),
        toolbarCustomization = ToolbarCustomization(
            backgroundColor = primaryColor,
            textColor = titleTextColor,
            headerText = labelText
        ),
        labelCustomization = LabelCustomization(
            headingTextColor = labelHeaderTextColor,
            textColor = labelTextColor
        )
    )
  }

  private fun logResult(
    eventLogger: EventLogger,
    result: BuyerVerificationResult
  ) {
    // Success, cancel and other errors map to three distinct events, each carrying the elapsed
    // duration.
    val buyerVerification = when (result) {
      is Success -> {
        BuyerVerificationSuccess(didChallengeUser, calculateDuration())
      }
      is Error -> {
        if (result.code == Error.Code.CANCELED) {
          BuyerVerificationCancel(calculateDuration())
        } else {
          // The error code is logged as the enum's string form alongside the message.
          BuyerVerificationError(result.code.toString(), result.message, calculateDuration())
        }
      }
    }
    eventLogger.log(buyerVerification)
  }

  private fun logVerificationParams(
    eventLogger: EventLogger,
    apiVerificationParams: VerificationParameters
  ) {
    val action = apiVerificationParams.action
    // For example, an action of class Charge is logged as "CHARGE".
    val simpleClassName = action::class.java.simpleName.toUpperCase(Locale.US)
    val squareIdentifier = apiVerificationParams.squareIdentifier
    // Only a location token's id is logged; other identifier kinds log null.
    val uuid = if (squareIdentifier is SquareIdentifier.LocationToken) squareIdentifier.tokenId else null
    // Non-Charge actions log an amount of -1 and a null currency.
    eventLogger.log(
        BuyerVerificationStarted(simpleClassName,
            if (action is BuyerAction.Charge) action.money.amount else -1,
            if (action is BuyerAction.Charge) action.money.currencyCode.code else null,
            uuid,
            apiVerificationParams.contact.missingValuesToString()
        )
    )
  }

  companion object {
    /**
     * Shared prefix for the error codes built here.
     */
    internal const val PREFIX = "buyer_verification_"

    /**
     * Error code reported when the SDK is used incorrectly.
     */
    internal const val USAGE_CODE = "${PREFIX}unexpected_buyer_verification_failure"
    /**
     * Marks the NuData challenge failed with an empty notification URL; sent when the server's
     * response leaves nothing for the client to act on.
     */
    private val FAILED_NUDATA_STATUS = ChallengeUpdate(
        challenge_type = NUDATA_THREEDS,
        nudata_verification = NuDataVerification(NuDataVerificationStatus.FAILED, "")
    )
  }
}
