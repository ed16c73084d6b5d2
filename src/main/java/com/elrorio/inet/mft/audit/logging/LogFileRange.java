/*
 * Holds the time span covered by one log file. Both ends are read once, in the constructor: the
 * start from the first entry after the header, and the end from the file's last line. isEndedAfter
 * and isStartedBefore let callers test whether a file overlaps a time window. If the last line
 * can't be parsed, the file's modification time is used as the end.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.EntryFormat;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.MftIoException;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

public class LogFileRange {

    private final File file;
    private final Date startDate;
    private final Date endDate;

    /**
     * Both reads open the file. A failure in readStartDate propagates out of the constructor,
     * while readEndDate falls back instead of throwing.
     */
    public LogFileRange(File file, EntryFormat parser) throws IOException, MftIoException {
        Assert.notNull(file);
        this.file = file;
        startDate = readStartDate(parser);
        endDate = readEndDate(parser);
    }

    public File getFile() {
        return file;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isEndedAfter(Date time) {
        // Inclusive: an end equal to the given time counts. A file overlaps [from, to] when
        // isEndedAfter(from) and isStartedBefore(to) both hold.
        return endDate.getTime() >= time.getTime();
    }

    public boolean isStartedBefore(Date time) {
        return startDate.getTime() <= time.getTime();
    }

    private Date readStartDate(EntryFormat parser) throws IOException, MftIoException {

        FileInputStream inputStream = new FileInputStream(file);
        try {
            // The header is consumed first so that readEntry starts at the first record.
            parser.readHeader(inputStream);
            FileInfo2 entry = parser.readEntry(inputStream);
            return entry.getModified();
        } finally {
            // Closes the stream on both success and failure.
            IOTools.close(inputStream);
        }
    }

    private Date readEndDate(EntryFormat parser) throws IOException {
        try {
            int lineCount = 1;
            // Only the last line is fetched, using EntryFormat's line break bytes, and then
            // decoded with the charset name held in text[2].
            String line = new String(FileTools.getTail(file.getAbsolutePath(), lineCount, EntryFormat.LINE_BREAK_BYTES), text[2]);
            boolean lineEndsWithLineBreak = line.endsWith(text[3]);
            if (lineEndsWithLineBreak) {
                // Strips the trailing line break so that parseEntry sees only the record text.
                line = line.substring(0, line.length() - text[3].length());
            }
            FileInfo2 entry = parser.parseEntry(line);
            return entry.getModified();
        } catch (Exception e) {
            // Any failure falls back to the file's last-modified time. File.lastModified returns
            // 0, the epoch, for a missing file.
            return new Date(file.lastModified());
        }
    }

    @Override
    public String toString() {
        return file + text[1] + startDate + text[0] + endDate;
    }
    private static final String[] text = {decode(toCharArrayXor("")), decode(toCharArrayXor("")), decode(toCharArrayXor("")), decode(toCharArrayXor(""))};
    private static char[] toCharArrayXor(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    // XOR-decodes a string constant
    private static String decode(char[] chars) {
        char[] chars1 = chars;
        for (int i = 0, length = chars1.length; i < length; i++) {
            chars1[i] ^= ((i % 5) == 0) ? 0x32 : (((i % 5) == 1) ? 0x56 : (((i % 5) == 2) ? 0x16 : (((i % 5) == 3) ? 0x60 : 0x29)));
        }
        return new String(chars1).intern();
    }
}
