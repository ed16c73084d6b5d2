package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class TextMessage2 extends AbstractTimeoutRequest {

    private final byte[] data;

    public TextMessage2(ServiceContext context, long timeout, byte[] data) {
        super(context, timeout);

        Assert.notNull(data);
        this.data = data;
    }

    public TextMessage2(ServiceContext context, String text) {
        this(context, timeoutFor(context), StringTools.encode(text, strings[0]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[0]);
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getParametersString() {
        return strings[2] + timeout + strings[1] + getText();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TransferEventHandler3) handler).handleTransfer(this);
    }

    private final static String[] strings = new String[]{
    		decodeXor(
    				toXorChars(
    						"")),
    		decodeXor(
    				toXorChars(
    						"")),
    		decodeXor(
    				toXorChars(
    						"")),
    		decodeXor(
    				toXorChars(
    						""))
    		};
    
    private static char[] toXorChars(String value) {
		char key = (char) 0x43;
		char[] source = value.toCharArray();
		if (source.length == 1) {
			source[0] = (char) (source[0] ^ key);
		}
		return source;
	}

	private static String decodeXor(char[] encoded) {
		for (int i = 0, len = encoded.length; i < len; i++) {
			char key = 0x43;			
			switch(i % 5) {
				case 0:	key = 0x5a; break;
				case 1:	key = 0x5d; break;
				case 2:	key = 0x6c; break;
				case 3:	key = 0x6e; break;
			}
			encoded[i] = (char) (encoded[i] ^ key);
		}
		return new String(encoded).intern();
	}
}
