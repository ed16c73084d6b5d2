/*
 * Dispatches message payloads to registered PayloadCodec instances, finding each codec either by
 * its name or by any message class it declares. Writing puts the packet's data bytes and flag
 * first, then lets the codec matched to the packet's text write the rest. Reading takes the name
 * bytes and flag, decodes the name to find a codec, and otherwise wraps the remaining bytes in a
 * PayloadCommand. All registration state lives in one HashMap shared by these paths.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MessageRegistry implements MessageCodec2 {
    private static final String[] strings = { decode(encode("")), decode(encode("")) };

    /**
     * Mixed-key map: codec names and Class objects both map to codecs, so getMessageClasses has to
     * filter by key type.
     */
    private final Map handlers = new HashMap();

    public MessageRegistry() {
    }

    public MessageRegistry(PayloadCodec[] codecs) {
        this();
        for (int i = 0; i < codecs.length; i++) {
            register(codecs[i]);
        }
    }

    public void register(PayloadCodec codec) {
        // A later codec with the same name or class replaces the earlier mapping without any
        // check.
        handlers.put(codec.getName(), codec);

        Class[] classes = codec.getMessageClasses();
        for (int i = 0; i < classes.length; i++) {
            handlers.put(classes[i], codec);
        }
    }

    public void unregister(PayloadCodec codec) {
        // Keys are removed whichever codec they now point to. If another codec has since taken
        // over this name or class, that other mapping is removed as well.
        handlers.remove(codec.getName());

        Class[] classes = codec.getMessageClasses();
        for (int i = 0; i < classes.length; i++) {
            handlers.remove(classes[i]);
        }
    }

    public int getTypeId() {
        return 80;
    }

    public Class[] getMessageClasses() {
        Collection classes = handlers.keySet();
        List result = new ArrayList();
        for (Iterator iterator = classes.iterator(); iterator.hasNext(); ) {
            Object c = iterator.next();
            // Name keys are skipped and only Class keys are returned, so a codec that declares two
            // classes contributes two entries.
            if (c instanceof Class) {
                result.add(c);
            }
        }
        return (Class[]) result.toArray(new Class[result.size()]);
    }

    public void writeMessage(CountedMessage message, OutputStream destination) throws IOException {
        // A message that is not a FlaggedDataPacket fails here with ClassCastException before
        // anything is written.
        FlaggedDataPacket payload = (FlaggedDataPacket) message;

        ByteArrayCodec.writeBytes(payload.getData(), destination);
        BooleanValue.writeFlag(payload.getFlag(), destination);
        // The codec lookup happens after the header is written, so a missing codec throws
        // IOException with those bytes already on the stream.
        PayloadCodec codec = (PayloadCodec) handlers.get(payload.getText());
        if (codec != null) {
            codec.write(message, destination);
        } else {
            throw new IOException(strings[1]);
        }
    }

    public CountedMessage readMessage(ServiceContext context, InputStream source) throws IOException {
        byte[] name = ByteArrayCodec.readBytes(source);
        boolean flag = BooleanValue.readFlag(source);

        // The name bytes are decoded to a string using strings[0] before the lookup, and the codec
        // also receives the raw bytes.
        PayloadCodec codec = (PayloadCodec) handlers.get(StringTools.decode(name, strings[0]));
        if (codec != null) {
            return codec.read(context, name, flag, source);
        }
        // Unknown names fall back to a generic PayloadCommand holding as many bytes as
        // source.available() reports at this point.
        byte[] payload = new byte[source.available()];
        IOTools.read(payload, source);

        return new PayloadCommand(context, name, flag, payload);
    }

    private static char[] encode(String string) {
        char[] chars = string.toCharArray();

        // single-character strings get an extra XOR pass
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'S');
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, bound = chars.length; i < bound; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x63;
                    break;
                case 1:
                    mask = 0x78;
                    break;
                case 2:
                    mask = 0x40;
                    break;
                case 3:
                    mask = 0x07;
                    break;
                default:
                    mask = 0x53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
