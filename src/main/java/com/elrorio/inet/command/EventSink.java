package com.elrorio.inet.command;

import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.EventPayload;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.ServiceContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The command channel of a line protocol session (FTP): reads command lines and turns each into the
 * message of the first {@link MessageCodec} that reads it; writes replies.
 */
public class EventSink {

    private static final String CHARSET = "UTF-8";

    private final List codecs = new ArrayList();

    public synchronized void addCodec(MessageCodec codec) {
        codecs.add(codec);
    }

    public synchronized MessageCodec[] getCodecs() {
        return (MessageCodec[]) codecs.toArray(new MessageCodec[codecs.size()]);
    }

    /**
     * Reads the next command line. A line no codec reads gives a {@link NamedEvent2} (unknown command),
     * a line a codec fails on gives an {@link EventPayload} (bad parameters).
     *
     * @throws EOFException if the client closed the connection
     */
    public BaseRequest read(ConnectionContext context) throws IOException {
        ServiceContext serviceContext = (ServiceContext) context;
        byte[] line = readLine(context.getConnection().getInputStream());
        MessageCodec[] all = getCodecs();
        for (int i = 0; i < all.length; i++) {
            BaseRequest message;
            try {
                message = all[i].read(serviceContext, new ByteArrayInputStream(line));
            } catch (RuntimeException e) {
                return new EventPayload(serviceContext, new String(line, CHARSET));
            }
            if (message != null) {
                return message;
            }
        }
        StringTokenizer tokens = new StringTokenizer(new String(line, CHARSET));
        return new NamedEvent2(serviceContext, tokens.hasMoreTokens() ? tokens.nextToken() : "");
    }

    /**
     * Writes the reply: "code text", or for a text of several lines "code-line" for each but the last.
     */
    public void write(ErrorNotification reply) throws IOException {
        OutputStream out = reply.getContext().getConnection().getOutputStream();
        String text = reply.getMessage() == null ? "" : reply.getMessage();
        String[] lines = text.replace("\r\n", "\n").split("\n", -1);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            buffer.append(reply.getCode()).append(i < lines.length - 1 ? '-' : ' ').append(lines[i]).append("\r\n");
        }
        synchronized (this) {
            out.write(buffer.toString().getBytes(CHARSET));
            out.flush();
        }
    }

    private static byte[] readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.write(c);
        }
        if (c == -1 && line.size() == 0) {
            throw new EOFException();
        }
        byte[] bytes = line.toByteArray();
        if (bytes.length > 0 && bytes[bytes.length - 1] == '\r') {
            byte[] trimmed = new byte[bytes.length - 1];
            System.arraycopy(bytes, 0, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return bytes;
    }
}
