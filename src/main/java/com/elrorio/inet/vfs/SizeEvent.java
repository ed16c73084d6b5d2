/*
 * An account event that reports a size for a virtual file, passes includeSubdirs to the base, and
 * dispatches to SizeEventHandler.onUploaded.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class SizeEvent extends AccountEventBase {

	private final long size;

	public SizeEvent(EventContext context, Account account, VfsFile file, long size, boolean includeSubdirs) {
		super(context, account, file, includeSubdirs);
		// A negative size is rejected here with negativeSizeMessage, while zero is allowed.
		Assert.greaterOrEqual(size, 0L, SizeEvent.negativeSizeMessage);
		this.size = size;
	}

	public long getSize() {
		return size;
	}

	protected void accept(EventHandler handler) {
		((SizeEventHandler) handler).onUploaded(this);
	}

	private static final String negativeSizeMessage = decodeString(encodeChars(""));

	private static char[] encodeChars(final String s) {
		char[] charArray = s.toCharArray();
		if (charArray.length == 1) {
			charArray[0] ^= 'X';
		}
		return charArray;
	}

	private static String decodeString(final char[] asCharBuffer) {
		// XORs each char in place with the table entry at its position modulo 5, then interns the
		// string. encodeChars changes only single-char input.
		for (int keyIndex = asCharBuffer.length, charIndex = 0; keyIndex > charIndex; charIndex++) {
			asCharBuffer[charIndex] ^= new char[] {
					'2',
					's',
					'\u0010',
					'[',
					'X'
		}[charIndex % 5];
		}
		return new String(asCharBuffer).intern();
	}
}
