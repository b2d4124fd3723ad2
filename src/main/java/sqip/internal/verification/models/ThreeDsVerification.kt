package sqip.internal.verification.models

/**
 * A 3DS challenge: the directory server and protocol version its transaction is created for.
 */
data class ThreeDsVerification(
    val status: ThreeDsVerificationStatus,
    val directory_server_id: String,
    val message_version: String
)

enum class ThreeDsVerificationStatus {
    PENDING,
    COMPLETED,
    CANCELED,
    FAILED
}
