package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serialized state holding a key and file attributes.
 *
 * @see PathEntry
 */

public class SerializedState extends PathEntry {

    /**
     * Reads path entry from stream.
     *
     * @param stream
     *              the stream to read from.
     * @param encoding
     *              the encoding for the entries strings.
     *
     * @return read instance of serialized state.
     *
     * @throws IOException
     *              is thrown in case of some i/o error.
     */

    public static BaseResponse readFrom(InputStream stream, String encoding) throws IOException {

        long ts = LongCodec.readTimestamp(stream);

        String key = ByteArrayCodec.readString(stream, encoding);
        FileAttributes attributes = (FileAttributes) FileAttributes.readFrom(stream, encoding);

        BaseResponse entry = new SerializedState(key, attributes);
        entry.setRequestId(ts);

        return entry;
    }

    public SerializedState(String key, FileAttributes amap) {
        super(key, amap);
    }
}
