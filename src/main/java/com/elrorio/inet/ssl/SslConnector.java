package com.elrorio.inet.ssl;

import com.elrorio.util.Assert;

import java.io.FileInputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * This is a generic connection manager. It will handle some SSL complexities
 * such as the wrapping the Socket within a SSLContext.
 */

public class SslConnector {

  /**
   * Default SSL protocol
   */
  protected static final String DEFAULT_PROTOCOL =
      decodeString(toCharArrayXor(""));
  /**
   * Default algorithm for the key and trust manager factories
   */
  protected static final String DEFAULT_ALGORITHM =
      decodeString(toCharArrayXor(""));
  /**
   * Default store type for use in store loading
   */
  protected static final String DEFAULT_STORE_TYPE =
      decodeString(toCharArrayXor(""));

  /* Security definitions */
  /**
   * SSL protocol to use
   */
  protected String protocol = DEFAULT_PROTOCOL;
  /**
   * Key and trust manager algorithm
   */
  protected String algorithm = DEFAULT_ALGORITHM;

  protected String keyStoreType = DEFAULT_STORE_TYPE;
  protected String trustStoreType = DEFAULT_STORE_TYPE;

  /* manager definitions */
  /**
   * Key managers used for authenticating
   */
  protected KeyManager[] keyManagers = null;
  /**
   * Trust managers used for authenticating
   */
  protected TrustManager[] trustManagers = createTrustManagers();

  /* attributes */
  // A plain socket (not SSL enabled)
  private Socket socket = null;
  private SSLContext sslContext = null;


  public static boolean trace = false;

  /**
   * Construct an SSLConnector.
   */
  public SslConnector(Socket socket, SSLContext sslContext) {
    this.socket = socket;
    this.sslContext = sslContext;
  }


  public Socket wrapSocket() throws Exception {
    if (sslContext == null) {
      sslContext = this.createSslContext();
    }

    // Get the SocketFactory to handle the ssl handshaking
    SSLSocketFactory factory = sslContext.getSocketFactory();
    // layer an SSLSocket over the plain socket, closing it together with the SSLSocket
    socket =
        factory.createSocket(socket, socket.getInetAddress().getHostName(),
                             socket.getPort(), true);
    ((SSLSocket)socket).startHandshake();
    return socket;
  }

  protected static TrustManager[] createTrustManagers() {
    // null lets SSLContext.init use the platform's default trust managers
    return null;
  }


  /**
   * Load a key store
   *
   * @param keyStorePath the path to the keystore
   * @param keyStorePassword the keystore password
   * @param storeType the type of store
   * @exception Exception key store can not be loaded
   */
  public void loadKeyStore(String keyStorePath, String keyStorePassword,
                           String storeType) throws Exception {
    Assert.notNull(keyStorePath);
    Assert.isTrue(keyStorePath.length() > 0, PATH_CHECK_MESSAGE);
    Assert.notNull(keyStorePassword);
    // set the keyStore type
    keyStoreType = storeType;
    if (storeType == null) {
      keyStoreType = DEFAULT_STORE_TYPE;
    }
    // get the store
    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
    keyStore.load(new FileInputStream(keyStorePath),
                  keyStorePassword.toCharArray());
    // get the key managers
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
    kmf.init(keyStore, keyStorePassword.toCharArray());
    keyManagers = kmf.getKeyManagers();

  }

  /**
   * Load a key store
   *
   * @param keyStorePath the path to the keystore
   * @param keyStorePassword the keystore password
   * @exception Exception key store can not be loaded
   */
  public void loadKeyStore(String keyStorePath,
                           String keyStorePassword) throws Exception {
    loadKeyStore(keyStorePath, keyStorePassword, DEFAULT_STORE_TYPE);
  }

  /**
   * Load a trust store
   *
   * @param trustStorePath the path to the trust store
   * @param trustStorePassword the trust store password
   * @param storeType the type of store
   * @exception Exception trust store can not be loaded
   */
  public void loadTrustStore(String trustStorePath, String trustStorePassword,
                             String storeType) throws Exception {
    Assert.notNull(trustStorePath);
    Assert.isTrue(trustStorePath.length() > 0, PATH_CHECK_MESSAGE);
    Assert.notNull(trustStorePassword);
    // set the trustStore type
    trustStoreType = storeType;
    if (storeType == null) {
      trustStoreType = DEFAULT_STORE_TYPE;
    }
    // get the store
    KeyStore keyStore = KeyStore.getInstance(trustStoreType);
    keyStore.load(new FileInputStream(trustStorePath),
                  trustStorePassword.toCharArray());
    // get the trust managers
    TrustManagerFactory kmf = TrustManagerFactory.getInstance(algorithm);
    kmf.init(keyStore);
    trustManagers = kmf.getTrustManagers();
  }

  /**
   * Load a trust store
   *
   * @param trustStorePath the path to the trust store
   * @param trustStorePassword the trust store password
   * @exception Exception trust store can not be loaded
   */
  public void loadTrustStore(String trustStorePath,
                             String trustStorePassword) throws Exception {
    loadTrustStore(trustStorePath, trustStorePassword, DEFAULT_STORE_TYPE);
  }


  /**
   * Create the SSL context
   *
   * @return the SSL context
   * @exception Exception if the context can't be constructed
   */
  public SSLContext createSslContext() throws Exception {
    SSLContext sslCtx = SSLContext.getInstance(protocol);
    sslCtx.init(keyManagers, trustManagers, new SecureRandom());
    return sslCtx;
  }


  private static final String PATH_CHECK_MESSAGE =
      decodeString(toCharArrayXor(""));

  private static char[] toCharArrayXor(String data) {
    char[] dataChars = data.toCharArray();
    if (dataChars.length == 1) {
      dataChars[0] ^= '\n';
    }
    return dataChars;
  }

  private static String decodeString(char[] data) {
    int dataLength = data.length;
    for (int i = 0; i < dataLength; i++) {
      char c = data[i];
      int xor;
      switch (i % 5) {
      case 1 :
        xor = 23;
        break;
      case 0 :
        xor = 49;
        break;
      case 2 :
        xor = 121;
        break;
      case 3 :
        xor = 124;
        break;
      default :
        xor = 10;
        break;
      }
      c ^= xor;
      data[i] = c;
    }
    return new String(data).intern();
  }
}
