package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/** This event asks a handler to turn raw key data into a <code>PublicKey</code>. **/

public class HostKeyEvent extends AbstractHandledEvent
{
  private final String host;
  private final byte[] keyBytes;
  private PublicKey publicKey;

  /**
   * Constructs a <code>HostKeyEvent</code>.
   *
   * @param context the context
   * @param host the host
   * @param keyBytes the raw key data
   */

  public HostKeyEvent(ServiceContext context, String host, byte[] keyBytes)
  {
    super(context);
    Assert.notNull(host);
    this.host = host;
    Assert.notNull(keyBytes);
    this.keyBytes = keyBytes;
  }

  /**
   * Returns the host that was passed to the constructor.
   *
   * @return the host
   */

  public String getHost()
  {
    return host;
  }

  /**
   * Returns the byte array passed to the constructor.
   *
   * @return the key bytes
   */

  public byte[] getKeyBytes()
  {
    return keyBytes;
  }

  /**
   * Returns the public key.
   *
   * @return the public key
   */

  public PublicKey getPublicKey()
  {
    return publicKey;
  }

  /**
   * Sets the public key and marks the event as <i>handled</i>.
   *
   * @param publicKey the public key
   */

  public void setPublicKey(PublicKey publicKey)
  {
    Assert.notNull(publicKey);
    this.publicKey = publicKey;
    setHandled();
  }

  /**
   * Passes this event to its handlers and checks that it was handled.
   *
   * @return this event
   *
   * @throws HandleException if no handler handled the event
   */

  public HostKeyEvent dispatch()
    throws HandleException
  {
    iterateHandlers();
    assertHandled();
    return this;
  }

  /** {@inheritDoc} **/

  @Override
  protected void accept(EventHandler handler)
  {
    ((StatusEventHandler2)handler).onStatus(this);
  }
}
