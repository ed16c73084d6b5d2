/*
 * Frames manager messages over a connection's streams. A frame is a length written into a reserved
 * 4-byte header, then the type code and id encoded with LongCodec, then the assembler's body
 * bytes. The length counts everything after the header. Writing finds the assembler by message
 * class and reading finds it by Integer type code, both as attributes of the ConnectionContext; an
 * unmatched incoming type yields a ManagerMsgUnknown. Both buffers are reused across calls and
 * each is guarded by its own lock, so one read and one write may run at once.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.LongCodec;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageChannel {

    private static final int HEADER_SIZE = 4;
    private static final int DEFAULT_BUFFER_SIZE = 256;
    /**
     * 2^30 = 1073741824 bytes; incoming lengths that are larger or negative are rejected.
     */
    private static final int MAX_PACKET_LENGTH = 1024 * 1024 * 1024;

    private final Buffer incomingBuffer = new Buffer(DEFAULT_BUFFER_SIZE);
    private final Buffer outgoingBuffer = new Buffer(DEFAULT_BUFFER_SIZE);
    private final BufferInputStream incomingBufferIn = new BufferInputStream(incomingBuffer);
    private final BufferOutputStream outgoingBufferOut = new BufferOutputStream(outgoingBuffer);
    private static final String[] errors = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public void writeMessage(ManagerMsg message) throws IOException {
        synchronized (outgoingBuffer) {
            ManagerMsgAssembler assembler =
                    (ManagerMsgAssembler)message.getContext().getAttribute(message.getClass());
            if (assembler == null) {
                // No assembler is registered under this message's class in the context.
                throw new IOException(errors[0] + message.getClass());
            }
            // Reserve the header bytes and start writing the type right after them, so the length
            // can be filled in once the body size is known.
            outgoingBuffer.reset();
            outgoingBuffer.setLength(HEADER_SIZE);
            outgoingBufferOut.setIndex(HEADER_SIZE);
            LongCodec.writeLong((long) assembler.getMessageType(), outgoingBufferOut);
            LongCodec.writeLong(message.getId(), outgoingBufferOut);
            assembler.store(message, outgoingBufferOut);
            // Rewind the stream to the start of the buffer, so the reserved header is overwritten
            // with the combined length of type, id and body.
            outgoingBufferOut.reset();
            LongCodec.writeLong((long) (outgoingBuffer.getLength() - HEADER_SIZE), outgoingBufferOut);
            OutputStream out = message.getContext().getConnection().getOutputStream();
            out.write(outgoingBuffer.getBuffer(), 0, outgoingBuffer.getLength());
            out.flush();
        }
    }

    public ManagerMsg readMessage(ConnectionContext context) throws IOException {
        synchronized (incomingBuffer) {
            InputStream in = context.getConnection().getInputStream();
            // The length prefix is read straight from the connection stream, not from the buffer.
            int encodedLength = (int)LongCodec.readLong(in);
            if (encodedLength < 0 || encodedLength > MAX_PACKET_LENGTH) {
                throw new IOException(errors[1] + encodedLength);
            }
            incomingBuffer.reset();
            IOTools.read(incomingBuffer, encodedLength, in);
            incomingBufferIn.reset();
            int type = (int)LongCodec.readLong(incomingBufferIn);
            long id = LongCodec.readLong(incomingBufferIn);
            ManagerMsgAssembler assembler = (ManagerMsgAssembler)context.getAttribute(new Integer(type));
            ManagerMsg message;
            if (assembler != null) {
                message = assembler.restore(context, id, incomingBufferIn);
            } else {
                // Takes everything after the first 2 * HEADER_SIZE = 8 bytes of the buffer as the
                // body; a buffer of 20 bytes yields 12 data bytes.
                message = new ManagerMsgUnknown(context, id, type, incomingBuffer.getBuffer(), 2 * HEADER_SIZE, incomingBuffer.getLength() - 2 * HEADER_SIZE);
            }
            return message;
        }
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(char[] chars){
        int i = 0;
        int len = chars.length;
        while(i < len){
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 'h';
        }
        return chars;
    }
}
