/*
 * Keyed entry that fixes an absolute expiry time when it is built and, once expired, can announce
 * its key by firing a NameEvent in a given context. Identity rests on the key alone, so two
 * entries with the same key but different expiry times are equal and hash alike. Its message parts
 * come from a static table that is built once when the class loads.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventContext;

class ExpiringEntry {
	private final String key; 
	private final long expiresAt;
	private static final String[] strings;
	static {
		String[] strs = new String[2];
		strs[1] = decode(xorToChars(""));
		strs[0] = decode(xorToChars(""));
		strings = strs;
	}
	
	
	/**
	 * expiresAt is fixed here as now plus lifetime. A lifetime of 0 makes the entry expired at
	 * once, because isExpired compares with <=.
	 */
	private ExpiringEntry(String key, long lifetime) {
		this.key = key;
		expiresAt = System.currentTimeMillis() + lifetime;
	}

	
	public boolean isExpired() {
		return expiresAt <= System.currentTimeMillis();
	}


	/**
	 * Fires a NameEvent carrying the key in the given context; any exception from firing reaches
	 * the caller.
	 */
	public void notifyExpired(EventContext c) throws Exception {
		new NameEvent(c, key).fire();
	}
	
	
	/**
	 * Compares keys only and ignores expiresAt, which keeps it consistent with hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final ExpiringEntry entry = (ExpiringEntry) o;

		if (!key.equals(entry.key)) return false;

		return true;
	}
	
	
	@Override
	public int hashCode() {
		return key.hashCode();
	}
	
	
	@Override
	public String toString() {
		return strings[1] + key + '\'' + strings[0] + expiresAt + "";
	}


	/**
	 * Package-visible constructor that delegates to the private one; the marker argument is not
	 * used.
	 */
	ExpiringEntry(String key, long lifetime, MarkerType marker) {
		this(key, lifetime);
	}


    /**
     * A one-char input has that char XORed with a fixed constant; empty or longer inputs pass
     * through unchanged.
     */
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five constants picked by its index mod 5, then interns
     * the resulting string.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mod5 = index % 5;
            switch(mod5) {
                case 0:
                    chars[index] ^= 0x0031;
                    break;
                case 1:
                    chars[index] ^= 0x0006;
                    break;
                case 2:
                    chars[index] ^= 0x0035;
                    break;
                case 3:
                    chars[index] ^= 0x007f;
                    break;
                default:
                    chars[index] ^= 0x006a;
                    break;
            }
        }
        return new String(chars).intern();
    }

}
