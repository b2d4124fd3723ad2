/*
 * Declares the verification server's HTTP calls for Retrofit; SdkModule builds the implementation,
 * using Moshi for JSON bodies.
 */
package sqip.internal.verification.server

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import sqip.internal.event.EventLogger

/**
 * The verification server's endpoints, relative to the configured base URL.
 */
internal interface SquareThreeDsService {
  @POST("v2/verifications")
  fun createVerifyBuyerToken(
    @Body request: CreateVerificationRequest,
    @Header(SPELEO_HEADER) speleoId: String
  ): Call<VerificationResponse>

  @PUT("v2/verifications/{token}")
  fun updateVerifyBuyerToken(
    @Path("token") token: String,
    @Body request: UpdateVerificationRequest,
    @Header(SPELEO_HEADER) speleoId: String
  ): Call<VerificationResponse>

  @POST("v2/verifications/{token}/authenticate")
  fun authenticate(
    @Path("token") token: String,
    @Body request: ThreeDsAuthenticateRequest,
    @Header(SPELEO_HEADER) speleoId: String
  ): Call<ThreeDsAuthenticateResponse>

  /**
   * Sends no speleo header; the id travels inside the batch as speleo_id.
   */
  @POST("v2/events")
  fun logEvents(@Body batch: EventLogger.EventBatch): Call<Unit>

  companion object {
    const val SPELEO_HEADER = "X-Speleo-Trace-Id"
  }
}
