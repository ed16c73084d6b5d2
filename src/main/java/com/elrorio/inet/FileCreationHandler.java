package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.IOException;

public final class FileCreationHandler extends MessageHandler {
	@Override
	public Class getMessageClass() {
		return ValidatedString.class;
	}

	@Override
	public void process(ProtocolMarker message, TransferSession session) throws IOException {
		boolean strict = MessageHandler.strictMode;
		checkMessageType(message);
		String path = ((ValidatedString)message).getValue();
		File file = new File(session.getBaseDir(), path);

		if(!isWithin(new File(session.getBaseDir(), "."), file))
			throw new IOException(strings);

		if(file.isFile() || (!file.exists() && !file.mkdir()))
			throw new IOException(strings);
		else {
			if(session.getRange() != null) {
				file.setLastModified(session.getRange().getModificationTime());
				session.setRange(null);
			}

			session.setBaseDir(file);
			session.send(defaultMessage);

			if(AbstractEvent.dispatchDepth != 0)
				MessageHandler.strictMode = strict ? false : true;
		}
	}

	private static boolean isWithin(File base, File file) throws IOException {
		File root = base.getCanonicalFile();

		for(File current = file.getCanonicalFile(); current != null; current = current.getParentFile()) {
			if(current.equals(root))
				return true;
		}

		return false;
	}

	private static final String strings =
			decode(toChars(""));

	private static char[] toChars(String s) {
		char chars[] = s.toCharArray();

		if(chars.length == 1)
			chars[0] ^= 104;

		return chars;
	}

	private static String decode(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			switch(i % 5) {
				default: chars[i] ^= 104; break;
				case 0: chars[i] ^= 36; break;
				case 1: chars[i] ^= 119; break;
				case 2: chars[i] ^= 119; break;
				case 3: chars[i] ^= 37; break;
			}
		}

		return new String(chars).intern();
	}
}
