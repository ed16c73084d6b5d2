/*
 * Holds the fixed metadata of a directory in an archive and lets a visitor handle it through the
 * directory-specific Handler. All fields are set once in the constructor, which checks the path
 * and both names before storing them.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.util.Visitable$VisitorBase;

public class DirectoryEntry implements Entry<DirectoryEntry.Handler> {

    /**
     * Visitor callback for directory entries; any Visitable$VisitorException thrown by handle
     * passes straight out of accept.
     */
    public interface Handler extends Visitable$VisitorBase {

        void handle(DirectoryEntry entry) throws Visitable$VisitorException;

    }

    private final String path;
    /**
     * Permission bits as passed in; EntryTools uses octal 0777 for directories.
     */
    private final int mode;
    private final int userId;
    private final String userName;
    private final int groupId;
    private final String groupName;
    /**
     * Stored as given; EntryTools passes File.lastModified, which counts milliseconds since the
     * epoch.
     */
    private final long modificationTime;

    public DirectoryEntry(String path, int mode, int userId, String userName, int groupId, String groupName, long modificationTime) {
        // The path must pass Assert.isValidString, while the user and group names only have to be
        // non-null.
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

    public Object accept(Handler visitor) throws Visitable$VisitorException {
	// The handler does all the work; accept always returns null, so callers get no result from it.
	visitor.handle(this);

	return null;
    }

    @Override
	public String toString() {
        return strings[1] + path + '\'' + strings[3] + mode + strings[0] + userId + strings[2] + userName + '\'' + strings[4] + groupId + strings[6] + groupName + '\'' + strings[5] + modificationTime + '}';
    }
    
    private static char[] toChars(String s) {
	char[] chars = s.toCharArray();
	if (chars.length == 1) { chars[0] ^= 0x4c; }
	return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String decode(char[] a) {
	for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5) == 0 ? 0x3b : (i % 5) == 1 ? 0x12 : (i % 5) == 2 ? 0x21 : (i % 5) == 3 ? 0x01 : 0x4c));
	return new String(a).intern();
    }

    private static final String[] strings = {
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars(""))
    };

}
