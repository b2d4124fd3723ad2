package sqip.internal.verification.threeds.security

/**
 * A security concern that the 3DS SDK found on this device.
 */
data class Warning(
  val id: String,
  val message: String,
  val severity: Severity
) {
  enum class Severity {
    LOW,
    MEDIUM,
    HIGH
  }
}
