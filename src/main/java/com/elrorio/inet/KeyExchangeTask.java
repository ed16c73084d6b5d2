package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class KeyExchangeTask extends AbstractProtocolTask {

    public static final String serviceName;
    private static final String charsetName;
    private static final String prefix;

    static {
        serviceName = decrypt(toKeyedChars(""));
        charsetName = decrypt(toKeyedChars(""));
        prefix = decrypt(toKeyedChars(""));
    }

    public KeyExchangeTask() {
    }

    public KeyExchangeTask(KeyExchangeTask task) {
        super(task);
    }

    @Override
    public Object clone() {
        return new KeyExchangeTask(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        channel.registerMessage(60, PublicKeyMessage.class);
    }

    @Override
    protected void execute() throws Exception {
        channel.sendMessage(buildFirstMessage());
        verifyReply(readResponse());
        channel.sendMessage(buildSecondMessage());
        checkResponse(readResponse());
    }

    private Message buildFirstMessage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BooleanValue.FALSE.write(out);
        KeyAlgorithm algorithm = createSignatureSuite();
        ByteArrayCodec.writeBytes(algorithm.getName().getBytes(charsetName), out);
        ByteArrayCodec.writeBytes(algorithm.encodePublicKey(settings.getKeyPair().getPublic()), out);
        return new FtpRequestMessage(settings.getUser(), target, serviceName, out.toByteArray());
    }

    private Message buildSecondMessage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BooleanValue.TRUE.write(out);
        KeyAlgorithm algorithm = createSignatureSuite();
        ByteArrayCodec.writeBytes(algorithm.getName().getBytes(charsetName), out);
        ByteArrayCodec.writeBytes(algorithm.encodePublicKey(settings.getKeyPair().getPublic()), out);
        ByteArrayCodec.writeBytes(buildSignedPayload(), out);
        return new FtpRequestMessage(settings.getUser(), target, serviceName, out.toByteArray());
    }

    private KeyAlgorithm createSignatureSuite() throws InetIOException {
        return new AlgorithmRegistry().createAliasedLanguage(settings.getKeyPair().getPublic().getAlgorithm());
    }

    private byte[] buildSignedPayload() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayCodec.writeBytes(channel.getSessionId(), out);
        UnsignedByte.writeUnsignedByte(50, out);
        ByteArrayCodec.writeBytes(settings.getUser().getBytes(charsetName), out);
        ByteArrayCodec.writeBytes(target.getBytes(charsetName), out);
        ByteArrayCodec.writeBytes(serviceName.getBytes(charsetName), out);
        BooleanValue.writeBool(true, out);
        KeyAlgorithm algorithm = createSignatureSuite();
        ByteArrayCodec.writeBytes(algorithm.getName().getBytes(charsetName), out);
        ByteArrayCodec.writeBytes(algorithm.encodePublicKey(settings.getKeyPair().getPublic()), out);
        return algorithm.sign(out.toByteArray(), settings.getKeyPair().getPrivate());
    }

    private void verifyReply(Message reply) throws ConnectionException2 {
        if (reply instanceof PublicKeyMessage) {
            return;
        }
        throw new ConnectionException2(prefix + reply);
    }

    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 57;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] ^= new int[]{41, 41, 127, 102, 57}[i % 5];
        }
        return new String(chars).intern();
    }


}
