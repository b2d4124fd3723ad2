/*
 * Lists the server's states for a verification; UNKNOWN_VERIFICATION_STATUS is
 * VerificationResponse's default.
 */
package sqip.internal.verification.models

enum class VerificationStatus {
    UNKNOWN_VERIFICATION_STATUS,
    PENDING,
    CANCELED,
    COMPLETED
}
