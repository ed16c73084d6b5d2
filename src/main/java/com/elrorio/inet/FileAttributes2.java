/*
 * Holds a file's standard attributes (length, owner and group ids, permissions, access and
 * modification times) plus named binary extensions. It is built either from explicit values or
 * from a FileInfo. Both constructors send every value through putAttribute, which stores only
 * non-null values, so an absent attribute reads back as null from its getter. The string constants
 * are produced at class load by passing literals through encode and then decode.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "MagicNumber"})
public class FileAttributes2 {
    // Labels used by toString, which reads these indexes out of order.
    private static final String[] strings = { decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")) };
    private static final String lengthKey = decode(encode(""));
    private static final String uidKey = decode(encode(""));
    private static final String gidKey = decode(encode(""));
    private static final String permissionsKey = decode(encode(""));
    private static final String accessTimeKey = decode(encode(""));
    private static final String modificationTimeKey = decode(encode(""));

    // Standard attributes, keyed by the key constants; an entry exists only for a non-null value.
    private final Map values = new HashMap();
    // Extension values keyed by byte arrays. Arrays use identity equals and hashCode, so
    // getExtension finds a value only when given the same array instance that was stored.
    private final Map extensions = new HashMap();

    public FileAttributes2(Long length, Integer uid, Integer gid, Integer permissions,
                           Long accessTime, Long modificationTime, Map extensions) {
        putAttribute(lengthKey, length, values);
        putAttribute(uidKey, uid, values);
        putAttribute(gidKey, gid, values);
        putAttribute(permissionsKey, permissions, values);
        putAttribute(accessTimeKey, accessTime, values);
        putAttribute(modificationTimeKey, modificationTime, values);
        if (extensions != null) {
            // Each extension entry is copied into this object's own map, so adding or removing
            // entries in the caller's map later does not change this object.
            for (byte[] name : (Set<byte[]>) extensions.keySet()) {
                putAttribute(name, (byte[]) extensions.get(name), this.extensions);
            }
        }
    }

    public FileAttributes2(FileInfo resource) {
        // Directories (type 'd') get no length, and uid and gid are left unset. The modification
        // time is divided by 1000 with integer truncation and used for both access and
        // modification time, e.g. 2999 becomes 2.
        this(resource.getType() != 'd' ? new Long(resource.getLength()) : null,
                null, null,
                new Integer(resource.getPermissions().toInteger()),
                new Long(resource.getModificationTime() / 1000),
                new Long(resource.getModificationTime() / 1000), null);
    }

    public Long getLength() {
        return (Long) values.get(lengthKey);
    }

    public Integer getUid() {
        return (Integer) values.get(uidKey);
    }

    public Integer getGid() {
        return (Integer) values.get(gidKey);
    }

    public Integer getPermissions() {
        return (Integer) values.get(permissionsKey);
    }

    public Long getAccessTime() {
        return (Long) values.get(accessTimeKey);
    }

    public Long getModificationTime() {
        return (Long) values.get(modificationTimeKey);
    }

    public Set getExtensionNames() {
        return extensions.keySet();
    }

    public byte[] getExtension(byte[] name) {
        return (byte[]) extensions.get(name);
    }

    @Override
    public String toString() {
        // Unset attributes print as the text null, because string concatenation converts a null
        // reference that way.
        return strings[5] + getLength() + strings[3] + getUid() + strings[1] + getGid() +
                strings[0] + getPermissions() + strings[2] + getAccessTime() + strings[4] + getModificationTime();
    }

    // A null value removes the key; in the constructors the maps start empty, so that branch only
    // keeps nulls out. A null key fails the assertion before either branch runs.
    private void putAttribute(Object key, Object value, Map values) {
        Assert.notNull(key);
        if (value != null) {
            values.put(key, value);
        } else {
            values.remove(key);
        }
    }

    private static char[] encode(String string) {
        char[] chars = string.toCharArray();

        // single-character strings get an extra XOR pass
        if (chars.length == 1) {
            // Only a one-character input is changed here; longer strings pass to decode unchanged.
            chars[0] = (char) (chars[0] ^ 'Q');
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed in place with one of five masks chosen by its index mod 5, e.g. index
        // 7 uses the case-2 mask. The result is interned so that equal constants share one String.
        for (int i = 0, bound = chars.length; i < bound; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x66;
                    break;
                case 1:
                    mask = 0x76;
                    break;
                case 2:
                    mask = 0x12;
                    break;
                case 3:
                    mask = 0x2f;
                    break;
                default:
                    mask = 0x51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
