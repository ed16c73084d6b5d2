/*
 * Carries a private key and encrypted bytes to registered handlers, which answer through
 * setDecryptedData. dispatch runs the handlers, then calls assertHandled, which checks that one of
 * them marked the event handled, as setDecryptedData does as its last step. It then returns the
 * same event, so a caller can chain getDecryptedData.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PrivateKey;

/**
 * Event carrying a private key and encrypted data; a handler supplies the
 * decrypted data.
 */
public class DecryptEvent extends AbstractHandledEvent {

  private final PrivateKey privateKey; 
  private final byte[] encryptedData;
  /**
   * Stays null until a handler calls setDecryptedData.
   */
  private byte[] decryptedData;
  
  public DecryptEvent(ConnectionContext context, PrivateKey privateKey,
      byte[] encryptedData) {
    super(context);
    Assert.notNull(privateKey);
    this.privateKey = privateKey;
    Assert.notNull(encryptedData);
    this.encryptedData = encryptedData;
  }

  public PrivateKey getPrivateKey() {
    return this.privateKey;
  }
  
  public byte[] getEncryptedData() {
    return this.encryptedData;
  }
  
  public byte[] getDecryptedData() {
    return this.decryptedData;
  }
  
  public void setDecryptedData(byte[] decrypted) {
    Assert.notNull(decrypted);
    this.decryptedData = decrypted;
    setHandled();
  }
  
  public DecryptEvent dispatch() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }
  
  /**
   * Each handler passed here is cast to ChannelEventHandler2, so a handler of any other type fails
   * with ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((ChannelEventHandler2) handler).handle11(this);
  }

}
