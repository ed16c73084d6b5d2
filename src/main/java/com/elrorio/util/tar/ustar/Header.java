/*
 * Immutable record of sixteen header fields. The constructor rejects null for each String field
 * and stores numbers unchecked, the getters hand each value back, and equals compares all sixteen
 * fields. toString prints them with labels taken from encodedStrings. Nothing here computes or
 * checks the checksum, size or mode; they are kept exactly as passed in.
 */
package com.elrorio.util.tar.ustar;

import com.elrorio.util.Assert;

public class Header {

    /**
     * name and prefix are kept as two separate values, and nothing here joins them.
     */
    private final String name;
    private final int mode;
    private final int userId;
    private final int groupId;
    /**
     * Stored as passed, with no sign or range check, so a negative size is accepted.
     */
    private final long size;
    private final long modificationTime;
    /**
     * Value as passed in. It is not recomputed from the other fields, so a Header can hold a
     * checksum that does not match them.
     */
    private final long checksum;
    private final char type;
    private final String linkName;
    private final String magic;
    private final String version;
    private final String userName;
    private final String groupName;
    private final int deviceMajorNumber;
    private final int deviceMinorNumber;
    private final String prefix;

    /**
     * Sixteen labels used only by toString, built once at class load.
     */
    private static final String[] encodedStrings = {
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
    };

    /**
     * Arguments follow the field order. The seven String arguments are checked with
     * Assert.notNull, while the int, long and char arguments take any value, including negatives.
     */
    public Header(String name, int mode, int userId, int groupId, long size, long modificationTime, long checksum,
                  char type, String linkName, String magic, String version, String userName, String groupName,
                  int deviceMajorNumber, int deviceMinorNumber, String prefix) {
        Assert.notNull(name);
        this.name = name;
        this.mode = mode;
        this.userId = userId;
        this.groupId = groupId;
        this.size = size;
        this.modificationTime = modificationTime;
        this.checksum = checksum;
        this.type = type;
        Assert.notNull(linkName);
        this.linkName = linkName;
        Assert.notNull(magic);
        this.magic = magic;
        Assert.notNull(version);
        this.version = version;
        Assert.notNull(userName);
        this.userName = userName;
        Assert.notNull(groupName);
        this.groupName = groupName;
        this.deviceMajorNumber = deviceMajorNumber;
        this.deviceMinorNumber = deviceMinorNumber;
        Assert.notNull(prefix);
        this.prefix = prefix;
    }

    /**
     * Getters return the stored values unchanged. Strings are immutable, so callers cannot alter a
     * Header through them.
     */
    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }

    public int getUserId() {
        return userId;
    }

    public int getGroupId() {
        return groupId;
    }

    public long getSize() {
        return size;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public long getChecksum() {
        return checksum;
    }

    public char getType() {
        return type;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getMagic() {
        return magic;
    }

    public String getVersion() {
        return version;
    }

    public String getUserName() {
        return userName;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getDeviceMajorNumber() {
        return deviceMajorNumber;
    }

    public int getDeviceMinorNumber() {
        return deviceMinorNumber;
    }

    public String getPrefix() {
        return prefix;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass() rather than instanceof means a subclass instance never equals a plain Header,
        // even with the same field values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Header header = (Header) o;

        // Primitive fields are compared first and Strings after. The String comparisons call
        // equals directly on this object's fields, relying on the constructor's Assert.notNull
        // checks to keep them non-null.
        if (checksum != header.checksum) {
            return false;
        }
        if (deviceMajorNumber != header.deviceMajorNumber) {
            return false;
        }
        if (deviceMinorNumber != header.deviceMinorNumber) {
            return false;
        }
        if (groupId != header.groupId) {
            return false;
        }
        if (mode != header.mode) {
            return false;
        }
        if (modificationTime != header.modificationTime) {
            return false;
        }
        if (size != header.size) {
            return false;
        }
        if (type != header.type) {
            return false;
        }
        if (userId != header.userId) {
            return false;
        }
        // String fields use exact equals, so case and trailing characters matter: "a" and "a "
        // differ.
        if (!groupName.equals(header.groupName)) {
            return false;
        }
        if (!linkName.equals(header.linkName)) {
            return false;
        }
        if (!magic.equals(header.magic)) {
            return false;
        }
        if (!name.equals(header.name)) {
            return false;
        }
        if (!prefix.equals(header.prefix)) {
            return false;
        }
        if (!userName.equals(header.userName)) {
            return false;
        }
        if (!version.equals(header.version)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Labels come from encodedStrings by index in a fixed, non-sequential order (10, 9, 7, 14,
        // 1 and so on), so reordering that array changes which label precedes which value. String
        // values are wrapped in single quotes and numbers are not.
        return encodedStrings[10] + name + '\'' + encodedStrings[9] + mode + encodedStrings[7] + userId +
                encodedStrings[14] + groupId + encodedStrings[1] + size + encodedStrings[6] + modificationTime +
                encodedStrings[15] + checksum + encodedStrings[3] + type + encodedStrings[4] + linkName + '\'' +
                encodedStrings[0] + magic + '\'' + encodedStrings[13] + version + '\'' + encodedStrings[12] + userName
                + '\'' + encodedStrings[5] + groupName + '\'' + encodedStrings[8] + deviceMajorNumber + encodedStrings[2]
                + deviceMinorNumber + encodedStrings[11] + prefix + '\'' + '}';
    }

    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 96);
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys picked by its index modulo 5 and interns the
     * result, so equal inputs yield the same String instance. decodeChars first applies a separate
     * key when the input is one character long.
     */
    private static String decode(char[] chars) {
        for (int i = 0, max = chars.length; max > i; ++i) {
            int n;
            switch (i % 5) {
                case 0:
                    n = 112;
                    break;
                case 1:
                    n = 50;
                    break;
                case 2:
                    n = 87;
                    break;
                case 3:
                    n = 69;
                    break;
                default:
                    n = 96;
            }
            chars[i] = (char) (chars[i] ^ n);
        }
        return new String(chars).intern();
    }
}
