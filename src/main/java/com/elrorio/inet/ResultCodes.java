package com.elrorio.inet;

import com.elrorio.inet.listing.FileType;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Helper class mapping file types to their numeric codes and back.
 *
 * @see FileType
 */

public class ResultCodes {

    protected static final int CODE_1 = 1;
    protected static final int CODE_2 = 2;
    protected static final int CODE_3 = 3;
    protected static final int CODE_4 = 4;
    protected static final int CODE_5 = 5;

    protected static Map codesByType = new HashMap();

    static {
        codesByType.put(FileType.REGULAR, new Integer(CODE_1));
        codesByType.put(FileType.DIRECTORY, new Integer(CODE_2));
        codesByType.put(FileType.SYMLINK, new Integer(CODE_3));
        codesByType.put(FileType.SOCKET, new Integer(CODE_4));
        codesByType.put(FileType.BLOCK_DEVICE, new Integer(CODE_4));
        codesByType.put(FileType.CHAR_DEVICE, new Integer(CODE_4));
        codesByType.put(FileType.PIPE, new Integer(CODE_4));
        codesByType.put(FileType.UNKNOWN, new Integer(CODE_5));
    }

    /**
     * Reads file type from the stream.
     *
     * @param stream
     *              the stream to read file type from.
     * @param encoding
     *              the encoding of entries; not used.
     *
     * @return file type read from stream.
     *
     * @throws IOException
     *              is thrown in case of some i/o error.
     *
     * @see FileType
     */

    public static FileType read(InputStream stream, String encoding) throws IOException {
        int code = UnsignedByte.readUnsignedByte(stream);
        return fromCode(code);
	}

    /**
     * Writes file type to the specified output stream.
     *
     * @param type
     *              file type to write.
     * @param stream
     *              output stream to write file type to.
     *
     * @throws IOException
     *              is thrown in case of some i/o error.
     *
     * @see FileType
     */

    public static void write(FileType type, OutputStream stream) throws IOException {

        Assert.notNull(type);
		Assert.notNull(stream);

		int code = ((Integer) codesByType.get(type)).intValue();
		UnsignedByte.writeUnsignedByte(code, stream);
	}

    /**
     * Returns {@link FileType} by the code associated with it.
     *
     * @param code
     *             code to look up.
     *
     * @return file type associated with a given code, or {@link FileType#UNKNOWN} if none.
     *
     * @see FileType
     */

    protected static FileType fromCode(int code) {

        boolean cancelled = FileAttributes.cancelled;
        Set entries = codesByType.entrySet();

        Iterator iterator = entries.iterator();

       	while (iterator.hasNext()) {
            Map.Entry entry1 = (Map.Entry) iterator.next();
            Integer code1 = (Integer) entry1.getValue();

            if (code1.intValue() == code) {
			    return (FileType) entry1.getKey();
            }

            if (cancelled) {
                break;
            }
        }

        return FileType.UNKNOWN;
    }
}
