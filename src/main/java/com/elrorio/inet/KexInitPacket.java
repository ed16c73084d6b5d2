/*
 * Models a negotiation packet with message id 20: a 16-byte cookie, ten name lists, a boolean flag
 * and a reserved long. A packet is built either empty with a random cookie, for the sender to fill
 * through setters, or from received bytes. Received bytes are parsed in wire order and kept so
 * that writeTo can send them again. The byte constructor, writeTo and toString read or bump the
 * static instanceCount and AbstractEvent.counter, so their behavior depends on state shared by
 * every instance.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.ByteReader;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

public class KexInitPacket extends Message implements RecordFilter {

    public final static int messageId = 20;
    /**
     * A fixed cookie size; setCookie rejects any other length.
     */
    private final static int cookieLength = 16;
    private byte cookie[];
    private TokenList kexAlgorithms;
    private TokenList serverHostKeyAlgorithms;
    private TokenList clientServerEncryptionAlgorithms;
    private TokenList serverClientEncryptionAlgorithms;
    private TokenList clientServerMacAlgorithms;
    private TokenList serverClientMacAlgorithms;
    private TokenList clientServerCompressionAlgorithms;
    private TokenList serverClientCompressionAlgorithms;
    private TokenList clientServerLanguages;
    private TokenList serverClientLanguages;
    private BooleanValue firstKexPacketFollows;
    private long reserved;

    /**
     * Non-null only for packets parsed from bytes, and then it includes the leading message id
     * byte.
     */
    private byte[] rawBytes = null;

    /**
     * Entries label the toString output in a fixed order of indices. Entry 13 prefixes the cookie
     * length assertion.
     */
    private final static String[] encodedStrings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
    /**
     * Static and public, so shared by all packets. The byte constructor raises it only while
     * AbstractEvent.counter is non-zero.
     */
    public static int instanceCount;

    /**
     * Sizes the buffer from in.available() plus one slot for the message id, so the stream must
     * report the whole remaining payload as available. The id is written into index 0 rather than
     * read, so the stream is expected to start just after it.
     */
    public static KexInitPacket readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        byte buffer[] = new byte[in.available() + 1];
        buffer[0] = KexInitPacket.messageId;
        ByteReader.readFully(buffer, 1, buffer.length - 1, in);
        return new KexInitPacket(buffer);
    }

    /**
     * The lists stay null here, so all ten list setters must be called before writeTo. Each call
     * draws a fresh 16-byte cookie from a new SecureRandom.
     */
    public KexInitPacket() {
        super(messageId);
        this.cookie = new byte[KexInitPacket.cookieLength];
        SecureRandom random = new SecureRandom();
        random.nextBytes(this.cookie);
        // The defaults are an unset flag and a zero reserved field.
        this.firstKexPacketFollows = BooleanValue.FALSE;
        this.reserved = 0L;
    }

    /**
     * Parses in the same order that writeTo writes: skip the id byte, then read the cookie, the
     * ten lists, the flag and the reserved long. The setters reject a null value or a cookie of
     * the wrong length.
     */
    public KexInitPacket(byte[] rawBytes) throws IOException {
        super(messageId);
        // instanceCount is read before parsing and written back plus one only if parsing finished
        // and AbstractEvent.counter is non-zero.
        int count = instanceCount;
        this.rawBytes = rawBytes;

        ByteArrayInputStream byteIn = new ByteArrayInputStream(rawBytes);
        // Discards the message id byte that readFrom placed at index 0.
        UnsignedByte.readUnsignedByte(byteIn);
        this.setCookie(ByteReader.readBytes(KexInitPacket.cookieLength, byteIn));
        this.setKexAlgorithms(TokenList.readTokenList(byteIn));
        this.setServerHostKeyAlgorithms(TokenList.readTokenList(byteIn));
        this.setClientServerEncryptionAlgorithms(TokenList.readTokenList(byteIn));
        this.setServerClientEncryptionAlgorithms(TokenList.readTokenList(byteIn));
        this.setClientServerMacAlgorithms(TokenList.readTokenList(byteIn));
        this.setServerClientMacAlgorithms(TokenList.readTokenList(byteIn));
        this.setClientServerCompressionAlgorithms(TokenList.readTokenList(byteIn));
        this.setServerClientCompressionAlgorithms(TokenList.readTokenList(byteIn));
        this.setClientServerLnguages(TokenList.readTokenList(byteIn));
        this.setServerClientLanguages(TokenList.readTokenList(byteIn));
        // The flag and the reserved value end the packet; any bytes left after them are not
        // examined.
        this.setFirstKexPacketFollows(BooleanValue.fromStream(byteIn));
        this.setReserved(LongCodec.read(byteIn));
        if (AbstractEvent.counter != 0) {
            count++;
            instanceCount = count;
        }
    }

    public byte[] getCookie() {
        return this.cookie;
    }

    /**
     * Stores the given array itself, without copying it, and requires exactly 16 bytes.
     */
    public void setCookie(byte cookie[]) {
        Assert.notNull(cookie);
        Assert.isTrue(cookie.length == KexInitPacket.cookieLength, encodedStrings[13] + cookie.length);
        this.cookie = cookie;
    }

    public TokenList getKexAlgorithms() {
        return this.kexAlgorithms;
    }

    public void setKexAlgorithms(TokenList kexAlgorithms) {
        Assert.notNull(kexAlgorithms);
        this.kexAlgorithms = kexAlgorithms;
    }

    public TokenList getServerHostKeyAlgorithms() {
        return this.serverHostKeyAlgorithms;
    }

    public void setServerHostKeyAlgorithms(TokenList serverHostKeyAlgorithms) {
        Assert.notNull(serverHostKeyAlgorithms);
        this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
    }

    public TokenList getClientServerEncryptionAlgorithms() {
        return this.clientServerEncryptionAlgorithms;
    }

    public void setClientServerEncryptionAlgorithms(TokenList clientServerEncryptionAlgorithms) {
        Assert.notNull(clientServerEncryptionAlgorithms);
        this.clientServerEncryptionAlgorithms = clientServerEncryptionAlgorithms;
    }

    public TokenList getServerClientEncryptionAlgorithms() {
        return this.serverClientEncryptionAlgorithms;
    }

    public void setServerClientEncryptionAlgorithms(TokenList serverClientEncryptionAlgorithms) {
        Assert.notNull(serverClientEncryptionAlgorithms);
        this.serverClientEncryptionAlgorithms = serverClientEncryptionAlgorithms;
    }

    public TokenList getClientServerMacAlgorithms() {
        return this.clientServerMacAlgorithms;
    }

    public void setClientServerMacAlgorithms(TokenList clientServerMacAlgorithms) {
        Assert.notNull(clientServerMacAlgorithms);
        this.clientServerMacAlgorithms = clientServerMacAlgorithms;
    }

    public TokenList getServerClientMacAlgorithms() {
        return this.serverClientMacAlgorithms;
    }

    public void setServerClientMacAlgorithms(TokenList serverClientMacAlgorithms) {
        Assert.notNull(serverClientMacAlgorithms);
        this.serverClientMacAlgorithms = serverClientMacAlgorithms;
    }

    public TokenList getClientServerCompressionAlgorithms() {
        return this.clientServerCompressionAlgorithms;
    }

    public void setClientServerCompressionAlgorithms(TokenList clientServerCompressionAlgorithms) {
        Assert.notNull(clientServerCompressionAlgorithms);
        this.clientServerCompressionAlgorithms = clientServerCompressionAlgorithms;
    }

    public TokenList getServerClientCompressionAlgorithms() {
        return this.serverClientCompressionAlgorithms;
    }

    public void setServerClientCompressionAlgorithms(TokenList serverClientCompressionAlgorithms) {
        Assert.notNull(serverClientCompressionAlgorithms);
        this.serverClientCompressionAlgorithms = serverClientCompressionAlgorithms;
    }

    public TokenList getClientServerLnguages() {
        return this.clientServerLanguages;
    }

    public void setClientServerLnguages(TokenList clientServerLnguages) {
        Assert.notNull(clientServerLnguages);
        this.clientServerLanguages = clientServerLnguages;
    }

    public TokenList getServerClientLanguages() {
        return this.serverClientLanguages;
    }

    public void setServerClientLanguages(TokenList serverClientLanguages) {
        Assert.notNull(serverClientLanguages);
        this.serverClientLanguages = serverClientLanguages;
    }

    public BooleanValue getFirstKexPacketFollows() {
        return this.firstKexPacketFollows;
    }

    public void setFirstKexPacketFollows(BooleanValue firstKexPacketFollows) {
        Assert.notNull(firstKexPacketFollows);
        this.firstKexPacketFollows = firstKexPacketFollows;
    }

    public long getReserved() {
        return this.reserved;
    }

    /**
     * No range check; any long is accepted.
     */
    public void setReserved(long reserved) {
        this.reserved = reserved;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A packet read from the wire is written back exactly as received.
        if (rawBytes != null) {
            out.write(rawBytes);
            // The raw copy ends the write only while the shared instanceCount is zero.
            if (instanceCount == 0) {
                return;
            }
        }

        // Written in the order the byte constructor parses, after super.writeTo has run.
        super.writeTo(out);
        out.write(this.cookie);
        this.kexAlgorithms.writeTo(out);
        this.serverHostKeyAlgorithms.writeTo(out);
        this.clientServerEncryptionAlgorithms.writeTo(out);
        this.serverClientEncryptionAlgorithms.writeTo(out);
        this.clientServerMacAlgorithms.writeTo(out);
        this.serverClientMacAlgorithms.writeTo(out);
        this.clientServerCompressionAlgorithms.writeTo(out);
        this.serverClientCompressionAlgorithms.writeTo(out);
        this.clientServerLanguages.writeTo(out);
        this.serverClientLanguages.writeTo(out);
        this.firstKexPacketFollows.write(out);
        LongCodec.write(this.reserved, out);
    }

    /**
     * Delegates to visitReject and returns its result as the outcome of accept.
     */
    public boolean accept(PacketVisitor packetVisitor) {
        return packetVisitor.visitReject(this);
    }

    @Override
    public String toString() {
        // instanceCount is read first. When it is non-zero, each call adds one to
        // AbstractEvent.counter after the text is built.
        int i = instanceCount;
        StringBuffer buffer = new StringBuffer();
        buffer.append(encodedStrings[7]);
        buffer.append(encodedStrings[0]).append(this.kexAlgorithms);
        buffer.append(encodedStrings[8]).append(this.serverHostKeyAlgorithms);
        buffer.append(encodedStrings[6]).append(this.clientServerEncryptionAlgorithms);
        buffer.append(encodedStrings[10]).append(this.serverClientEncryptionAlgorithms);
        buffer.append(encodedStrings[3]).append(this.clientServerMacAlgorithms);
        buffer.append(encodedStrings[12]).append(this.serverClientMacAlgorithms);
        buffer.append(encodedStrings[2]).append(this.clientServerCompressionAlgorithms);
        buffer.append(encodedStrings[9]).append(this.serverClientCompressionAlgorithms);
        buffer.append(encodedStrings[1]).append(this.clientServerLanguages);
        buffer.append(encodedStrings[5]).append(this.serverClientLanguages);
        buffer.append(encodedStrings[11]).append(this.firstKexPacketFollows);
        buffer.append(encodedStrings[4]).append(this.reserved);
        String s = buffer.toString();
        if (i != 0) {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
        return s;
    }

    /**
     * Only a one-character input is XOR-ed, with 31.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();

        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 31);
        }

        return cs;
    }

    // XOR-decodes the characters with a repeating five-value key.
    private static String decodeString(char[] cs) {
        // Keys cycle by i mod 5, so index 3 uses 111 and index 9 uses 31.
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 31;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }

        return new String(cs).intern();
    }

}
