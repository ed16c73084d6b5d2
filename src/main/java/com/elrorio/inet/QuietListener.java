package com.elrorio.inet;

public class QuietListener extends SessionPacketVisitor
{
  final CompressionContext compressionContext;

  protected QuietListener(CompressionContext compressionContext)
  {
    super(compressionContext);
    this.compressionContext = compressionContext;
  }

  // Passes the packet on, ignores any failure and always reports success
  @Override
  public boolean visitReject(KexInitPacket packet)
  {
    try
    {
      compressionContext.process(packet);
    }
    catch(Exception ignore) { }

    return true;
  }
}
