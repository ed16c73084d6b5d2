/*
 * Mutable record of one file entry: position, modification date, owner, group, attribute bits,
 * count, title, description, label, name, path, size and timeout. Size and timeout use UNSET (-1)
 * to mean "not known", count uses DEFAULT_COUNT (0), and the has methods test against these
 * markers; attributes count as absent when 0 and path when null. The copy constructor duplicates
 * an entry but leaves its position at 0. toString joins the fields with text pieces taken from the
 * static table s.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;

import java.util.Date;

public final class FileInfo2 {


    public static final int DEFAULT_COUNT = 0;

    public static final long UNSET = -1L;


    /**
     * Neither constructor sets position, so it starts at 0, including in copies.
     */
    private long position;

    /**
     * Never null: the no-arg constructor sets it to the creation time, and setModified rejects
     * null.
     */
    private Date modified;

    private String owner;

    private int attributes;

    private String group;

    private int count;

    private String title;

    private String description;

    private String label;

    private String name;

    private String path;

    private long size;

    private long timeout;


    public FileInfo2() {
        modified = new Date();
        count = DEFAULT_COUNT;
        attributes = 0;
        // These -1 literals must stay equal to UNSET, or hasSize and hasTimeout would report
        // values present on a fresh entry.
        size = -1;
        timeout = -1;
    }


    /**
     * Copies all values except the position.
     */
    public FileInfo2(FileInfo2 info) {
        // Fields are copied by reference, so the copy shares the same mutable Date and changing it
        // through one entry shows in the other. A null argument throws NullPointerException.
        modified = info.modified;
        owner = info.owner;
        attributes = info.attributes;
        group = info.group;
        count = info.count;
        title = info.title;
        description = info.description;
        label = info.label;
        name = info.name;
        path = info.path;
        size = info.size;
        timeout = info.timeout;
    }


    public long getPosition() {
        return position;
    }


    public void setPosition(long position) {
        this.position = position;
    }


    public Date getModified() {
        return modified;
    }


    public void setModified(Date modified) {
        Assert.notNull(modified);
        this.modified = modified;
    }


    public String getOwner() {
        return owner;
    }


    public void setOwner(String owner) {
        this.owner = owner;
    }


    public int getAttributes() {
        return attributes;
    }


    public void setAttributes(int attributes) {
        this.attributes = attributes;
    }


    /**
     * Any non-zero bit pattern counts as present, negative values included.
     */
    public boolean hasAttributes() {
        return attributes != 0;
    }


    public String getGroup() {
        return group;
    }


    public void setGroup(String group) {
        this.group = group;
    }


    public int getCount() {
        return count;
    }


    public void setCount(int count) {
        this.count = count;
    }


    /**
     * A count explicitly set to 0 cannot be told apart from one that was never set.
     */
    public boolean hasCount() {
        return count != DEFAULT_COUNT;
    }


    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public String getLabel() {
        return label;
    }


    public void setLabel(String label) {
        this.label = label;
    }


    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getPath() {
        return path;
    }


    public void setPath(String path) {
        this.path = path;
    }


    public long getSize() {
        return size;
    }


    public void setSize(long size) {
        this.size = size;
    }


    public long getTimeout() {
        return timeout;
    }


    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }


    public boolean hasPath() {
        return path != null;
    }


    /**
     * Only exactly -1 means unknown; for example, setSize(-2) makes hasSize return true.
     */
    public boolean hasSize() {
        return size != UNSET;
    }


    public boolean hasTimeout() {
        return timeout != UNSET;
    }


    /**
     * The argument is the receiver, so a null argument throws NullPointerException while a null
     * stored name just gives false. For example, a stored "Report.TXT" matches "report.txt".
     */
    public boolean matchesName(String name) {
        return name.equalsIgnoreCase(this.name);
    }




    public static int counter;








    @Override
    public String toString() {
        // The indexes into s do not run in order, so reordering fields here means remapping them;
        // null fields print as "null".
        return s[1] + position +
                s[6] + modified +
                s[10] + owner +
                '\'' +
                s[4] + attributes +
                s[11] + group +
                '\'' +
                s[7] + count +
                s[2] + title +
                '\'' +
                s[8] + description +
                '\'' +
                s[12] + label +
                '\'' +
                s[5] + name +
                '\'' +
                s[3] + path +
                '\'' +
                s[0] + size +
                s[9] + timeout +
                '}';
    }


    private static String decodeString(char[] chars) {  // one part of deobfuscating constant string values
        // XORs each char in place with a key that repeats every five positions, then returns the
        // interned string built from the changed array.
        for (int i = 0, l = chars.length; i < l; i++)
            chars[i] ^=
                i % 5 == 0 ? (char) 0x5e :
                (i % 5 == 1 ? (char) 0x0d :
                (i % 5 == 2 ? (char) 0x09 :
                (i % 5 == 3 ? (char) 0x01 : (char) 0x6b)));
        return new String(chars).intern();
    }


    private static char[] decodeChars(String str) {  // other part: single-character strings get an extra xor
        char[] chars = str.toCharArray();
        // A one-character input is XORed once here, before decodeString applies its key at index
        // 0.
        if (chars.length == 1) chars[0] ^= (char) 107;
        return chars;
    }

    /**
     * Built once when the class loads. toString reads s[0] through s[12], so the array must keep
     * 13 entries.
     */
    private static final String [] s = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};


}
