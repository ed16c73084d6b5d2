/*
 * A request that carries one string value, which must pass Assert.isValidString. The name comes
 * from labels[0], and the parameters string is labels[1] followed by the value. accept dispatches
 * the request to a StringValueEventVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringValueEvent extends BaseRequest {
	
	private final String value;

	public StringValueEvent(ServiceContext context, String value) {
		super(context);
		// isValidString is stricter than notNull; the value is stored unchanged.
		Assert.isValidString(value);
		
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}

	@Override
	public String getName() {
		return labels[0];
	}

	@Override
	public String getParametersString() {
		return labels[1] + value;
	}

	/**
	 * A handler that is not a StringValueEventVisitor causes a ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((StringValueEventVisitor) handler).visit(this);
	}

	private static final String[] labels = new String[] {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))};

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 65);
		}

		return chars;
	}

	// Reverses the per-position XOR applied to the string constants.
	private static String fromXorChars(char[] chars) {
		int p = 0;
		for (int i = 0, len = chars.length; i < len; i++, p %= 5) {
			switch (p++) {
				case 0:
					chars[i] = (char) (chars[i] ^ 89);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 87);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 102);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 6);
					break;
				case 4:
					chars[i] = (char) (chars[i] ^ 65);
					break;
			}
		}

		return new String(chars).intern();
	}
}
