package com.elrorio.inet;

public class SessionStartHandler extends SessionMarkerHandler {
	private static final MessageCodec4[] handlers = {
		new DataCommandCodec(),
		new LongIntBytesCodec()
	};

	@Override
	public void handle(ConnectionEvent2 event) {
		ServiceContext connection = event.getConnection();

		connection.bind(DataCommand3.class, this);
		registerAll(connection, handlers);
	}

	@Override
	protected void sendStatus(ServiceContext context, long messageId) {
		new BinaryDataRequest(context, messageId, 0x8, strings[0], strings[1]).execute();
	}

	private static final String[] strings = {
		decode(toChars("")),
		decode(toChars(""))
	};

	private static char[] toChars(String s) {
		char chars[] = s.toCharArray();

		if(chars.length == 1)
			chars[0] ^= 27;

		return chars;
	}

	private static String decode(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			switch(i % 5) {
				default: chars[i] ^= 27; break;
				case 0: chars[i] ^= 122; break;
				case 1: chars[i] ^= 74; break;
				case 2: chars[i] ^= 52; break;
				case 3: chars[i] ^= 91; break;
			}
		}

		return new String(chars).intern();
	}
}
