/*
 * Describes the parts of a challenge screen that can be restyled: buttons by type, labels and the
 * toolbar.
 */
package sqip.internal.verification.threeds.ui

sealed interface Customization {
  /**
   * fontFamily defaults to null, which leaves the font unset.
   */
  data class ButtonCustomization(
    val buttonType: ButtonType,
    val backgroundColor: String,
    val textColor: String,
    val fontFamily: String? = null
  ) : Customization

  enum class ButtonType {
    CANCEL,
    SUBMIT,
    CONTINUE,
    NEXT,
    RESEND
  }

  data class LabelCustomization(
    val headingTextColor: String,
    val textColor: String
  ) : Customization

  data class ToolbarCustomization(
    val backgroundColor: String,
    val textColor: String,
    val headerText: String
  ) : Customization
}
