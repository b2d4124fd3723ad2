/*
 * Turns the outcome of a Retrofit verification call into one SquareThreeDsClient.NetworkResponse,
 * which it passes to the callback lambda. Transport failures, HTTP error bodies, and successful
 * bodies that still carry errors all become a BuyerVerificationResult.Error. Only a successful
 * body with a null or empty errors list is passed on as data. Error bodies are parsed with the
 * injected ConnectErrorResponse adapter. Only the first listed error is reported, with localized
 * text read from resources.
 */
package sqip.internal.verification.server

import android.content.res.Resources
import com.squareup.moshi.JsonAdapter
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import sqip.BuyerVerificationResult.Error
import sqip.internal.R
import sqip.internal.verification.models.ConnectError
import sqip.internal.verification.models.ConnectErrorResponse
import sqip.internal.verification.toError
import java.util.Locale

/**
 * [Callback] implementation that responds to the [callback] with
 * [NetworkResponse] instances when the server responds.
 */
internal class NetworkVerificationCallback<T : ResponseWithErrors> constructor(
  val callback: (SquareThreeDsClient.NetworkResponse<T>) -> Unit,
  private val resources: Resources,
  private val verificationErrorConverter: JsonAdapter<ConnectErrorResponse>
) : Callback<T> {
  /**
   * Transport failures, where no HTTP response arrived, are mapped straight to an error result. A
   * call that its client cancelled has no result to report.
   */
  override fun onFailure(
    call: Call<T>,
    t: Throwable
  ) {
    if (!call.isCanceled) callback(t.toError(resources).asNetworkResponse())
  }

  override fun onResponse(
    call: Call<T>,
    response: Response<T>
  ) {
    if (response.isSuccessful) {
      // A successful response is expected to carry a body; if it is null, the !! throws
      // NullPointerException here.
      val body: T = response.body()!!
      val errors = body.errors
      // A 2xx body can still report failure; for example, errors [A, B] produces an Error built
      // from A alone.
      callback(
          if (errors.isNullOrEmpty()) body.asNetworkResponse() else errors.firstError()
              .asNetworkResponse())
    } else {
      // The error body goes through the same first-error mapping as an errors list found in a
      // successful body.
      callback(response.errorBody()!!
          .toError()
          .asNetworkResponse())
    }
  }

  /**
   * A body that parses but has a null or empty errors list becomes emptyResponseError. Any
   * exception thrown while parsing becomes e.toError(resources) instead.
   */
  private fun ResponseBody.toError(): Error = try {
    verificationErrorConverter.fromJson(source())
        ?.errors
        ?.takeUnless { it.isEmpty() }
        ?.firstError()
        ?: emptyResponseError()
  } catch (e: Exception) {
    e.toError(resources)
  }

  /**
   * first() throws on an empty list, so both callers check that the list is non-empty before
   * calling.
   */
  private fun List<ConnectError>.firstError(): Error {
    val error = first()
    // Locale.US keeps the lowercasing the same on every device locale; for example, a code
    // "SOME_CODE" always becomes debugCode "buyer_verification_some_code".
    val debugCode = error.code.toLowerCase(Locale.US)
    // Only UNSUPPORTED_CLIENT_VERSION maps to UNSUPPORTED_SDK_VERSION; every other server code
    // maps to USAGE_ERROR, with the raw error as the debug message.
    return if (error.codeAsEnum() == ConnectError.Code.UNSUPPORTED_CLIENT_VERSION) {
      Error(
          code = Error.Code.UNSUPPORTED_SDK_VERSION,
          errorMessage = resources.getString(
              R.string.sqip_error_message_unsupported_client_version),
          debugCode = "buyer_verification_$debugCode",
          debugMessage = resources.getString(
              R.string.sqip_debug_message_unsupported_client_version)
      )
    } else {
      Error(
          code = Error.Code.USAGE_ERROR,
          errorMessage = resources.getString(R.string.sqip_developer_error_message, debugCode),
          debugCode = "buyer_verification_$debugCode",
          debugMessage = error.toString()
      )
    }
  }

  /**
   * Represents some weird network problem where the server doesn't respond correctly.
   */
  private fun emptyResponseError(): Error {
    // This one string feeds the user message, the debug code and the debug message alike.
    val publicErrorCode = "unexpected_empty_response_error_list"
    return Error(
        code = Error.Code.USAGE_ERROR,
        errorMessage = resources.getString(R.string.sqip_developer_error_message, publicErrorCode),
        debugCode = "buyer_verification_$publicErrorCode",
        debugMessage = resources.getString(R.string.sqip_debug_message_unexpected, publicErrorCode)
    )
  }
}
