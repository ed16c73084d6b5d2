/*
 * A request that carries two required strings, shown as labelled parameters. accept dispatches it
 * to a DualStringEventVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class DualStringEvent extends BaseRequest {

	private final String primary;
	private final String secondary;

	/**
	 * Note the parameter order: secondary comes before primary. Each is checked for null just
	 * before it is stored.
	 */
	public DualStringEvent(ServiceContext context, String secondary, String primary) {
		super(context);
		Assert.notNull(primary);
		this.primary = primary;
		Assert.notNull(secondary);
		this.secondary = secondary;
	}

	public DualStringEvent(ServiceContext context, String secondary) {
		// This form sets primary to the empty string, which passes the notNull check.
		this(context, secondary, "");
	}

	public String getPrimary() {
		return primary;
	}

	public String getSecondary() {
		return secondary;
	}

	@Override
	public String getName() {
		return labels[2];
	}

	@Override
	public String getParametersString() {
		// Primary is listed before secondary, the reverse of the constructor's argument order.
		return labels[0] + primary + labels[1] + secondary;
	}

	/**
	 * The handler is cast to DualStringEventVisitor, so a handler of any other type causes a
	 * ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((DualStringEventVisitor) handler).visit(this);
	}

	private static final String[] labels = new String[] {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))};

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 110);
		}

		return chars;
	}

	// Reverses the per-position XOR applied to the string constants.
	private static String fromXorChars(char[] chars) {
		int p = 0;
		for (int i = 0, len = chars.length; i < len; i++, p %= 5) {
			switch (p++) {
				case 0:
					chars[i] = (char) (chars[i] ^ 13);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 80);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 45);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 126);
					break;
				case 4:
					chars[i] = (char) (chars[i] ^ 110);
					break;
			}
		}

		return new String(chars).intern();
	}
}
