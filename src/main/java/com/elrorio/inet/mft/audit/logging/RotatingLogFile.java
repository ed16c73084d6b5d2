/*
 * Base for rotation policies. It keeps the log directory and names the current file by formatting
 * the current date with patterns[0] and appending patterns[1]. Subclasses decide when a given file
 * is due through isRotationDue. rotationDisabled is a public static flag shared by all instances,
 * and nothing in this class reads it.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class RotatingLogFile implements LogFile {

    private final String directoryName;

    public static boolean rotationDisabled = false;

    protected RotatingLogFile(String directoryName) {
        // The directory name is checked once, here, and is fixed for the life of the object.
        Assert.isValidString(directoryName);
        this.directoryName = directoryName;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public File getCurrentLogFile() {

        // A new SimpleDateFormat is created on each call because instances of that class are not
        // thread-safe to share.
        String fileName = new SimpleDateFormat(patterns[0]).format(new Date());
        // The name follows the current date, so calls made on either side of a date change return
        // different files.
        return new File(directoryName, fileName + patterns[1]);
    }

    private static final String[] patterns = {decode(toCharArrayXor("")), decode(toCharArrayXor(""))};
    private static char[] toCharArrayXor(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    // XOR-decodes a string constant
    private static String decode(char[] chars) {
        char[] chars1 = chars;
        for (int i = 0, length = chars1.length; i < length; i++) {
            chars1[i] ^= ((i % 5) == 0) ? 0x3c : (((i % 5) == 1) ? 0x5d : (((i % 5) == 2) ? 0x4e : (((i % 5) == 3) ? 0x51 : 0x18)));
        }
        return new String(chars1).intern();
    }
}
