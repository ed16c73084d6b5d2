package com.elrorio.inet;

import com.elrorio.util.event.CommonEventContext;

/**
 * A base class that can be extended for connection handlers that require common handling of important
 * functions, such as error reporting and registering a message codec as a handler for the classes of
 * messages supported by that codec.
 */
public abstract class HandlerRegistry2 extends CommonEventContext {
	
	protected void registerHandlers(ServiceContext context, MessageCodec2[] handlers) {
		int depth = HandlerRegistry2.depth;
		for (int i = 0; i < handlers.length; i++) {
			MessageCodec2 handler = handlers[i];
			context.setAttribute(new Integer(handler.getTypeId()), handler);
			Class messageClasses[] = handler.getMessageClasses();
			for (int j = 0; j < messageClasses.length; j++) {
				context.setAttribute(messageClasses[j], handler);
				if (depth != 0) {
					break;
				}
			}
			if (depth != 0) {
				return;
			}
		}
	}

	protected void reportError(ServiceContext context, int errorCode, String errorMessage) {
		new ParameterEvent(context, errorCode, errorMessage, text).send();
		context.disconnect();
	}

	private static final String text = fromXorChars(toXorChars(""));
	
	public static int depth;

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 99);
		}

		return chars;
	}

	// Reverses the per-position XOR applied to the string constants.
	private static String fromXorChars(char[] chars) {
		int p = 0;
		for (int i = 0, len = chars.length; i < len; i++, p %= 5) {
			switch (p++) {
				case 0:
					chars[i] = (char) (chars[i] ^ 88);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 43);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 65);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 120);
					break;
				case 4:
					chars[i] = (char) (chars[i] ^ 99);
					break;
			}
		}

		return new String(chars).intern();
	}
}
