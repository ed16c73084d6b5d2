/*
 * A request holding an input string, stored upper-cased, and a second value stored exactly as
 * given. The parameters string is built from both. accept dispatches the request to an
 * UpperCaseValueEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UpperCaseValueEvent extends BaseRequest {
	
	public static final String DEFAULT_NAME = "";

	public static final String DEFAULT_VALUE = "";

	public static final String DEFAULT_LABEL = "";
	public static final String DEFAULT_TEXT = "";


	private final String upperValue;
	private final String value;
	
	public UpperCaseValueEvent(ServiceContext context, String input, String value) {
		super(context);
		// input must pass isValidString, while value below only has to be non-null, so value may
		// be empty.
		Assert.isValidString(input);
		// String.toUpperCase() uses the default locale. For example, "abc" becomes "ABC".
		this.upperValue = input.toUpperCase();
		Assert.notNull(value);
		this.value = value;
	}
	
	public String getUpperValue() {
		return upperValue;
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
		// Shows the upper-cased form, not the original input.
		return labels[2] + upperValue + labels[1] + value;
	}

	@Override
	protected void accept(EventHandler handler) {
		((UpperCaseValueEventHandler)handler).visit(this);
	}

	private static final String[] labels = new String[] {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))};

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 109);
		}

		return chars;
	}

	// Reverses the per-position XOR applied to the string constants.
	private static String fromXorChars(char[] chars) {
		int p = 0;
		for (int i = 0, len = chars.length; i < len; i++, p %= 5) {
			switch (p++) {
				case 0:
					chars[i] = (char) (chars[i] ^ 95);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 100);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 118);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 7);
					break;
				case 4:
					chars[i] = (char) (chars[i] ^ 109);
					break;
			}
		}

		return new String(chars).intern();
	}
}
