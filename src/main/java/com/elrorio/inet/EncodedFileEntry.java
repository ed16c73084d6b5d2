package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.UnixFormat;

public class EncodedFileEntry {

    private final byte[] nameBytes;
    private final byte[] formatBytes;
    private final FileAttributes2 attributes;
    private static final String[] errorMessages = {xor(toChars("")), xor(toChars("")), xor(toChars("")), xor(toChars(""))};

    public EncodedFileEntry(byte[] nameBytes, byte[] formatBytes, FileAttributes2 attributes) {
        Assert.notNull(nameBytes);
        this.nameBytes = nameBytes;
        Assert.notNull(formatBytes);
        this.formatBytes = formatBytes;
        Assert.notNull(attributes);
        this.attributes = attributes;
    }

    public EncodedFileEntry(String name, String format, FileAttributes2 attributes) {
        nameBytes = StringTools.encode(name, errorMessages[3]);
        formatBytes = StringTools.encode(format, errorMessages[3]);
        Assert.notNull(attributes);
        this.attributes = attributes;
    }

    public EncodedFileEntry(FileInfo fileInfo) {
        this(fileInfo.getName(), new UnixFormat().format(fileInfo), new FileAttributes2(fileInfo));
    }

    public byte[] getNameBytes() {
        return nameBytes;
    }

    public String getName() {
        return StringTools.decode(nameBytes, errorMessages[3]);
    }

    public byte[] getFormatBytes() {
        return formatBytes;
    }

    public String getFormat() {
        return StringTools.decode(formatBytes, errorMessages[3]);
    }

    public FileAttributes2 getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return errorMessages[0] + getName() + errorMessages[1] + getFormat() + errorMessages[2] + attributes;
    }

    private static char[] toChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= '\u0010';
        }
        return a;
    }

    private static String xor(char[] a) {
        for (int i = 0, n = a.length; i < n; i++) {
            char c = a[i];
            switch (i % 5) {
                case 0:
                    c ^= 'w';
                    break;
                case 1:
                    c ^= 'm';
                    break;
                case 2:
                    c ^= '\u0004';
                    break;
                case 3:
                    c ^= 'v';
                    break;
                default:
                    c ^= '\u0010';
            }
            a[i] = c;
        }
        return new String(a).intern();
    }
}
