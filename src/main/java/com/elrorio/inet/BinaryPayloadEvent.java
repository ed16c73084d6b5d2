/*
 * A timed request that carries a byte array payload. It can be built from raw bytes or from text
 * encoded through StringTools with labels[2]. getText decodes with that same label, so text passed
 * to the second constructor comes back out. The parameters string shows the timeout and the
 * decoded text, and accept sends the event to a BinaryPayloadEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class BinaryPayloadEvent extends AbstractTimeoutRequest {
	
	private final byte[] data;
	
	/**
	 * data must not be null; the array reference is stored as given, and getData returns that same
	 * reference.
	 */
	public BinaryPayloadEvent(ServiceContext context, long timeout, byte[] data) {
		super(context, timeout);
		Assert.notNull(data);
		
		this.data = data;
	}
	
	public BinaryPayloadEvent(ServiceContext context, String text) {
		// The timeout comes from timeoutFor(context) rather than from the caller.
		this(context, timeoutFor(context), StringTools.encode(text, labels[2]));
	}
	
	public byte[] getData() {
		return data;
	}
	
	public String getText() {
		return StringTools.decode(data, labels[2]);
	}

	@Override
	public String getName() {
		return labels[3];
	}

	@Override
	public String getParametersString() {
		// getText decodes the payload again on every call.
		return labels[1] + timeout + labels[0] + getText();
	}

	@Override
	protected void accept(EventHandler handler) {
		((BinaryPayloadEventHandler)handler).visit(this);
	}

	private static final String[] labels = new String[] {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))};

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 118);
		}

		return chars;
	}

	// Reverses the per-position XOR applied to the string constants.
	private static String fromXorChars(char[] chars) {
		int p = 0;
		for (int i = 0, len = chars.length; i < len; i++, p %= 5) {
			switch (p++) {
				case 0:
					chars[i] = (char) (chars[i] ^ 104);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 74);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 71);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 99);
					break;
				case 4:
					chars[i] = (char) (chars[i] ^ 118);
					break;
			}
		}

		return new String(chars).intern();
	}
}
