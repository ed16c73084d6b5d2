package com.elrorio.inet;

import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SCP times line: "T&lt;mtime&gt; 0 &lt;atime&gt; 0", times in seconds.
 */
public final class RangeCodec extends AbstractCodec2 {
    private static final byte TYPE_CODE = 'T';
    private static final String ENCODING = "US-ASCII";

    @Override
    public byte getTypeId() {
        return TYPE_CODE;
    }

    @Override
    public Class getMessageClass() {
        return RangeMessage.class;
    }

    @Override
    public ProtocolMarker read(InputStream stream) throws IOException {
        String[] tokens = StringTools.split(readLine(stream), SPACE, false);
        if (tokens.length < 3) {
            throw new IOException(String.valueOf(TYPE_CODE));
        }
        try {
            return new RangeMessage(Long.parseLong(tokens[0]) * 1000L, Long.parseLong(tokens[2]) * 1000L);
        } catch (NumberFormatException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void write(ProtocolMarker message, OutputStream stream) throws IOException {
        checkClass(message);
        RangeMessage times = (RangeMessage) message;
        StringBuffer line = new StringBuffer();
        line.append((char) TYPE_CODE);
        line.append(times.getModificationTime() / 1000L).append(SPACE).append(0).append(SPACE);
        line.append(times.getAccessTime() / 1000L).append(SPACE).append(0).append(NEWLINE);
        stream.write(line.toString().getBytes(ENCODING));
    }
}
