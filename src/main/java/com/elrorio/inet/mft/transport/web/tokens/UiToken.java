/*
 * Tells user interface kinds apart by a type string. The shared APPLET and HTML instances hold the
 * reference type names, and the predicates compare a token's type to theirs. A token built from an
 * equal string therefore answers the same as the shared instance.
 */
package com.elrorio.inet.mft.transport.web.tokens;

public class UiToken implements Token {

	public static final UiToken APPLET = new UiToken(xorDecode(toXorChars("")));
	public static final UiToken HTML   = new UiToken(xorDecode(toXorChars("")));

	private String type;

	/**
	 * The type is not checked. With a null type both predicates return false, because
	 * String.equals(null) is false.
	 */
	public UiToken(String type) {
		this.type = type;
	}

	public boolean isHtmlUi() {
		return HTML.type.equals(type);
	}

	public boolean isAppletUi() {
		return APPLET.type.equals(type);
	}
	/**
	 * A one-character input is XORed with 'a' (97) before xorDecode; longer inputs are returned
	 * unchanged.
	 */
	private static char[] toXorChars(String string) {
        char [] chars = string.toCharArray();
        if (chars.length == 1) {
                chars[0] ^= 'a';
        }
        return chars;
}

// Decodes an obfuscated string constant with a repeating five-character XOR key.
private static String xorDecode(char [] chars) {
       char[] charsArray = chars;
       // Position i takes the key for i % 5, and the result is interned, so APPLET and HTML hold
       // canonical String instances.
       for (int i = 0; i < charsArray.length; i++) {
               int key;
               switch (i % 5) {
                       case 0: key = 31; break;
                       case 1: key = 63; break;
                       case 2: key = 31; break;
                       case 3: key = 49; break;
                       default: key = 97; break;
               }
               charsArray[i] ^= key;
       }
       return new String(chars).intern();
}
	
}
