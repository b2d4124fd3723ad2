// Stand-in for the 3DS SDK's look of the challenge screen (the real SDK can't be had here).
package com.netcetera.threeds.sdk.api.ui

class UiCustomization {
  val buttons = mutableMapOf<String, Colors>()
  var toolbar: Colors? = null
  var toolbarHeaderText: String? = null
  var labelTextColor: String? = null
  var labelHeadingTextColor: String? = null

  class Colors(val background: String, val text: String, val fontFamily: String? = null)
}
