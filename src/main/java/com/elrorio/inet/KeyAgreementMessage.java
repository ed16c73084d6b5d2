package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class KeyAgreementMessage extends ContextEvent2
{
  private final byte[] publicKey;
  private final byte[] signature;
  private final ByteBuffer2 digest;

  public KeyAgreementMessage(ServiceContext source, byte[] publicKey, byte[] signature, ByteBuffer2 digest)
  {
    super(source);

    Assert.notNull(publicKey);
    this.publicKey = publicKey;

    Assert.notNull(signature);
    this.signature = signature;

    Assert.notNull(digest);
    this.digest = digest;
  }

  public byte[] getPublicKey()
  {
    return publicKey;
  }

  public byte[] getSignature()
  {
    return signature;
  }

  public ByteBuffer2 getDigest()
  {
    return digest;
  }

  @Override
  protected void accept(EventHandler handler)
  {
    KeyAgreementHandler keyAgreementHandler = (KeyAgreementHandler) handler;
    keyAgreementHandler.handleKeyAgreement(this);
  }
}
