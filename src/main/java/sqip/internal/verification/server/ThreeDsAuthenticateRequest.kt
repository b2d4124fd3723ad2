/*
 * Defines the authenticate call's body, which carries the 3DS SDK's device data.
 */
package sqip.internal.verification.server

import sqip.internal.verification.models.SdkInfo

data class ThreeDsAuthenticateRequest(
  val client_id: String,
  val source_id: String,
  val device_data: SdkInfo
)
