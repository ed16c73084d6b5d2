package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes channel requests: recipient channel, request type, want reply flag and the request specific
 * part, which the codec registered for the request type handles. Requests of other types are read as
 * <code>BinaryDataEvent</code>.
 */
public final class PacketSerializer implements MessageCodec2 {

    private final Map handlers = new HashMap();

    public PacketSerializer(PacketFieldCodec[] codecs) {
        for (int i = 0; i < codecs.length; i++) {
            handlers.put(codecs[i].getName(), codecs[i]);
            Class[] classes = codecs[i].getMessageClasses();
            for (int j = 0; j < classes.length; j++) {
                handlers.put(classes[j], codecs[i]);
            }
        }
    }

    public int getTypeId() {
        return 98;
    }

    public Class[] getMessageClasses() {
        Map.Entry[] entries = (Map.Entry[]) handlers.entrySet().toArray(new Map.Entry[0]);
        List result = new ArrayList();
        result.add(BinaryDataEvent.class);
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].getKey() instanceof Class) {
                result.add(entries[i].getKey());
            }
        }
        return (Class[]) result.toArray(new Class[result.size()]);
    }

    public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
        if (message instanceof BinaryDataEvent) {
            BinaryDataEvent event = (BinaryDataEvent) message;
            LongCodec.write(event.getSequence(), out);
            ByteArrayCodec.writeBytes(event.getData(), out);
            BooleanValue.writeFlag(event.isCompressed(), out);
            out.write(event.getData2());
            return;
        }
        PacketFieldCodec codec = (PacketFieldCodec) handlers.get(message.getClass());
        FileListing request = (FileListing) message;
        LongCodec.write(request.getChannelId(), out);
        ByteArrayCodec.writeBytes(codec.getName().getBytes(StandardCharsets.UTF_8), out);
        BooleanValue.writeFlag(request.isReplyRequired(), out);
        codec.write(message, out);
    }

    public CountedMessage readMessage(ServiceContext context, InputStream in) throws IOException {
        long channelId = LongCodec.read(in);
        byte[] name = ByteArrayCodec.readBytes(in);
        boolean replyRequired = BooleanValue.readFlag(in);

        PacketFieldCodec codec = (PacketFieldCodec) handlers.get(new String(name, StandardCharsets.UTF_8));
        if (codec != null) {
            return codec.read(context, channelId, replyRequired, in);
        }
        byte[] payload = new byte[in.available()];
        IOTools.read(payload, in);
        return new BinaryDataEvent(context, channelId, name, replyRequired, payload);
    }
}
