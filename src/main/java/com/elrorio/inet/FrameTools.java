package com.elrorio.inet;

/**
 * The control codes that follow the escape byte 0xFF in FTP record structure (RFC 959, 3.1.1.2):
 * bit 1 ends a record, bit 2 ends the file.
 */
public final class FrameTools {

    private static final int END_OF_RECORD = 1;
    private static final int END_OF_FILE = 2;

    private FrameTools() {
    }

    public static boolean isEndOfRecord(int code) {
        return (code & END_OF_RECORD) != 0 && (code & ~(END_OF_RECORD | END_OF_FILE)) == 0;
    }

    public static boolean isEndOfFile(int code) {
        return (code & END_OF_FILE) != 0 && (code & ~(END_OF_RECORD | END_OF_FILE)) == 0;
    }

    /** Whether the control code ends the transfer (end of file). */
    public static boolean isTerminator(char code) {
        return isEndOfFile(code);
    }
}
