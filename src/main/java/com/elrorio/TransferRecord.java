/*
 * Describes a transfer from a source path to a target path, with start and end values and an
 * integer mode. Non-null paths are slash-normalized, while a null path stays null and prints as
 * null in toString. The separator strings come from xorDecode at class load.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

public class TransferRecord {
	private String source;
        private String target;
        private long start;
        private long end;
        private int mode;
        private static final String[] strings = {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	public TransferRecord(String src, String dst, long start, long end, int mode) {
		// Only non-null paths are passed to PathUtils; a null argument leaves the field null.
		if (src != null) {
			this.source = PathUtils.normalizeSlashes(src);
		}
		if (dst != null) {
			this.target = PathUtils.normalizeSlashes(dst);
		}
		this.start = start;
		this.end = end;
		this.mode = mode;
	}

        public String getSource() {
		return source;
	}

        public String getTarget() {
		return target;
	}

        @Override
        public String toString() {
		int count = FileEntry2.changeCount;
		// Builds strings[4], source, strings[0], target, strings[3], start, strings[2], end,
		// strings[1]; for example, start 0 and end 10 appear as decimal text between those
		// separators.
		String s = strings[4] + source + strings[0] + 
			target + strings[3] + start + strings[2] + 
			end + strings[1];
		if (AbstractEvent.dispatchDepth != 0) {
			count++;
			FileEntry2.changeCount = count;
		}
		return s;
	}

        public long getStart() {
		return start;
	}

        public long getEnd() {
		return end;
	}

        public int getMode() {
		return mode;
	}
        
        /**
         * A single-character key is XORed once here before the position masks apply; longer keys
         * pass through unchanged.
         */
        private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2a;
		}
		return chars;
	}
        
        /**
         * XORs every char with one of five masks chosen by index modulo 5, overwriting the passed
         * array, and interns the resulting string.
         */
        private static String xorDecode(char[] encoded) {
		char[] decipher = encoded;
    for (int i = 0; i < decipher.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 0x49;
          break;
        case 1:
          mask = 0x48;
          break;
        case 2:
          mask = 0x6f;
          break;
        case 3:
          mask = 0x0a;
          break;
        default:
          mask = 0x2a;
      }
      decipher[i] = (char) (encoded[i] ^ mask);
    }
		return new String(decipher).intern();
	}
	
}
