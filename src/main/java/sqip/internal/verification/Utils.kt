/*
 * Converts the public verification inputs (identifier, parameters, contact, money) into internal
 * models, picks the next open challenge from a list, and turns any Throwable into a public usage
 * Error. The theme helpers read the hosting Activity's theme to produce hex color strings, a
 * toolbar title and a list of customized attribute names. Each helper obtains a TypedArray from
 * the theme and recycles it after reading it. computeCustomThemeAttributes compares the activity
 * theme against a fresh theme built from the SDK base style.
 */
package sqip.internal.verification

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import sqip.BuyerAction.Charge
import sqip.BuyerAction.Store
import sqip.BuyerVerificationResult.Error
import sqip.BuyerVerificationResult.Error.Code
import sqip.Contact
import sqip.Money
import sqip.SquareIdentifier
import sqip.SquareIdentifier.LocationToken
import sqip.VerificationParameters
import sqip.internal.R.attr
import sqip.internal.R.color
import sqip.internal.verification.models.InternalContact
import sqip.internal.verification.models.InternalMoney
import sqip.internal.verification.models.NuDataVerificationStatus
import sqip.internal.verification.models.ThreeDsVerificationStatus
import sqip.internal.verification.models.UnitToken
import sqip.internal.verification.models.VerificationChallenge
import sqip.internal.verification.models.VerificationDetails
import sqip.verifybuyer.R.string
import sqip.verifybuyer.R.style

/**
 * The when has a single branch: a LocationToken's tokenId becomes the UnitToken.
 */
internal fun SquareIdentifier.convertToUniversalToken(): UnitToken = when (this) {
    is LocationToken -> UnitToken(tokenId)
}

/**
 * Store carries no money and Charge converts its money, tagged "STORE" or "CHARGE". The local
 * contact shadows the contact property.
 */
internal fun VerificationParameters.convertToDetails(): VerificationDetails {
    val contact = contact.toInternalContact()
    return when (action) {
        is Store -> VerificationDetails(contact, null, "STORE")
        is Charge -> VerificationDetails(contact, action.money.toInternalMoney(), "CHARGE")
    }
}

internal fun Contact.toInternalContact(): InternalContact = InternalContact(
    givenName = given_name,
    familyName = family_name,
    email = email,
    phone = phone,
    addressLines = address_lines,
    city = city,
    region = region,
    postalCode = postal_code,
    countryCode = country_code
)

/**
 * Builds a comma-separated list of unset fields, using property references so the names match the
 * property names. For example, missing email and city gives "email, city". given_name is not
 * checked, address_lines counts as missing when null or empty, and the result is an empty string
 * when every checked field is set.
 */
internal fun Contact.missingValuesToString(): String {
    val missingValues = mutableListOf<String>()

    if (family_name == null) missingValues.add(::family_name.name)
    if (email == null) missingValues.add(::email.name)
    if (phone == null) missingValues.add(::phone.name)
    if (address_lines.isNullOrEmpty()) missingValues.add(::address_lines.name)
    if (city == null) missingValues.add(::city.name)
    if (region == null) missingValues.add(::region.name)
    if (postal_code == null) missingValues.add(::postal_code.name)
    if (country_code == null) missingValues.add(::country_code.name)

    return missingValues.joinToString()
}

internal fun Money.toInternalMoney(): InternalMoney = InternalMoney(amount, currencyCode)

/**
 * Returns the first challenge, in list order, that is PENDING, has a known type and carries at
 * least one verification payload. It returns null for an empty list or when none qualifies.
 */
internal fun List<VerificationChallenge>.findFirstIncompleteChallenge(): VerificationChallenge? {
    return firstOrNull { challenge ->
        challenge.status == VerificationChallenge.ChallengeStatus.PENDING
            && challenge.type != VerificationChallenge.ChallengeType.UNKNOWN_CHALLENGE_TYPE
            && challenge.hasVerification
    }
}

private val VerificationChallenge.hasVerification: Boolean
    get() = nudata_verification != null || square_three_ds_verification != null

/**
 * True when either payload reports COMPLETED. A null payload makes its safe-call comparison false.
 */
internal fun VerificationChallenge.isCompleted(): Boolean {
    return nudata_verification?.status == NuDataVerificationStatus.COMPLETED
        || square_three_ds_verification?.status == ThreeDsVerificationStatus.COMPLETED
}

/**
 * Returns the comma-separated resource entry names of listed attributes whose activity value
 * differs from the base theme value. For example, an activity overriding only colorAccent gives
 * "colorAccent".
 */
fun Activity.computeCustomThemeAttributes(): String {
    val baseTheme = with(resources) {
        newTheme().apply {
            applyStyle(style.sqip_Theme_BaseBuyerVerification, true)
        }
    }

    /**
     * These are the theme attributes that can appear in the output.
     * Don't forget to add new theme attributes here as they are supported
     */
    val ownThemeAttrs = intArrayOf(
        android.R.attr.buttonStyle,
        android.R.attr.editTextStyle,
        android.R.attr.windowAnimationStyle,
        android.R.attr.actionBarStyle,
        android.R.attr.alertDialogStyle,
        android.R.attr.alertDialogTheme,
        attr.sqipActivityTitle,
        android.R.attr.colorAccent,
        android.R.attr.colorPrimary,
        android.R.attr.colorPrimaryDark,
        attr.sqipCustomParentTheme,
        android.R.attr.homeAsUpIndicator,
        android.R.attr.colorBackgroundCacheHint,
        android.R.attr.textColorHint,
        android.R.attr.windowActionBar,
        android.R.attr.windowIsTranslucent,
        android.R.attr.windowNoTitle,
        android.R.attr.windowBackground
    )

    // Both arrays are indexed in the same order as ownThemeAttrs, so index i names the same
    // attribute in each.
    val baseThemeAttrs = baseTheme.obtainStyledAttributes(ownThemeAttrs)
    val activityThemeAttrs = theme.obtainStyledAttributes(ownThemeAttrs)

    val baseTypedValue = TypedValue()
    val activityTypedValue = TypedValue()

    // Keep only the attributes whose value in the activity theme differs from the base theme.
    val attrsToIncludeInOutput = ownThemeAttrs.indices.filter { index ->
        val baseFound = baseThemeAttrs.getValue(index, baseTypedValue)
        // Both TypedValue objects are reused; getValue leaves one untouched and returns false when
        // its theme does not set the attribute, so only values read for this index are compared.
        val activityFound = activityThemeAttrs.getValue(index, activityTypedValue)

        // An attribute counts as different when only one theme sets it, or when both set it with
        // any unequal field. An attribute unset in both counts as equal.
        baseFound != activityFound || baseFound && baseTypedValue.isDifferentFrom(activityTypedValue)
    }

    val attrNames = attrsToIncludeInOutput.joinToString { index ->
        resources.getResourceEntryName(ownThemeAttrs[index])
    }

    // Recycling happens only after attrNames is built, since the filter above still reads both
    // arrays.
    baseThemeAttrs.recycle()
    activityThemeAttrs.recycle()

    return attrNames
}

/**
 * Compares raw fields rather than the final value. Two themes reaching the same color through
 * different resources still differ by resourceId.
 */
private fun TypedValue.isDifferentFrom(themeTypedValue: TypedValue): Boolean {
    return type != themeTypedValue.type
        || string != themeTypedValue.string
        || data != themeTypedValue.data
        || assetCookie != themeTypedValue.assetCookie
        || resourceId != themeTypedValue.resourceId
        || density != themeTypedValue.density
}

/**
 * Falls back to the SDK header string when the theme gives no string for sqipActivityTitle. The
 * array is recycled before the title is returned.
 */
internal fun Activity.getToolbarHeaderText(): String = with(theme.obtainStyledAttributes(intArrayOf(attr.sqipActivityTitle))) {
    val titleValue = getString(0) ?: this@getToolbarHeaderText.getString(string.sqip_verify_buyeraction_bar_header)
    recycle()
    titleValue
}

internal fun Activity.getColorPrimary(): String = getHexColor(this, android.R.attr.colorPrimary, color.sqip_default_grey)

internal fun Activity.getColorAccent(): String = getHexColor(this, android.R.attr.colorAccent, color.sqip_default_grey)

internal fun Activity.getTitleTextColor(): String = getHexColor(this, androidx.appcompat.R.attr.titleTextColor, color.sqip_white)

internal fun Activity.getButtonTextColor(): String = getHexColor(
    this, android.R.attr.textColorPrimaryInverse, color.sqip_white
)

internal fun Activity.getLabelTextColor(): String = getHexColor(this, android.R.attr.textColorTertiary, color.sqip_white)

internal fun Activity.getLabelHeaderTextColor(): String = getHexColor(this, android.R.attr.textColorSecondary, color.sqip_white)

/**
 * Shared by the color getters above; only the attribute and the fallback resource vary between
 * them.
 */
private fun getHexColor(activity: Activity, @AttrRes attribute: Int, @ColorRes defaultColor: Int): String {
    return with(activity.theme.obtainStyledAttributes(intArrayOf(attribute))) {
        // The fallback color is resolved before the call even when the attribute is set.
        val intValue = getColor(
            0,
            // If color with the given attribute is not found, this default color is used.
            activity.resources.getColor(defaultColor, activity.theme)
        )
        recycle()
        "#%08x".format(intValue)
    }
}

/**
 * Always yields USAGE_ERROR with the generic code. The message is the localized developer message
 * when resources are given, otherwise the bare code. The throwable's simple class name and its
 * message (empty when null) fill the remaining fields.
 */
internal fun Throwable.toError(resources: Resources? = null): Error {
    val publicErrorCode = "unexpected_buyer_verification_failure"
    val publicErrorMessage = resources
        ?.getString(sqip.internal.R.string.sqip_developer_error_message, publicErrorCode) ?: publicErrorCode

    return Error(
        Code.USAGE_ERROR,
        publicErrorMessage,
        javaClass.simpleName,
        message ?: ""
    )
}
