package sqip.internal.verification.server

import sqip.internal.verification.models.ConnectError

/**
 * A server answer that may carry errors even with a successful HTTP status.
 */
interface ResponseWithErrors {
  val errors: List<ConnectError>?
}
