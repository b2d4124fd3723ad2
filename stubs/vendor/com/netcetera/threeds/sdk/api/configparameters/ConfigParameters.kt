// Stand-in for the 3DS SDK's configuration (the real SDK can't be had here): holds the licence.
package com.netcetera.threeds.sdk.api.configparameters

class ConfigParameters(val license: String?)
