// Stand-in for the NuData 3DS widget's look of the challenge screen (the real widget can't be had here).
package com.nds.threeds.core

class EMVUiCustomization {
  var theme: Int = 0
  private val toolbar = ToolbarCustomization()

  fun toolbar() = toolbar

  class ToolbarCustomization {
    var headerText: String? = null
  }
}
