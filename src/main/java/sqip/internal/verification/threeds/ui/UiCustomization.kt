package sqip.internal.verification.threeds.ui

import sqip.internal.verification.threeds.ui.Customization.ButtonCustomization
import sqip.internal.verification.threeds.ui.Customization.LabelCustomization
import sqip.internal.verification.threeds.ui.Customization.ToolbarCustomization

/**
 * How a challenge screen looks, taken from the verification activity's theme. Colours are "#"
 * followed by hex digits.
 */
data class UiCustomization(
  val buttonCustomizations: List<ButtonCustomization>,
  val toolbarCustomization: ToolbarCustomization,
  val labelCustomization: LabelCustomization
)
