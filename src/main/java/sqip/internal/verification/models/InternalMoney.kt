/*
 * Pairs an amount with its currency under a snake_case currency_code name.
 */
package sqip.internal.verification.models

import sqip.CurrencyCode

data class InternalMoney(
    val amount: Int,
    val currency_code: CurrencyCode
)
