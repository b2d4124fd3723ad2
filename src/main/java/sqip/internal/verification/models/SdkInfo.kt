package sqip.internal.verification.models

/**
 * The 3DS SDK's data about this device and transaction, sent to the server's authenticate call.
 */
data class SdkInfo(
    val sdk_trans_id: String,
    val sdk_app_id: String,
    val sdk_reference_number: String,
    val sdk_ephem_pub_key: String,
    val device_data: String
)
