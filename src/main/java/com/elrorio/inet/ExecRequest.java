package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ExecRequest extends BaseRequest {

    private final String value;

    public ExecRequest(ServiceContext context, String value) {
        super(context);

        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + value;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ExecRequestHandler) handler).onExecRequest(this);
    }

    private static final String[] strings = new String[]{
            decodeXor(
                    toXorChars("")),
            decodeXor(
                    toXorChars(""))
    };

	private static char[] toXorChars(String value) {
		char key = (char) 0x4f;
		char[] source = value.toCharArray();
		if (source.length == 1) {
			source[0] = (char) (source[0] ^ key);
		}
		return source;
	}

	private static String decodeXor(char[] encoded) {
		for (int i = 0, len = encoded.length; i < len; i++) {
			char key = 0x4f;			
			switch(i % 5) {
				case 0:	key = 0x65; break;
				case 1:	key = 0x0f; break;
				case 2:	key = 0x20; break;
				case 3:	key = 0x56; break;
			}
			encoded[i] = (char) (encoded[i] ^ key);
		}
		return new String(encoded).intern();
	}
}
