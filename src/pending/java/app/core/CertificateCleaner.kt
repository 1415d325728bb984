/*
 * Defines how a certificate chain is cleaned for a hostname; create gets the platform-specific
 * implementation from TlsPlatform.
 */
package app.core

import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager

abstract class CertificateCleaner {
  abstract fun clean(chain: List<Certificate>, hostname: String): List<Certificate>

  companion object {
    fun create(trustManager: X509TrustManager): CertificateCleaner {
      return TlsPlatform.get().buildCertificateCleaner(trustManager)
    }
  }
}
