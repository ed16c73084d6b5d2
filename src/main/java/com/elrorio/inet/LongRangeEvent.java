/*
 * A counted request that holds a start and an end value as longs. Only end is checked, and it must
 * be zero or more. The parameters string lists the inherited count followed by start and end.
 * accept routes the event to WindowAdjustEventHandler.onWindowAdjust.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class LongRangeEvent extends CountedMessage {
	
	private final long start;
	private final long end;

	public LongRangeEvent(ServiceContext context, long start, long end) {
		super(context);
		this.start = start;
		// end must be at least 0, with labels[0] as the failure message. start is not checked, so
		// it may be negative or greater than end.
		Assert.greaterOrEqual(end, 0, labels[0]);
		this.end = end;
	}
	
	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	@Override
	public String getName() {
		return labels[4];
	}

	@Override
	public String getParametersString() {
		// count is inherited from CountedMessage; the three values appear in the order count,
		// start, end.
		return labels[3] + count + labels[2] + start + labels[1] + end;
	}

	@Override
	protected void accept(EventHandler handler) {
		((WindowAdjustEventHandler)handler).onWindowAdjust(this);
	}

	/**
	 * Index 0 is the message for the range check, indexes 1 to 3 are the parameter labels and
	 * index 4 is the name.
	 */
	private static final String[] labels = new String[] {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))};

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 61);
		}

		return chars;
	}

	// Reverses the per-position XOR applied to the string constants.
	private static String fromXorChars(char[] chars) {
		int p = 0;
		for (int i = 0, len = chars.length; i < len; i++, p %= 5) {
			switch (p++) {
				case 0:
					chars[i] = (char) (chars[i] ^ 40);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 79);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 82);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 85);
					break;
				case 4:
					chars[i] = (char) (chars[i] ^ 61);
					break;
			}
		}

		return new String(chars).intern();
	}
}
