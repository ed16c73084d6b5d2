package com.elrorio.inet.mft.management.client.gui;

class DefaultNamedPanel extends ClassNameRenderer
{
	private static final String defaultName;

	public DefaultNamedPanel()
	{
		super(defaultName);
	}

    private static String decodeString(char[] crypted) {
        for (int i = 0, $length = crypted.length; i < $length; i++) {
            crypted[i] ^= (i % 5 == 0 ? '\\' : i % 5 == 1 ? 'K' : i % 5 == 2 ? '!' : i % 5 == 3 ? '\u0007' : 'Z');
        }
        return new String(crypted).intern();
    }
    
    private static char[] decodeChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'Z';
        }
        return chars;
    }

	static {
        defaultName = decodeString(decodeChars(""));
	}
}
