/*
 * Holds a NuData challenge's status and an optional notification URL.
 */
package sqip.internal.verification.models

data class NuDataVerification(
    val status: NuDataVerificationStatus,
    val notification_url: String?
)

enum class NuDataVerificationStatus {
    PENDING,
    COMPLETED,
    FAILED
}
