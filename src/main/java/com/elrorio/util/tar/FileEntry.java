/*
 * Holds a regular file's metadata together with an open stream of its contents, and lets a visitor
 * process it through the file-specific Handler. The constructor checks the path, both names, a
 * non-negative size and a non-null stream before storing them. The stream stays open until
 * closeInputStream is called, so whoever consumes the entry decides when it is released.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.util.Visitable$VisitorBase;

import java.io.InputStream;

public class FileEntry implements Entry<FileEntry.Handler> {

    public interface Handler extends Visitable$VisitorBase {

        /**
         * Visitor callback for file entries; any Visitable$VisitorException thrown here passes
         * straight out of accept.
         */
        void handle(FileEntry entry) throws Visitable$VisitorException;

    }

    private final String path;
    private final int mode;
    private final int userId;
    private final String userName;
    private final int groupId;
    private final String groupName;
    /**
     * Byte count of the contents as given; it is not checked against what the stream actually
     * yields.
     */
    private final long size;
    private final long modificationTime;
    /**
     * getInputStream returns this same object, so reads made through the getter advance this
     * stream.
     */
    private final InputStream inputStream;

    /**
     * modificationTime comes before size in the parameters, matching EntryTools, which passes
     * lastModified and then length.
     */
    public FileEntry(String path, int mode, int userId, String userName, int groupId, String groupName, long modificationTime, long size, InputStream inputStream) {
        Assert.isValidString(path);

        this.path = path;
        this.mode = mode;
        this.userId = userId;

        Assert.notNull(userName);

        this.userName = userName;
        this.groupId = groupId;

        Assert.notNull(groupName);

        this.groupName = groupName;
        this.modificationTime = modificationTime;

        // Zero is allowed for empty files; only a negative size fails.
        Assert.greaterOrEqual(size, 0L, strings[9]);

        this.size = size;

        Assert.notNull(inputStream);

        this.inputStream = inputStream;
    }

    public String getPath() {
        return path;
    }

    public int getMode() {
        return mode;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public long getSize() {
        return size;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void closeInputStream() {
        // Closing goes through IOTools.close rather than inputStream.close, so this method
        // declares no IOException.
        IOTools.close(inputStream);
    }

    public Object accept(Handler visitor) throws Visitable$VisitorException {
        visitor.handle(this);

        return null;
    }

    @Override
    public String toString() {
        return strings[3] + path + '\'' + strings[0] + mode + strings[2] + userId + strings[8] + userName + '\'' + strings[7] + groupId + strings[4] + groupName + '\'' + strings[6] + size + strings[5] + modificationTime + strings[1] + inputStream + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) { chars[0] ^= 0x5f; }
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String decode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5) == 0 ? 0x18 : (i % 5) == 1 ? 0x7a : (i % 5) == 2 ? 0x22 : (i % 5) == 3 ? 0x07 : 0x5f));
        return new String(a).intern();
    }

    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

}
