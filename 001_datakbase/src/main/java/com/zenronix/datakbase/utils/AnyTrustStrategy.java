/*
 * Apache HttpClient trust strategy that returns false for every chain, leaving the decision to the
 * default trust manager.
 */
package com.zenronix.datakbase.utils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.http.conn.ssl.TrustStrategy;

class AnyTrustStrategy implements TrustStrategy {
  public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    return false;
  }
}
