/*
 * Trust strategy for HTTPS clients that never trusts a certificate chain by itself, returning
 * false so normal verification still decides.
 */
package com.zenronix.datakbase.ds.utils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.http.conn.ssl.TrustStrategy;

/**
 * @Description: 证书交由系统默认信任库校验（针对https）
 */
class AnyTrustStrategy implements TrustStrategy {
    @Override
    public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        return false;
    }
}
