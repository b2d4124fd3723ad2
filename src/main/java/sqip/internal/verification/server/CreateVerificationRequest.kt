/*
 * Defines the body posted to create a verification.
 */
package sqip.internal.verification.server

import com.squareup.moshi.JsonClass
import sqip.internal.nonce.DeviceInfoRequest
import sqip.internal.verification.models.UnitToken
import sqip.internal.verification.models.VerificationDetails

/**
 * Asks Moshi's codegen for an adapter; device_profile may be null, in which case no device
 * description is sent.
 */
@JsonClass(generateAdapter = true)
data class CreateVerificationRequest(
  val client_id: String,
  val universal_token: UnitToken,
  val payment_source: String,
  val verification_details: VerificationDetails,
  val device_profile: DeviceInfoRequest?
)
