package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class EnvironmentRequest extends BaseRequest {

    private final String variableName;
    private final String variableValue;

    public EnvironmentRequest(ServiceContext context, String variableName, String variableValue) {
        super(context);

        Assert.notNull(variableName);
        this.variableName = variableName;

        Assert.notNull(variableValue);
        this.variableValue = variableValue;
    }

    public String getVariableName() {
        return variableName;
    }

    public String getVariableValue() {
        return variableValue;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        return strings[0] + variableName + strings[1] + variableValue;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((EnvironmentRequestHandler) handler).onEnvironmentRequest(this);
    }

    private static final String[] strings = new String[]{
            decodeXor(
                    toXorChars("")),
            decodeXor(
                    toXorChars("")),
            decodeXor(
                    toXorChars(""))
    };

	private static char[] toXorChars(String value) {
		char key = (char) 0x33;
		char[] source = value.toCharArray();
		if (source.length == 1) {
			source[0] = (char) (source[0] ^ key);
		}
		return source;
	}

	private static String decodeXor(char[] encoded) {
		for (int i = 0, len = encoded.length; i < len; i++) {
			char key = 0x33;			
			switch(i % 5) {
				case 0:	key = 0x1e; break;
				case 1:	key = 0x6b; break;
				case 2:	key = 0x30; break;
				case 3:	key = 0x37; break;
			}
			encoded[i] = (char) (encoded[i] ^ key);
		}
		return new String(encoded).intern();
	}
}
