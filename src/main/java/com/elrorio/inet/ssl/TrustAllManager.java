/*
 * Accepts any client certificate chain without checking it, while server chains are checked by the
 * platform's default X509 trust manager. getAcceptedIssuers returns an empty array and both
 * isTrusted helpers always return true.
 */
package com.elrorio.inet.ssl;

/**
 * X509TrustManager that accepts every client certificate chain; server chains must be trusted by the
 * platform's default trust managers.
 */
class TrustAllManager implements javax.net.ssl.X509TrustManager {

  public java.security.cert.X509Certificate[] getAcceptedIssuers() {
    return new java.security.cert.X509Certificate[] { };
  }

  public boolean isTrustedChain(java.security.cert.X509Certificate x509certificate[]) {
    return true;
  }

  public boolean isTrustedClient(java.security.cert.X509Certificate x509certificate[]) {
    return true;
  }

  public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                 String authType) {
  }

  public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                 String authType) throws java.security.cert.CertificateException {
    javax.net.ssl.TrustManagerFactory factory;
    try {
      // A new factory is built on each call; init with a null KeyStore makes it use the platform's
      // default trust store, and any setup failure is rethrown as a CertificateException.
      factory = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
      factory.init((java.security.KeyStore)null);
    } catch (java.security.GeneralSecurityException e) {
      throw new java.security.cert.CertificateException(e);
    }
    ((javax.net.ssl.X509TrustManager)factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
  }

}
