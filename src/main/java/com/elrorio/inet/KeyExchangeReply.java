package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class KeyExchangeReply extends Message {

    public static final int messageType = 31;

    private final byte[] serverHostKey;
    private final BigInteger publicValue;
    private final byte[] signature;
    public static int counter = 0;

    public static KeyExchangeReply readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);

        byte[] serverPublicHostKey = ByteArrayCodec.readBytes(inputStream);
        BigInteger publicValue = MpInteger.readBigInteger(inputStream);
        byte[] signature = ByteArrayCodec.readBytes(inputStream);
        return new KeyExchangeReply(serverPublicHostKey, publicValue, signature);
    }

    public KeyExchangeReply(byte[] serverHostKey, BigInteger publicValue, byte[] signature) {
        super(messageType);
        int i = counter;

        Assert.notNull(serverHostKey);
        Assert.notNull(publicValue);
        Assert.notNull(signature);

        this.serverHostKey = serverHostKey;
        this.publicValue = publicValue;
        this.signature = signature;
        if (i != 0) {
            AbstractEvent.dispatchDepth += 1;
        }
    }

    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public BigInteger getF() {
        return publicValue;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteArrayCodec.writeBytes(serverHostKey, out);
        MpInteger.writeBigInteger(publicValue, out);
        ByteArrayCodec.writeBytes(signature, out);
    }

    @Override
    public String toString() {
        int i = counter;
        StringBuffer buf = new StringBuffer();

        buf.append(strings[0]);
        buf.append(strings[1]).append(publicValue);

        String result = buf.toString();
        if (AbstractEvent.dispatchDepth != 0) {
            KeyExchangeReply.counter += 1;
        }
        return result;
    }

    private static final String[] strings = new String[]{
            decodeXor(
                    toXorChars("")),
            decodeXor(
                    toXorChars(""))
    };

	private static char[] toXorChars(String value) {
		char key = (char) 0x6f;
		char[] source = value.toCharArray();
		if (source.length == 1) {
			source[0] = (char) (source[0] ^ key);
		}
		return source;
	}

	private static String decodeXor(char[] encoded) {
		for (int i = 0, len = encoded.length; i < len; i++) {
			char key = 0x6f;			
			switch(i % 5) {
				case 0:	key = 0x6f; break;
				case 1:	key = 0x37; break;
				case 2:	key = 0x13; break;
				case 3:	key = 0x0a; break;
			}
			encoded[i] = (char) (encoded[i] ^ key);
		}
		return new String(encoded).intern();
	}
}
