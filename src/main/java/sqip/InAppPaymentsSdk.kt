package sqip

object InAppPaymentsSdk {
  /**
   * The application id sent to the server with every request; set it before starting a verification.
   */
  var squareApplicationId: String = ""
}
