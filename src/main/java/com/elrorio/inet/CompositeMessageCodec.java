package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes messages whose last part depends on a name in the message:
 * channel open messages (serializers): channel type, sender channel, initial window size, maximum packet size
 * and the type specific part, which the serializer registered for the channel type handles; channel opens of
 * other types are read as <code>ChannelOpenMessage</code>;
 * user authentication requests (parts): user, service, method and the method specific part, which the part
 * registered for the method handles (the part without a name handles the other methods).
 */
public final class CompositeMessageCodec implements MessageCodec2 {

    private final Map handlers = new HashMap();
    private final boolean authentication;

    public CompositeMessageCodec(MessageCodecPart[] parts) {
        authentication = true;
        for (int i = 0; i < parts.length; i++) {
            handlers.put(parts[i].getName(), parts[i]);
            Class[] classes = parts[i].getMessageClasses();
            for (int j = 0; j < classes.length; j++) {
                handlers.put(classes[j], parts[i]);
            }
        }
    }

    public CompositeMessageCodec(MessageSerializer[] serializers) {
        authentication = false;
        for (int i = 0; i < serializers.length; i++) {
            handlers.put(serializers[i].getName(), serializers[i]);
            Class[] classes = serializers[i].getSupportedClasses();
            for (int j = 0; j < classes.length; j++) {
                handlers.put(classes[j], serializers[i]);
            }
        }
    }

    public int getTypeId() {
        return authentication ? 50 : 90;
    }

    public Class[] getMessageClasses() {
        List result = new ArrayList();
        if (!authentication) {
            result.add(ChannelOpenMessage.class);
        }
        for (Iterator iterator = handlers.keySet().iterator(); iterator.hasNext(); ) {
            Object key = iterator.next();
            if (key instanceof Class) {
                result.add(key);
            }
        }
        return (Class[]) result.toArray(new Class[result.size()]);
    }

    public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
        if (authentication) {
            AbstractArgsCommand request = (AbstractArgsCommand) message;
            ByteArrayCodec.writeBytes(request.getFirstBytes(), out);
            ByteArrayCodec.writeBytes(request.getSecondBytes(), out);
            ByteArrayCodec.writeBytes(request.getThirdBytes(), out);
            ((MessageCodecPart) handlers.get(message.getClass())).write(message, out);
            return;
        }
        if (message instanceof ChannelOpenMessage) {
            ChannelOpenMessage open = (ChannelOpenMessage) message;
            ByteArrayCodec.writeBytes(open.getFirstBytes(), out);
            LongCodec.write(open.getId(), out);
            LongCodec.write(open.getWindowSize(), out);
            LongCodec.write(open.getMaxPacketSize(), out);
            out.write(open.getSecondBytes());
            return;
        }
        MessageSerializer serializer = (MessageSerializer) handlers.get(message.getClass());
        AbstractRangeCommand open = (AbstractRangeCommand) message;
        ByteArrayCodec.writeBytes(serializer.getName().getBytes(StandardCharsets.UTF_8), out);
        LongCodec.write(open.getIndex(), out);
        LongCodec.write(open.getOffset(), out);
        LongCodec.write(open.getLength(), out);
        serializer.write(message, out);
    }

    public CountedMessage readMessage(ServiceContext context, InputStream in) throws IOException {
        if (authentication) {
            byte[] user = ByteArrayCodec.readBytes(in);
            byte[] service = ByteArrayCodec.readBytes(in);
            byte[] method = ByteArrayCodec.readBytes(in);
            MessageCodecPart part = (MessageCodecPart) handlers.get(new String(method, StandardCharsets.UTF_8));
            if (part == null) {
                part = (MessageCodecPart) handlers.get(null);
            }
            return part.read(context, user, service, method, in);
        }
        byte[] type = ByteArrayCodec.readBytes(in);
        long sender = LongCodec.read(in);
        long windowSize = LongCodec.read(in);
        long maxPacketSize = LongCodec.read(in);

        MessageSerializer serializer = (MessageSerializer) handlers.get(new String(type, StandardCharsets.UTF_8));
        if (serializer != null) {
            return serializer.read(context, sender, windowSize, maxPacketSize, in);
        }
        byte[] data = new byte[in.available()];
        IOTools.read(data, in);
        return new ChannelOpenMessage(context, type, sender, windowSize, maxPacketSize, data);
    }
}
