/*
 * Drives NetworkVerificationCallback directly with hand-built Retrofit responses and checks the
 * NetworkResponse it hands to its callback. It covers error bodies, a success body that carries
 * errors, and a transport failure.
 */
package sqip.internal.verification.server

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.lang.reflect.Proxy
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Call
import retrofit2.Response
import sqip.BuyerVerificationResult.Error
import sqip.internal.verification.models.ConnectError
import sqip.internal.verification.models.ConnectErrorResponse

@RunWith(RobolectricTestRunner::class)
class NetworkVerificationCallbackTest {
  private val resources = RuntimeEnvironment.getApplication().resources
  private val converter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ConnectErrorResponse::class.java)

  /**
   * The proxy answers isCanceled with false, so the call counts as not cancelled; every other
   * method returns null.
   */
  @Suppress("UNCHECKED_CAST")
  private val call = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Call::class.java)) { _, method, _ -> if (method.name == "isCanceled") false else null } as Call<VerificationResponse>

  private fun answer(respond: NetworkVerificationCallback<VerificationResponse>.() -> Unit): SquareThreeDsClient.NetworkResponse<VerificationResponse> {
    var answer: SquareThreeDsClient.NetworkResponse<VerificationResponse>? = null
    // The callback has to be called during respond, or answer!! throws NullPointerException.
    NetworkVerificationCallback<VerificationResponse>({ answer = it }, resources, converter).respond()
    return answer!!
  }

  /**
   * Builds an error Response with a JSON body and returns the error from the Failure it produces;
   * the cast fails if the answer is a Success.
   */
  private fun errorFor(status: Int, body: String) =
    (answer { onResponse(call, Response.error(status, ResponseBody.create(MediaType.get("application/json"), body))) }
        as SquareThreeDsClient.NetworkResponse.Failure).error

  private fun Error.fields() = listOf(code, debugCode, message)

  @Test
  fun errorBodiesGiveTheirFirstErrorOrAFallback() {
    // Only the first error counts. Its code is lower-cased into the debug code and into the
    // developer message.
    assertEquals(
        listOf(Error.Code.USAGE_ERROR, "buyer_verification_invalid_card", resources.getString(sqip.internal.R.string.sqip_developer_error_message, "invalid_card")),
        errorFor(400, """{"errors":[{"code":"INVALID_CARD"},{"code":"OTHER"}]}""").fields())
    // UNSUPPORTED_CLIENT_VERSION is the one code here that gets its own error code and message.
    assertEquals(
        listOf(Error.Code.UNSUPPORTED_SDK_VERSION, "buyer_verification_unsupported_client_version",
            resources.getString(sqip.internal.R.string.sqip_error_message_unsupported_client_version)),
        errorFor(400, """{"errors":[{"code":"UNSUPPORTED_CLIENT_VERSION"}]}""").fields())
    // An empty error list falls back to a fixed debug code.
    assertEquals("buyer_verification_unexpected_empty_response_error_list", errorFor(500, """{"errors":[]}""").debugCode)
    // A body that is not JSON makes parsing throw, and the exception's class name becomes the
    // debug code, under USAGE_ERROR.
    assertEquals(listOf(Error.Code.USAGE_ERROR, "JsonEncodingException"), errorFor(502, "<html>").fields().take(2))
  }

  @Test
  fun aSuccessfulStatusGivesItsBodyUnlessTheBodyHoldsErrorsAndTransportFailuresGiveTheirException() {
    val body = VerificationResponse(token = "verf:1")
    assertEquals(SquareThreeDsClient.NetworkResponse.Success(body), answer { onResponse(call, Response.success(body)) })

    // A 2xx response whose body lists errors is still a Failure, built from the first error.
    val withErrors = Response.success(VerificationResponse(errors = listOf(ConnectError("NOT_ALLOWED"))))
    assertEquals("buyer_verification_not_allowed",
        (answer { onResponse(call, withErrors) } as SquareThreeDsClient.NetworkResponse.Failure).error.debugCode)

    // A transport failure gives the exception's class name as the debug code and its message as
    // the debug message.
    val failure = (answer { onFailure(call, IOException("connection reset")) } as SquareThreeDsClient.NetworkResponse.Failure).error
    assertEquals(listOf("IOException", "connection reset"), listOf(failure.debugCode, failure.debugMessage))
  }
}
