/*
 * Holds a named entry with a value, a type, an index and a count, and optionally start and end
 * positions and a RemoteFileSystem. Name and value pass through PathUtils.normalizeSlashes on
 * construction, while start and end remain settable afterwards. toString joins the fields with
 * fixed separator strings and prints the index only for non-special types.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

public class FileEntry2 {
	/**
	 * Type values compared in toString: MODE_SPECIAL replaces the index with a fixed label, and
	 * any other value, including MODE_DEFAULT, prints the index.
	 */
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_SPECIAL = 1;
        private String name;
        private String value;
        private int type;
        private int index;
        private int count;
        private long start;
        private long end;
       private RemoteFileSystem options;

	public FileEntry2(String name, String val, int type) {
		// Short form: -1 marks index and count as not given, start and end stay 0, and options
		// stays null.
		this(name, val, type, -1, -1);
	}

	public FileEntry2(String name, String val, int type, int i, int c) {
		this.name = PathUtils.normalizeSlashes(name);
		this.value = PathUtils.normalizeSlashes(val);
		this.type = type;
		this.index = i;
		this.count = c;
	}

	/**
	 * Full form for entries with a known start/end range and a RemoteFileSystem; start and end are
	 * stored as given, without range checks.
	 */
	public FileEntry2(String name, String val, int type, int i, int c,
		long start, long end,RemoteFileSystem rfs) {
                int changes = changeCount;
                this.name = PathUtils.normalizeSlashes(name);
		this.value = PathUtils.normalizeSlashes(val);
		this.type = type;
		this.index = i;
		this.count = c;
		this.start = start;
		this.end = end;
		this.options=rfs;
                if (changes != 0) {
                         ++AbstractEvent.dispatchDepth;
                   }
	}

        public String getName() {
		return name;
	}

        public String getValue() {
		return value;
	}

        public RemoteFileSystem getOptions()
        {
            return options;
        }
        public int getType() {
		return type;
	}

        public int getIndex() {
		return index;
	}

        public int getCount() {
		return count;
	}

    public long getStart()
    {
        return start;
    }

    public long getEnd()
    {
        return end;
    }

    @Override
	public String toString() {
		// Example: with type 0 and index 3 the result is strings[4], name, strings[3], value,
		// strings[0], strings[2] and then 3; with MODE_SPECIAL the last two parts become
		// strings[1].
		return strings[4] + name + strings[3] + value +
			strings[0] + ((type == MODE_SPECIAL) ?
			strings[1] : (strings[2] + index));
	}
    
  public void setStart(long s)
    {
        start = s;
    }
    
   public void setEnd(long e)
    {
        end = e;
    }

public static int changeCount;

	/**
	 * Separator strings built once at class load by xorDecode and used only by toString.
	 */
	private static final String[] strings = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			
			};

	/**
	 * A single-character key gets one extra XOR here before xorDecode applies its position mask;
	 * longer keys are returned as their plain char array.
	 */
	private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x27;
		}
		return chars;
	}

	/**
	 * XORs each char with one of five masks chosen by position modulo 5, overwriting the passed
	 * array, then interns the result so equal strings share one instance.
	 */
	private static String xorDecode(char[] encoded) {
		char[] decipher = encoded;
    for (int i = 0; i < decipher.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 0x5f;
          break;
        case 1:
          mask = 0x6e;
          break;
        case 2:
          mask = 0x54;
          break;
        case 3:
          mask = 0x76;
          break;
        default:
          mask = 0x27;
      }
      decipher[i] = (char) (encoded[i] ^ mask);
    }
		return new String(decipher).intern();
	}

}
