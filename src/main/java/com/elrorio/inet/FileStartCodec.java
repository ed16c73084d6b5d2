package com.elrorio.inet;

import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SCP file line: "C&lt;mode&gt; &lt;length&gt; &lt;name&gt;"; files are sent with mode 0644.
 */
public final class FileStartCodec extends AbstractCodec2 {
    private static final byte TYPE_CODE = 'C';
    private static final String FILE_MODE = "0644";
    private static final String ENCODING = "UTF-8";

    @Override
    public byte getTypeId() {
        return TYPE_CODE;
    }

    @Override
    public Class getMessageClass() {
        return FileStartMessage.class;
    }

    @Override
    public ProtocolMarker read(InputStream stream) throws IOException {
        String line = readLine(stream);
        String[] tokens = StringTools.split(line, SPACE, false);
        if (tokens.length < 3) {
            throw new IOException(line);
        }
        int nameStart = line.indexOf(SPACE, line.indexOf(SPACE) + 1) + 1;
        try {
            return new FileStartMessage(line.substring(nameStart), Long.parseLong(tokens[1]));
        } catch (NumberFormatException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void write(ProtocolMarker message, OutputStream stream) throws IOException {
        checkClass(message);
        FileStartMessage file = (FileStartMessage) message;
        StringBuffer line = new StringBuffer();
        line.append((char) TYPE_CODE).append(FILE_MODE).append(SPACE);
        line.append(file.getLength()).append(SPACE).append(file.getFileName()).append(NEWLINE);
        stream.write(line.toString().getBytes(ENCODING));
    }
}
