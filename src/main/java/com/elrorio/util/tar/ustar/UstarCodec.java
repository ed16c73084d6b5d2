/*
 * Encodes and decodes tar archive entries in the ustar header layout: one 512-byte header block
 * per entry, followed by the content of file entries. Writing goes through write, which stores the
 * target stream in a field and lets the entry dispatch to the matching handle method; each handle
 * builds a Header, writes it with its checksum and, for files, copies the content. Reading runs
 * the other way: readHeader parses a block with the same field codecs in the same order,
 * verifyChecksum re-encodes the parsed header to check its checksum, and entryForHeader turns it
 * into a DirectoryEntry or FileEntry. Paths too long for the name field are split between the name
 * and prefix fields and joined again on read.
 */
package com.elrorio.util.tar.ustar;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.serialization.DataWriter;
import com.elrorio.util.serialization.NullOutputStream;
import com.elrorio.util.tar.BlockInputStream;
import com.elrorio.util.tar.BlockOutputStream;
import com.elrorio.util.tar.Checksum;
import com.elrorio.util.tar.DirectoryEntry;
import com.elrorio.util.tar.Entry;
import com.elrorio.util.tar.FileEntry;
import com.elrorio.util.tar.codec.ChecksumCodec;
import com.elrorio.util.tar.codec.NumberCodec;
import com.elrorio.util.tar.codec.PathCodec;
import com.elrorio.util.tar.codec.SizeTimeCodec;
import com.elrorio.util.tar.codec.StringCodec;
import com.elrorio.util.tar.codec.TypeCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CheckedOutputStream;

/**
 * Acts both as the codec and as the visitor its own entries call back, so one instance serves
 * reading and writing.
 */
public class UstarCodec implements DataCodec<Entry>, FileEntry.Handler, DirectoryEntry.Handler {

    /**
     * Header blocks and file content are handled in units of this many bytes.
     */
    private static final int BLOCK_SIZE = 512;

    private static final String MAGIC;
    private static final String VERSION;
    private static final int NAME_LENGTH = 100; // name field is limited to 100 characters
    private static final int PREFIX_LENGTH = 155; // complete name includes prefix, limited to 255 characters
    /**
     * 100 + 155 = 255; assertPathSupported rejects any path longer than this before it is split.
     */
    private static final int MAX_PATH_LENGTH = NAME_LENGTH + PREFIX_LENGTH;
    private static final char FILE_TYPE = '0'; // values include [0-6]
    private static final char OLD_FILE_TYPE = '\0';
    private static final char HARD_LINK_TYPE = '1';
    private static final char SYMBOLIC_LINK_TYPE = '2';
    private static final char CHARACTER_SPECIAL_TYPE = '3';
    private static final char BLOCK_SPECIAL_TYPE = '4';
    private static final char DIRECTORY_TYPE = '5';
    private static final char FIFO_TYPE = '6';
    /**
     * Entries hold modification times in milliseconds while headers hold seconds; writing divides
     * by this and reading multiplies.
     */
    private static final long TIME_FACTOR = 1000; // seconds->ms

    /**
     * One codec per header field, listed in the order the fields sit in the block; writeHeader and
     * readHeader both follow this order.
     */
    private final DataCodec<String> nameCodec;
    private final DataCodec<Number> modeCodec;
    private final DataCodec<Number> userIdCodec;
    private final DataCodec<Number> groupIdCodec;
    private final DataCodec<Number> sizeCodec;
    private final DataCodec<Number> modificationTimeCodec;
    private final DataCodec<Number> checksumCodec;
    private final DataCodec<Character> typeCodec;
    private final DataCodec<String> linkNameCodec;
    private final DataCodec<String> magicCodec;
    private final DataCodec<String> versionCodec;
    private final DataCodec<String> userNameCodec;
    private final DataCodec<String> groupNameCodec;
    private final DataCodec<Number> deviceMajorCodec;
    private final DataCodec<Number> deviceMinorCodec;
    private final DataCodec<String> prefixCodec;
    /**
     * Added to the checksum computed without the checksum field, so the result matches a sum taken
     * with that field present.
     */
    private final long blankChecksum;
    private final Logger logger;
    /**
     * Target stream of the write call in progress; the handle methods write to it, so it is only
     * meaningful during write.
     */
    private OutputStream out;

    /**
     * strings[0] is passed to the magic, version, user name and group name codecs, strings[1]
     * names the logger, strings[2] and strings[4] format exception messages, and the rest prefix
     * log lines.
     */
    private static final String[] strings;

    static {
        // Fills MAGIC, VERSION and the strings table once, when the class loads, before any
        // constructor can use them.
        String[] decoded = new String[9];
        MAGIC = decryptString(toXorChars(""));
        VERSION = decryptString(toXorChars(""));
        decoded[0] = decryptString(toXorChars(""));
        decoded[1] = decryptString(toXorChars(""));
        decoded[2] = decryptString(toXorChars(""));
        decoded[3] = decryptString(toXorChars(""));
        decoded[4] = decryptString(toXorChars(""));
        decoded[5] = decryptString(toXorChars(""));
        decoded[6] = decryptString(toXorChars(""));
        decoded[7] = decryptString(toXorChars(""));
        decoded[8] = decryptString(toXorChars(""));
        strings = decoded;
    }

    public UstarCodec(DataCodec<String> nameCodec, DataCodec<Number> modeCodec, DataCodec<Number> userIdCodec, DataCodec<Number> groupIdCodec, DataCodec<Number> sizeCodec, DataCodec<Number> modificationTimeCodec, DataCodec<Number> checksumCodec, DataCodec<Character> typeCodec, DataCodec<String> linkNameCodec, DataCodec<String> magicCodec, DataCodec<String> versionCodec, DataCodec<String> userNameCodec, DataCodec<String> groupNameCodec, DataCodec<Number> deviceMajorCodec, DataCodec<Number> deviceMinorCodec, DataCodec<String> prefixCodec, long blankChecksum) {
        // Each codec is null-checked before it is stored, so a bad argument fails at construction
        // rather than in the middle of a header.
        Assert.notNull(nameCodec);
        this.nameCodec = nameCodec;
        Assert.notNull(modeCodec);
        this.modeCodec = modeCodec;
        Assert.notNull(userIdCodec);
        this.userIdCodec = userIdCodec;
        Assert.notNull(groupIdCodec);
        this.groupIdCodec = groupIdCodec;
        Assert.notNull(sizeCodec);
        this.sizeCodec = sizeCodec;
        Assert.notNull(modificationTimeCodec);
        this.modificationTimeCodec = modificationTimeCodec;
        Assert.notNull(checksumCodec);
        this.checksumCodec = checksumCodec;
        Assert.notNull(typeCodec);
        this.typeCodec = typeCodec;
        Assert.notNull(linkNameCodec);
        this.linkNameCodec = linkNameCodec;
        Assert.notNull(magicCodec);
        this.magicCodec = magicCodec;
        Assert.notNull(versionCodec);
        this.versionCodec = versionCodec;
        Assert.notNull(userNameCodec);
        this.userNameCodec = userNameCodec;
        Assert.notNull(groupNameCodec);
        this.groupNameCodec = groupNameCodec;
        Assert.notNull(deviceMajorCodec);
        this.deviceMajorCodec = deviceMajorCodec;
        Assert.notNull(deviceMinorCodec);
        this.deviceMinorCodec = deviceMinorCodec;
        Assert.notNull(prefixCodec);
        this.prefixCodec = prefixCodec;
        this.blankChecksum = blankChecksum;
        // The logger is named by strings[1], so every instance logs to the same logger.
        logger = Logger.getLogger(strings[1]);
    }

    public UstarCodec(String baseDirectory) {
        // The name, link name and prefix codecs all resolve paths against the same baseDirectory;
        // the widths set each field's size in the block, for example 12 for size and time and 155
        // for the prefix.
        this(new PathCodec(NAME_LENGTH, baseDirectory), new NumberCodec(8), new NumberCodec(8), new NumberCodec(8), new SizeTimeCodec(12), new SizeTimeCodec(12), new ChecksumCodec(8), new TypeCodec(), new PathCodec(NAME_LENGTH, baseDirectory), new StringCodec(6, strings[0]), new VersionCodec(2, strings[0]), new StringCodec(32, strings[0]), new StringCodec(32, strings[0]), new NumberCodec(8), new NumberCodec(8), new PathCodec(PREFIX_LENGTH, baseDirectory), 256L);
    }

    /**
     * Synchronized because the target stream lives in the shared field out; without the lock, two
     * concurrent writes would send headers to each other's streams.
     */
    public synchronized DataWriter<Entry> write(Entry entry, OutputStream out) throws IOException {
        try {
            this.out = out;
            // Double dispatch: the entry calls back handle(FileEntry) or handle(DirectoryEntry),
            // which write to out.
            entry.accept(this);
            this.out = null;
            return this;
        } catch (Exception e) {
            // Any failure, including a VisitorException from a handler, reaches the caller as an
            // IOException.
            throw IOTools.ioException(e);
        }
    }

    /**
     * Reads exactly one entry. At the end of the archive readHeader throws EOFException, which is
     * how a caller's loop learns to stop.
     */
    public Entry read(InputStream in) throws IOException {
        Header header = readHeader(in);
        logReadHeader(header);
        verifyChecksum(header);
        return entryForHeader(header, in);
    }

    public void handle(FileEntry entry) throws Visitable$VisitorException {
        // Only the content goes through this 512-byte block stream; the header is written straight
        // to out because writeHeader already emits a whole block.
        BlockOutputStream blockOut = new BlockOutputStream(out, false, BLOCK_SIZE);
        try {
            Header header = createHeader(entry);
            logWriteHeader(header);
            writeHeader(header, out, true);
            IOTools.copy(entry.getInputStream(), blockOut);
        } catch (Exception e) {
            throw new Visitable$VisitorException(e);
        } finally {
            entry.closeInputStream();
            IOTools.close(blockOut);
        }
    }

    public void handle(DirectoryEntry entry) throws Visitable$VisitorException {
        try {
            Header header = createHeader(entry);
            logWriteHeader(header);
            // Directories carry no content, so the header block is all that is written.
            writeHeader(header, out, true);
        } catch (Exception e) {
            throw new Visitable$VisitorException(e);
        }
    }

    public Header createHeader(FileEntry entry) throws Exception {
        Pair<String, String> split = splitPath(adjustFilePath(entry.getPath()));
        // The checksum is passed as 0 because writeHeader computes the real one; the time is
        // truncated, so 1500 ms becomes 1 s. Link name and device numbers are left empty or zero.
        return new Header(split.getFirst(), entry.getMode(), entry.getUserId(), entry.getGroupId(), entry.getSize(), entry.getModificationTime() / TIME_FACTOR, 0L, FILE_TYPE, "", MAGIC, VERSION, entry.getUserName(), entry.getGroupName(), 0, 0, split.getSecond());
    }

    public Header createHeader(DirectoryEntry entry) throws Exception {
        Pair<String, String> split = splitPath(adjustDirectoryPath(entry.getPath()));
        // Same as the file header, but the size is fixed at 0 and the type is DIRECTORY_TYPE.
        return new Header(split.getFirst(), entry.getMode(), entry.getUserId(), entry.getGroupId(), 0L, entry.getModificationTime() / TIME_FACTOR, 0L, DIRECTORY_TYPE, "", MAGIC, VERSION, entry.getUserName(), entry.getGroupName(), 0, 0, split.getSecond());
    }

    /**
     * With writeChecksum false the checksum field is left out altogether; computeChecksum uses
     * this to sum every other field.
     */
    public void writeHeader(Header header, OutputStream out, boolean writeChecksum) throws IOException {
        ByteArrayOutputStream headerBytes = new ByteArrayOutputStream(BLOCK_SIZE);
        BlockOutputStream headerOut = new BlockOutputStream(headerBytes, false, BLOCK_SIZE);
        nameCodec.write(header.getName(), headerOut);
        modeCodec.write(header.getMode(), headerOut);
        userIdCodec.write(header.getUserId(), headerOut);
        groupIdCodec.write(header.getGroupId(), headerOut);
        sizeCodec.write(header.getSize(), headerOut);
        modificationTimeCodec.write(header.getModificationTime(), headerOut);
        if (writeChecksum) {
            checksumCodec.write(computeChecksum(header), headerOut);
        }
        typeCodec.write(header.getType(), headerOut);
        linkNameCodec.write(header.getLinkName(), headerOut);
        magicCodec.write(header.getMagic(), headerOut);
        versionCodec.write(header.getVersion(), headerOut);
        userNameCodec.write(header.getUserName(), headerOut);
        groupNameCodec.write(header.getGroupName(), headerOut);
        deviceMajorCodec.write(header.getDeviceMajorNumber(), headerOut);
        deviceMinorCodec.write(header.getDeviceMinorNumber(), headerOut);
        prefixCodec.write(header.getPrefix(), headerOut);
        // The block stream is closed before the buffer is read, so everything written through it
        // has reached headerBytes.
        IOTools.close(headerOut);
        byte[] headerBlock = headerBytes.toByteArray();
        // Only the real write logs the raw block; the checksum pass, which also calls this method,
        // stays quiet.
        if (writeChecksum) {
            logWriteHeaderBlock(headerBlock);
        }
        out.write(headerBlock);
    }

    public long computeChecksum(Header header) throws IOException {
        // The header is re-encoded into a discarding stream purely to feed its bytes through
        // Checksum, so no second buffer is needed.
        CheckedOutputStream cos = new CheckedOutputStream(new NullOutputStream(), new Checksum());
        writeHeader(header, cos, false);
        // In ustar the checksum is taken with the checksum field counted as blanks; blankChecksum
        // stands in for that field, which the pass without it leaves out.
        return cos.getChecksum().getValue() + blankChecksum;
    }

    public Header readHeader(InputStream in) throws IOException {
        byte[] headerBlock = new byte[BLOCK_SIZE];
        // Always consumes one full block from in, whether or not it turns out to hold an entry.
        IOTools.read(headerBlock, in);
        logReadHeaderBlock(headerBlock);
        ByteArrayInputStream headerBytes = new ByteArrayInputStream(headerBlock);
        String name = nameCodec.read(headerBytes);
        // An empty name marks the end of the archive rather than an entry.
        if (name.length() == 0) {
            logAssumingEOF();
            // consume the second empty block that ends the archive
            IOTools.read(headerBlock, in);
            throw new EOFException();
        }
        int mode = modeCodec.read(headerBytes).intValue();
        int userId = userIdCodec.read(headerBytes).intValue();
        int groupId = groupIdCodec.read(headerBytes).intValue();
        long size = sizeCodec.read(headerBytes).longValue();
        long modificationTime = modificationTimeCodec.read(headerBytes).longValue();
        // The stored checksum is read like any other field; the rest of the fields are read after
        // it, in the same order writeHeader wrote them.
        long checksum = checksumCodec.read(headerBytes).longValue();
        Character type = typeCodec.read(headerBytes);
        String linkName = linkNameCodec.read(headerBytes);
        String magic = magicCodec.read(headerBytes);
        String version = versionCodec.read(headerBytes);
        String userName = userNameCodec.read(headerBytes);
        String groupName = groupNameCodec.read(headerBytes);
        int deviceMajorNumber = deviceMajorCodec.read(headerBytes).intValue();
        int deviceMinorNumber = deviceMinorCodec.read(headerBytes).intValue();
        String prefix = prefixCodec.read(headerBytes);
        Header header = new Header(name, mode, userId, groupId, size, modificationTime, checksum, type, linkName, magic, version, userName, groupName, deviceMajorNumber, deviceMinorNumber, prefix);
        return header;
    }

    public void verifyChecksum(Header header) throws IOException {
        // The checksum is computed from the parsed Header, not from the raw bytes, so it only
        // matches if re-encoding the fields gives the same bytes that were read.
        long computedChecksum = computeChecksum(header);
        if (computedChecksum != header.getChecksum()) {
            // The message is formatted with the computed checksum first and the stored one second.
            throw new IOException(String.format(strings[2], computedChecksum, header.getChecksum()));
        }
    }

    public Entry entryForHeader(Header header, InputStream in) {
        // a directory if the type is DIRECTORY_TYPE, or if the path ends with
        // the directory suffix and the type is OLD_FILE_TYPE or FIFO_TYPE
        char type = header.getType();
        // The prefix and name are joined first, so a split path is whole again before the type is
        // tested.
        String path = combinePath(header);
        if (type == DIRECTORY_TYPE || path.endsWith("") && (type == OLD_FILE_TYPE || type == FIFO_TYPE)) {
            return createDirectoryEntry(header, path);
        }
        // All other types, link and special types included, become file entries.
        return createFileEntry(header, in, path);
    }

    public Entry createDirectoryEntry(Header header, String path) {
        // Seconds from the header become milliseconds, for example 1 becomes 1000.
        return new DirectoryEntry(path, header.getMode(), header.getUserId(), header.getUserName(), header.getGroupId(), header.getGroupName(), header.getModificationTime() * TIME_FACTOR);
    }

    public Entry createFileEntry(Header header, InputStream in, String path) {
        // The content stream is bounded by the header's size and wraps the same in that the next
        // read call uses.
        return new FileEntry(path, header.getMode(), header.getUserId(), header.getUserName(), header.getGroupId(), header.getGroupName(), header.getModificationTime() * TIME_FACTOR, header.getSize(), new BlockInputStream(in, header.getSize(), false, BLOCK_SIZE));
    }

    public Pair<String, String> splitPath(String path) throws Exception {
        assertPathSupported(path);
        // A path shorter than 100 goes entirely into the name; otherwise the name takes the last
        // 100 chars and the prefix the rest. For a 130-char path the prefix gets chars 0 to 29 and
        // the name chars 30 to 129; a path of exactly 100 takes the second branch with an empty
        // prefix.
        return path.length() < NAME_LENGTH ? Pair.pair(path, "") : Pair.pair(path.substring(path.length() - NAME_LENGTH), path.substring(0, path.length() - NAME_LENGTH));
    }

    public String combinePath(Header header) {
        // Plain concatenation in the order prefix then name, which reverses splitPath.
        return header.getPrefix() + header.getName();
    }

    public String adjustDirectoryPath(String path) {
        // Backslashes become forward slashes, so header paths always use '/'.
        String dir = path.replace('\\', '/');
        return dir.endsWith("") ? dir : dir + '/';
    }

    public String adjustFilePath(String path) {
        // Backslashes become forward slashes, as for directories.
        String adjustedPath = path.replace('\\', '/');
        return adjustedPath.endsWith("") ? adjustedPath.substring(0, adjustedPath.length() - 1) : adjustedPath;
    }

    protected void assertPathSupported(String path) throws Exception {
        // 255 chars still passes; a path of 256 or more is rejected.
        if (path.length() <= MAX_PATH_LENGTH) {
            return;
        }
        throw new Exception(String.format(strings[4], MAX_PATH_LENGTH));
    }

    protected void logWriteHeader(Header header) {
        // The level is checked first, so the header's string form is only built when FINE is
        // enabled.
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[3] + header);
    }

    protected void logWriteHeaderBlock(byte[] headerBlock) {
        // Raw blocks are logged at FINER, a finer level than decoded headers, since
        // Arrays.toString of 512 bytes is large.
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, strings[5] + Arrays.toString(headerBlock));
    }

    protected void logReadHeaderBlock(byte[] headerBlock) {
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, strings[7] + Arrays.toString(headerBlock));
    }

    protected void logReadHeader(Header header) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[6] + header);
    }

    protected void logAssumingEOF() {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[8]);
    }

    private static char[] toXorChars(String s) {
        // A single-char input has its char xored with '4' before decryptString is applied; longer
        // inputs pass through unchanged.
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= '4';
        }
        return c;
    }

    // xors each char with a key that cycles every five positions
    private static String decryptString(char[] value) {
        for (int i = 0, len = value.length; i < len; ++i) {
            int key;
            // i % 5 selects the key, so position 5 reuses the key of position 0.
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 52;
                    break;
            }
            value[i] ^= key;
        }

        // The result is interned, so equal decoded strings share one instance.
        return new String(value).intern();
    }
}
