package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class SessionFailureHandler extends DeleteHandler {
	private static final MessageCodec4[] handlers = {
		new LongBytesSerializer(),
		new LongIntBytesCodec()
	};

	@Override
	public void handle(ConnectionEvent2 event) {
		ServiceContext connection = event.getConnection();

		connection.bind(TextMessage2.class, this);
		registerAll(connection, handlers);
	}

	@Override
	protected void sendSuccess(ServiceContext context, long messageId) {
		new BinaryDataRequest(context, messageId, 0x0, "", "").execute();
	}

	@Override
	protected void sendFailure(ServiceContext context, long messageId, Throwable e) {
		if(e instanceof HandleException) {
			new BinaryDataRequest(context, messageId, 0x3, strings[1], strings[2]).execute();
		}
		else {
			new BinaryDataRequest(context, messageId, 0x4, strings[0], strings[2]).execute();
		}
	}

	private static final String[] strings = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};

	private static char[] toChars(String s) {
		char chars[] = s.toCharArray();

		if(chars.length == 1)
			chars[0] ^= 112;

		return chars;
	}

	private static String decode(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			switch(i % 5) {
				default: chars[i] ^= 112; break;
				case 0: chars[i] ^= 94; break;
				case 1: chars[i] ^= 76; break;
				case 2: chars[i] ^= 18; break;
				case 3: chars[i] ^= 31; break;
			}
		}

		return new String(chars).intern();
	}
}
