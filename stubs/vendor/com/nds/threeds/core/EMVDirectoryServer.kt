// Stand-in for the NuData 3DS widget's directory server (the real widget can't be had here).
package com.nds.threeds.core

import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.Date

class EMVDirectoryServer(val dsId: String, val publicKey: String, val caCert: String?) {
  /**
   * True when the CA certificate, base64 DER, parses and is valid at [time].
   */
  fun isTrustedAt(time: Date): Boolean = runCatching {
    val bytes = Base64.getMimeDecoder().decode(caCert!!)
    val certificate = CertificateFactory.getInstance("X.509")
        .generateCertificate(ByteArrayInputStream(bytes)) as X509Certificate
    certificate.checkValidity(time)
  }.isSuccess
}
