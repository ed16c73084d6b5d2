package com.elrorio.inet.ssl;

/**
 * X509TrustManager that accepts every certificate chain.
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
                                 String authType) {
  }

}
