/*
 * Pairs a logical name with an existing local file and an optional virtual path. equals and
 * hashCode use only the logical name, so two Documents for different files with the same logical
 * name count as one in sets and maps. The constructor requires a regular file and keeps its
 * canonical path.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

public class Document {

    private final String logicalName;
    private final String localPath;
    /**
     * Null until setVirtualPath is called, and toString then prints it as null.
     */
    private String virtualPath;

    /**
     * isFile is false for directories and absent paths, so these fail the assertion.
     * getCanonicalPath may throw IOException.
     */
    public Document(String logicalName, File localFile) throws IOException {
        Assert.isValidString(logicalName);
        this.logicalName = logicalName;
        Assert.isTrue(localFile.isFile(),messages[0]);
        this.localPath = localFile.getCanonicalPath();
    }

    public String getLogicalName() {
        return logicalName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getVirtualPath() {
        return virtualPath;
    }

    /**
     * Goes through the same Assert.isValidString check as the logical name.
     */
    public void setVirtualPath(String virtualPath) {
        Assert.isValidString(virtualPath);
        this.virtualPath = virtualPath;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        Document document = (Document) o;
        return logicalName.equals(document.logicalName);
    }

    @Override
    public int hashCode() {
        return logicalName.hashCode();
    }

    @Override
    public String toString() {
        return messages[1] +
                logicalName + '\'' +
                messages[3] + localPath + '\'' +
                messages[2] + virtualPath + '\'' +
                '}';
    }

    /**
     * Label texts for toString, computed at class load.
     */
    private static final String[] messages = {
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    // Single-character strings get an extra XOR on their only character.
    private static char[] encodeChars(String s){
        char[] chars = s.toCharArray();
        int shift = 60;
        if (chars.length==1) chars[0] = (char)(chars[0] ^ shift);
        return chars;
    }

    // XORs each character with a key that cycles every five positions.
    private static String decodeString(char[] chars){
        // In-place XOR with a five-position key; for example, index 1 uses 121.
        char[] result = chars;
        for (int i = 0, l = result.length; l>i; i++) {
            int val;
            switch(i%5){
                case 0:{val = 52;break;}
                case 1:{val = 121;break;}
                case 2:{val = 85;break;}
                case 3:{val = 67;break;}
                default:{val = 60;}
            }
            result[i] = (char)(result[i] ^ val);
        }
        return new String(result).intern();
    }
}
