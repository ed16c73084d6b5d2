/*
 * Codec type 0x1f for KeyParametersEvent, whose three fields are a modulus byte array, an exponent
 * in multiple-precision integer form and a signature. writeMessage and readMessage handle the
 * fields in the same order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ThreeFieldCodec implements MessageCodec2
{
    public int getTypeId()
    {
        return 0x1f;
    }

    public Class[] getMessageClasses()
    {
        return new Class[]{KeyParametersEvent.class};
    }

    /**
     * A message that is not a KeyParametersEvent throws ClassCastException. The fields are written
     * in the order modulus, exponent, signature.
     */
    public void writeMessage(CountedMessage abstractRequest, OutputStream out) throws IOException
    {
        KeyParametersEvent req = (KeyParametersEvent) abstractRequest;
        ByteArrayCodec.write(req.getModulus(), out);
        MpInteger.writeBytes(req.getExponent(), out);
        ByteArrayCodec.write(req.getSignature(), out);
    }

    public CountedMessage readMessage(ServiceContext serviceContext, InputStream in) throws IOException
    {
        byte[] modulus = ByteArrayCodec.read(in);
        byte[] exponent = MpInteger.readBytes(in);
        byte[] signature = MpInteger.readBytes(in);
        return new KeyParametersEvent(serviceContext, modulus, exponent, signature);
    }
}
