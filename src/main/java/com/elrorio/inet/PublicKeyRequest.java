/*
 * An event that asks handlers for a byte-array response to a public key. complete runs the
 * handlers and then asserts that one of them handled the event. A handler does this by calling
 * setResponse, which stores the bytes and marks the event handled in one step.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

public class PublicKeyRequest extends AbstractHandledEvent {

  private final PublicKey publicKey;
  /**
   * Stays null until a handler calls setResponse.
   */
  private byte[] response;

  public PublicKeyRequest(ServiceContext context, PublicKey publicKey) {
    super(context);
    Assert.notNull(publicKey);
    this.publicKey = publicKey;
  }

  public PublicKey getPublicKey() {
    return publicKey;
  }

  public byte[] getResponse() {
    return response;
  }

  public void setResponse(byte[] response) {
    Assert.notNull(response);
    this.response = response;
    // The event is marked handled only after a non-null response is stored, so the check in
    // complete implies a response exists.
    setHandled();
  }

  public PublicKeyRequest complete() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((ResponseEventHandler7)handler).handle(this);
  }

}
