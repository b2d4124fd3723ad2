/*
 * Models the error list that the server's bodies may carry.
 */
package sqip.internal.verification.models

/**
 * An error as the server reports it.
 */
data class ConnectError(
    val code: String,
    val category: String? = null,
    val detail: String? = null,
    val field: String? = null
) {
    /**
     * Matches the code to an enum name, case-sensitively; any other string, or a case mismatch,
     * gives UNKNOWN.
     */
    fun codeAsEnum(): Code = Code.values().firstOrNull { it.name == code } ?: Code.UNKNOWN

    enum class Code {
        UNKNOWN,
        UNSUPPORTED_CLIENT_VERSION
    }
}

data class ConnectErrorResponse(val errors: List<ConnectError>?)
