/*
 * Holds the device description fields that DeviceInfo fills in.
 */
package sqip.internal.nonce

data class DeviceInfoRequest(
  val app_id: String,
  val manufacturer: String,
  val model: String,
  val os_version: String,
  val locale: String
)
