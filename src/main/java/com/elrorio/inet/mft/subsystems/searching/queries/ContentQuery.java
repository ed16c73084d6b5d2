/*
 * Wraps one non-null search text as a leaf query. accept routes it to the visitor's handle method,
 * and toString renders it for display.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.MftVisitable;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable$VisitorException;

public class ContentQuery implements MftVisitable<ContentQuery$Visitor> {

    private final String value;
    private static final String prefix = decode(toChars(""));

    /**
     * Null is rejected up front, so getValue never returns null.
     */
    public ContentQuery(String value) {
        Assert.notNull(value);
        this.value = value;
    }

    public Object accept(ContentQuery$Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Builds the prefix, then the value, then a closing quote and brace. The value is appended
        // raw, so any quote inside it is not escaped.
        return new StringBuilder()
	.append(prefix)
	.append(value)
	.append('\'')
	.append('}')
	.toString();
    }

// XOR-deobfuscation of string literals
private static char[] toChars(String string) {
	// Only a single-character input is changed, XORed with the key decode uses at index 4 mod 5.
	char[] chars = string.toCharArray();
	if (chars.length == 1) {
		chars[0] ^= '~';
	}
	return chars;
}
/**
 * Rotates through five XOR keys by index mod 5 (index 6 uses the key for index 1), changing the
 * array in place before interning the result.
 */
private static String decode(char[] encryptedChars) {
	for (int i = 0, len = encryptedChars.length; i < len; i++) {
		switch (i % 5) {
			case 0 : {
				encryptedChars[i] ^= '\f';
				break;
			}
			case 1 : {
				encryptedChars[i] ^= 'L';
				break;
			}
			case 2 : {
				encryptedChars[i] ^= 'M';
				break;
			}
			case 3 : {
				encryptedChars[i] ^= '>';
				break;
			}
			default : {
				encryptedChars[i] ^= '~';
			}
		}
	}
	return new String(encryptedChars).intern();
}

	}
