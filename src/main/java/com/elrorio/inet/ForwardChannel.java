package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ForwardChannel extends AbstractSession {

    private final ConnectionParameters sourceParameters;
    private final ConnectionParameters targetParameters;

    public static ForwardChannel open(
            long windowSize,
            long maxPacketSize,
            ConnectionParameters sourceParameters,
            ConnectionParameters targetParameters,
            ConnectionManager manager) throws IOException, ChannelException {
        Assert.notNull(sourceParameters);
        Assert.notNull(targetParameters);
        Assert.notNull(manager);

        Connection2 connection = openChannel(strings[2], windowSize, maxPacketSize, sourceParameters, targetParameters, manager);
        return new ForwardChannel(connection, sourceParameters, targetParameters, manager);
    }

    public static ForwardChannel openFromMessage(
            long windowSize,
            long maxPacketSize,
            RequestInfo message,
            ConnectionManager manager) throws IOException {
        Assert.notNull(message);
        Assert.notNull(manager);

        long senderChannel = manager.nextSequence();
        Connection2 connection = new Connection2(strings[1], senderChannel, windowSize, maxPacketSize, message.getSenderChannel(),
                message.getInitialWindowSize(), message.getMaxPacketSize());

        ByteArrayInputStream inputStream = new ByteArrayInputStream(message.getData());
        ConnectionParameters sourceParameters = new ConnectionParameters(
                new String(ByteArrayCodec.readBytes(inputStream), strings[0]),
                LongCodec.readInt(inputStream));
        ConnectionParameters targetParameters = new ConnectionParameters(
                new String(ByteArrayCodec.readBytes(inputStream), strings[0]),
                LongCodec.readInt(inputStream));
        return new ForwardChannel(connection, sourceParameters, targetParameters, manager);
    }

    protected static Connection2 openChannel(
            String requestType,
            long windowSize,
            long maxPacketSize,
            ConnectionParameters sourceParameters,
            ConnectionParameters targetParameters,
            ConnectionManager manager) throws IOException, ChannelException {
        long senderChannel = manager.nextSequence();
        byte[] openData = encodeParameters(sourceParameters, targetParameters);
        ChannelOpenConfirmation message = manager.sendRequest(new RequestInfo(requestType, senderChannel, windowSize, maxPacketSize, openData));
        return new Connection2(requestType, senderChannel, windowSize, maxPacketSize, message.getSenderChannel(),
                message.getInitialWindowSize(), message.getMaxPacketSize());
    }

    protected static byte[] encodeParameters(
            ConnectionParameters sourceParameters,
            ConnectionParameters targetParameters) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayCodec.writeBytes(sourceParameters.getHost().getBytes(strings[0]), out);
        LongCodec.writeLong(sourceParameters.getPort(), out);
        ByteArrayCodec.writeBytes(targetParameters.getHost().getBytes(strings[0]), out);
        LongCodec.writeLong(targetParameters.getPort(), out);
        return out.toByteArray();
    }

    protected ForwardChannel(
            Connection2 connection,
            ConnectionParameters sourceParameters,
            ConnectionParameters targetParameters,
            ConnectionManager manager) {
        super(connection, manager);

        this.sourceParameters = sourceParameters;
        this.targetParameters = targetParameters;
    }

    public String getSourceHost() {
        return sourceParameters.getHost();
    }

    public int getSourcePort() {
        return sourceParameters.getPort();
    }

    public String getTargetHost() {
        return targetParameters.getHost();
    }

    public int getTargetPort() {
        return targetParameters.getPort();
    }

    private static final String[] strings = new String[]{
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            xorToString(toXorChars(""))};

	private static char[] toXorChars(String value) {
		char key = (char) 0x5a;
		char[] source = value.toCharArray();
		if (source.length == 1) {
			source[0] = (char) (source[0] ^ key);
		}
		return source;
	}

	private static String xorToString(char[] encoded) {
		for (int i = 0, len = encoded.length; i < len; i++) {
			char key = 0x5a;			
			switch(i % 5) {
				case 0:	key = 0x13; break;
				case 1:	key = 0x34; break;
				case 2:	key = 0x3a; break;
				case 3:	key = 0x6f; break;
			}
			encoded[i] = (char) (encoded[i] ^ key);
		}
		return new String(encoded).intern();
	}
}
