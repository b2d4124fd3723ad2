package sqip.internal.verification.server

import sqip.internal.verification.models.ConnectError

/**
 * The 3DS server's answer to an authentication request; with status C it names the challenge to
 * run. Every field has a default so that a body holding only errors still parses.
 */
data class ThreeDsAuthenticateResponse(
  val three_ds_trans_status: TransStatus = TransStatus.U,
  val three_ds_server_trans_id: String = "",
  val acs_trans_id: String? = null,
  val acs_reference_number: String? = null,
  val acs_signed_content: String? = null,
  override val errors: List<ConnectError>? = null
) : ResponseWithErrors {
  /**
   * EMV 3DS transaction statuses: Y authenticated, A attempted, C challenge required, N not
   * authenticated, U unavailable, R rejected.
   */
  enum class TransStatus {
    Y, A, C, N, U, R;

    val value: String get() = name
  }
}
