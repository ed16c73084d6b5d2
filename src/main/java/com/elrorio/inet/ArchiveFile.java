package com.elrorio.inet;

import com.elrorio.inet.listing.CommandPayload;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ArchiveFile {

    protected OptionFlags header = new OptionFlags();
    protected long timestamp = 0L;
    protected int sizeX = 0;
    protected int sizeY = 0;
    protected CommandPayload extra = null;
    protected long startOffset = 0L;
    protected long endOffset = 0L;
    protected final Map entries = Collections.synchronizedMap(new HashMap());
    public static boolean flagSet = false;
    private static final String[] strings;

    static {
        strings = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
        };
    }

    public ArchiveFile() {
    }

    public static ArchiveFile read(InputStream in, String charset) throws IOException {
        boolean flagSet = ArchiveFile.flagSet;
        Assert.notNull(in);
        ArchiveFile file = new ArchiveFile();
        file.header = OptionFlags.readFlags(in, charset);
        if (file.header.getOne()) {
            file.setTimestamp(BigValue.readLongValue(in));
        }
        if (file.header.getTwo()) {
            file.setSizeX(LongCodec.readInt(in));
            file.setSizeY(LongCodec.readInt(in));
        }
        if (file.header.getFour()) {
            file.setExtra(new CommandPayload(LongCodec.readInt(in)));
        }
        if (file.header.getEight()) {
            file.setStartOffset(LongCodec.readLong(in));
            file.setEndOffset(LongCodec.readLong(in));
        }
        if (file.header.getSign()) {
            int count = LongCodec.readInt(in);
            int i = 0;
            while (true) {
                if (i >= count) {
                    break;
                }
                String key = ByteArrayCodec.readString(in, charset);
                byte[] value = ByteArrayCodec.readBytes(in);
                file.putEntry(key, value);
                i++;
                if (flagSet) {
                    break;
                }
            }
        }
        return file;
    }

    public static ArchiveFile fromProperties(FileEntry2 fileEntry) {
        Assert.notNull(fileEntry);
        ArchiveFile file = new ArchiveFile();
        try {
            file.setTimestamp(fileEntry.getTimestamp());
        } catch (Exception e) {
        }
        try {
            file.setSizeX(Integer.parseInt(fileEntry.getSizeX()));
            file.setSizeY(Integer.parseInt(fileEntry.getSizeY()));
        } catch (Exception e2) {
        }
        try {
            file.setExtra(fileEntry.getExtra());
        } catch (Exception e3) {
        }
        try {
            file.setStartOffset(fileEntry.getStartOffset());
            file.setEndOffset(fileEntry.getEndOffset());
        } catch (Exception e4) {
        }
        return file;
    }

    public OptionFlags getHeader() {
        return this.header;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        this.header.setOne();
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setSizeX(int sizeX) {
        this.sizeX = sizeX;
        this.header.setTwo();
    }

    public int getSizeX() {
        return this.sizeX;
    }

    public void setSizeY(int sizeY) {
        this.sizeY = sizeY;
        this.header.setTwo();
    }

    public int getSizeY() {
        return this.sizeY;
    }

    public void setExtra(CommandPayload extra) {
        this.extra = extra;
        this.header.setFour();
    }

    public CommandPayload getExtra() {
        return this.extra;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
        this.header.setEight();
    }

    public long getStartOffset() {
        return this.startOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
        this.header.setEight();
    }

    public long getEndOffset() {
        return this.endOffset;
    }

    public void putEntry(String key, byte[] entry) {
        Assert.notNull(key);
        Assert.notNull(entry);
        this.entries.put(key, entry);
        this.header.setSign();
    }

    public byte[] getEntry(String key) {
        return (byte[]) this.entries.get(key);
    }

    public void write(OutputStream out, String charset) throws IOException {
        this.header.writeTo(out);
        if (this.header.getOne()) {
            BigValue.writeLongValue(this.timestamp, out);
        }
        if (this.header.getTwo()) {
            LongCodec.writeInt(this.sizeX, out);
            LongCodec.writeInt(this.sizeY, out);
        }
        if (this.header.getFour()) {
            LongCodec.writeInt(this.extra.getValue(), out);
        }
        if (this.header.getEight()) {
            LongCodec.writeLong(this.startOffset, out);
            LongCodec.writeLong(this.endOffset, out);
        }
        writeEntries(out, charset);
    }

    protected void writeEntries(OutputStream out, String charset) throws IOException {
        boolean flagSet = ArchiveFile.flagSet;
        if (this.header.getSign()) {
            new LongCodec(this.entries.size()).write(out);
            Iterator iterator = this.entries.entrySet().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    ByteArrayCodec.writeString((String) entry.getKey(), charset, out);
                    ByteArrayCodec.writeBytes((byte[]) entry.getValue(), out);
                    if (!flagSet) {
                        continue;
                    }
                }
                break;
            }
        }
    }

    public void writeProperties(FileEntry2 fileEntry) {
        Assert.notNull(fileEntry);
        try {
            fileEntry.setSizeX(Integer.toString(this.sizeX));
            fileEntry.setSizeY(Integer.toString(this.sizeY));
        } catch (Exception e) {
        }
        try {
            fileEntry.setExtra(this.extra);
        } catch (Exception e2) {
        }
    }

    public String toString() {
        boolean flagSet = ArchiveFile.flagSet;
        StringBuffer resultOfOwnToStringImplementation = new StringBuffer();
        resultOfOwnToStringImplementation.append(strings[0]).append(this.timestamp);
        resultOfOwnToStringImplementation.append(strings[4]).append(this.sizeX);
        resultOfOwnToStringImplementation.append(strings[1]).append(this.sizeY);
        resultOfOwnToStringImplementation.append(strings[3]).append(this.startOffset);
        resultOfOwnToStringImplementation.append(strings[2]).append(this.endOffset);
        String result = resultOfOwnToStringImplementation.toString();
        if (AbstractEvent.dispatchDepth != 0) {
            ArchiveFile.flagSet = !flagSet;
        }
        return result;
    }

    private static char[] decodeChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 'c');
        }
        return data;
    }

    private static String decodeString(char[] data) {
        int limit = data.length;
        int k = 0;
        while (limit > k) {
            data[k] = (char) (data[k] ^ (k % 5 != 0 ? k % 5 != 1 ? k % 5 != 2 ? k % 5 != 3 ? 'c' : 'X' : 6 : 'j' : 55));
            k++;
        }
        return new String(data).intern();
    }
}
