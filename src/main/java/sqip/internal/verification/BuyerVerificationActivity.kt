/*
 * Runs the buyer verification screen and returns its outcome to the caller as an activity result.
 * start debounces the launch and passes the verification parameters as a parcelable extra.
 * onCreate injects dependencies, restores the application id and hands those parameters to a
 * view-model controller. When the controller's result emits, the result is turned into parcelable
 * extras, the activity component is cleared and the screen finishes with a fade. The caller then
 * passes the returned Intent to onActivityResult, which rebuilds a BuyerVerificationResult from
 * the success flag and the matching extra.
 */
package sqip.internal.verification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.squareup.moshi.JsonClass
import javax.inject.Inject
import kotlinx.parcelize.Parcelize
import sqip.BuyerVerificationResult
import sqip.Callback
import sqip.InAppPaymentsSdk
import sqip.VerificationParameters
import sqip.internal.ActivityComponentProvider
import sqip.internal.SqipActivityDebouncer
import sqip.internal.event.EventLogger
import sqip.internal.event.IapEvent
import sqip.internal.verification.parcelers.VerifyBuyerParametersParcelable
import sqip.verifybuyer.R

internal class BuyerVerificationActivity : AppCompatActivity() {
  /**
   * Created through viewModels, so the same controller is kept across configuration changes. The
   * lazy delegate is first read at the observe call, after injection has set viewModelFactory.
   */
  private val activityController: BuyerVerificationController by viewModels { viewModelFactory }
  @Inject lateinit var viewModelFactory: BuyerVerificationControllerFactory
  @Inject lateinit var eventLogger: EventLogger

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The saved application id is set again here, before the first request below reads it.
    savedInstanceState?.getString(APPLICATION_ID_KEY)?.let {
      InAppPaymentsSdk.squareApplicationId = it
    }

    setContentView(R.layout.sqip_activity_buyer_verification)

    // Must run before anything below, because eventLogger and viewModelFactory are lateinit and
    // would throw if read before injection.
    ActivityComponentProvider.getActivityComponent().inject(this)

    // Custom theme attributes are sent only on a fresh start, not when the activity is recreated
    // from saved state.
    if (savedInstanceState == null) {
      eventLogger.updateCustomThemeAttributes(computeCustomThemeAttributes())
    }

    activityController.result.observe(this) {
      // The result code is RESULT_OK for errors too; the ACTIVITY_RESULT_SUCCESS extra is what
      // separates success from error.
      setResult(Activity.RESULT_OK, it.toIntent())
      ActivityComponentProvider.clear()
      finish()
      overridePendingTransition(
        R.anim.sqip_fade_entrance,
        R.anim.sqip_fade_exit
      )
    }

    // If the parameters extra is missing, getVerificationParams returns null and the controller
    // receives null.
    activityController.onActivityCreated(this, getVerificationParams(intent))
  }

  // Store results into an Intent to be retrieved in [BuyerVerificationActivity.onActivityResult].
  private fun BuyerVerificationResult.toIntent(): Intent {
    val result = Intent()
    // Both subtypes write the boolean flag plus exactly one result extra, which is the pair that
    // onActivityResult expects to read back.
    when (this) {
      is BuyerVerificationResult.Success -> {
        result.putExtra(ACTIVITY_RESULT_SUCCESS, true)
        result.putExtra(
          BUYER_VERIFICATION_SUCCESS_RESULT,
          ParcelableSuccessResult(this.hasChallengedUser, this.verificationToken)
        )
      }
      is BuyerVerificationResult.Error -> {
        result.putExtra(ACTIVITY_RESULT_SUCCESS, false)
        result.putExtra(
          BUYER_VERIFICATION_FAILURE_RESULT, ParcelableErrorResult(
            this.code,
            this.message,
            this.debugCode,
            this.debugMessage
          )
        )
      }
    }

    return result
  }

  /**
   * super is not called, so the default back behaviour does not finish the activity; the press
   * goes to the controller's onCancel instead.
   */
  override fun onBackPressed() {
    activityController.onCancel()
  }

  override fun onSupportNavigateUp(): Boolean {
    activityController.onCancel()
    return true
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Saved so that onCreate can put it back when the activity is recreated.
    outState.putString(APPLICATION_ID_KEY, InAppPaymentsSdk.squareApplicationId)
    eventLogger.onSaveInstanceState(outState)
  }

  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    eventLogger.onRestoreInstanceState(savedInstanceState)
  }

  override fun onDestroy() {
    super.onDestroy()

    // Logged only when destruction is due to a configuration change, not when the screen finishes
    // normally.
    if (isChangingConfigurations) {
      eventLogger.log(IapEvent.CardEntry.ConfigurationChange)
    }
  }

  /**
   * A class to hold the values of [BuyerVerificationResult.Success] because
   * [BuyerVerificationResult] is not a [Parcelable].
   */
  @Parcelize
  internal data class ParcelableSuccessResult(
    val hasChallengedUser: Boolean,
    val verificationToken: String
  ) : Parcelable

  /**
   * A class to hold the values of [BuyerVerificationResult.Error] because [BuyerVerificationResult]
   * is not a [Parcelable].
   */
  @JsonClass(generateAdapter = true)
  @Parcelize
  internal data class ParcelableErrorResult(
    val code: BuyerVerificationResult.Error.Code,
    val message: String,
    val debugCode: String,
    val debugMessage: String
  ) : Parcelable

  internal companion object {
    private const val APPLICATION_ID_KEY = "APPLICATION_ID_KEY"
    private const val ACTIVITY_RESULT_SUCCESS = "com.squareup.ACTIVITY_RESULT_SUCCESS"
    private const val BUYER_VERIFICATION_SUCCESS_RESULT = "BUYER_VERIFICATION_SUCCESS_RESULT"
    private const val BUYER_VERIFICATION_FAILURE_RESULT = "BUYER_VERIFICATION_FAILURE_RESULT"

    internal const val VERIFY_BUYER_PARAMS_KEY = "VERIFY_BUYER_PARAMS_KEY"

    fun start(
      activity: Activity,
      verificationParameters: VerificationParameters,
      requestCode: Int
    ) {
      if (!SqipActivityDebouncer.install(activity, BuyerVerificationActivity::class.simpleName!!)) {
        // A launch of this screen is already in progress.
        return
      }

      val intent = Intent(activity, BuyerVerificationActivity::class.java)
      // Limits the explicit intent to the calling app's own package.
      intent.setPackage(activity.packageName)
      intent.putExtra(
        VERIFY_BUYER_PARAMS_KEY, VerifyBuyerParametersParcelable(verificationParameters)
      )
      activity.startActivityForResult(intent, requestCode)
      activity.overridePendingTransition(
        R.anim.sqip_fade_entrance,
        R.anim.sqip_fade_exit
      )
    }

    // Parse the Intent passed into into a [BuyerVerificationResult] and send
    // it to the callback.
    fun onActivityResult(data: Intent?, callback: Callback<BuyerVerificationResult>) {
      // A null Intent or a missing flag gives null, so nothing is sent. true reads the success
      // extra, and false reads the failure extra.
      when (data?.getActivityResultSuccess()) {
        true -> {
          val parceledResult = data.getVerificationSuccess()
          callback.onResult(
            BuyerVerificationResult.Success(
              parceledResult.hasChallengedUser,
              parceledResult.verificationToken
            )
          )
        }
        false -> {
          val parceledResult = data.getVerificationFailure()
          callback.onResult(
            BuyerVerificationResult.Error(
              parceledResult.code, parceledResult.message,
              parceledResult.debugCode, parceledResult.debugMessage
            )
          )
        }
        null -> {
          // No result extra: nothing is sent to the callback.
        }
      }
    }

    private fun Intent.getVerificationSuccess(): ParcelableSuccessResult {
      // The !! throws if the success flag is true but this extra is absent.
      return getParcelableExtra<ParcelableSuccessResult>(BUYER_VERIFICATION_SUCCESS_RESULT)!!
    }

    private fun Intent.getVerificationFailure(): ParcelableErrorResult {
      // The !! throws if the success flag is false but this extra is absent.
      return getParcelableExtra<ParcelableErrorResult>(BUYER_VERIFICATION_FAILURE_RESULT)!!
    }

    private fun Intent.getActivityResultSuccess(): Boolean? {
      // hasExtra is checked first because getBooleanExtra alone would return false for a missing
      // flag, and that would be read as an error result instead of no result.
      return if (hasExtra(ACTIVITY_RESULT_SUCCESS)) {
        getBooleanExtra(ACTIVITY_RESULT_SUCCESS, false)
      } else {
        null
      }
    }

    private fun getVerificationParams(intent: Intent): VerificationParameters? {
      // Returns null when the intent has no parameters extra.
      return intent.getParcelableExtra<VerifyBuyerParametersParcelable>(VERIFY_BUYER_PARAMS_KEY)?.params
    }
  }
}
