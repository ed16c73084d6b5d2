/*
 * Sets up a transport connection and sends service commands over it. The public constructor
 * creates the socket from ConnectionParameters together with its connection timeout. The protected
 * constructor stores the encrypted flag and the timeout before it calls initialize() and
 * handshake(), in that order. During negotiation, negotiateKeys builds a key exchange and a
 * host-key algorithm from the negotiated lists and opens a session with the encrypted flag.
 * initEncryption and initDecryption then install a codec, a cipher and a MAC on the writer and the
 * reader, one set for each direction. sendCommand holds both packet locks while it writes one
 * ServiceRequest and checks the reply.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class EncryptedConnection extends CompressionContext {
    protected final boolean encrypted;
    private static final String unexpectedResponsePrefix = decodeString(stringToChars(""));

    public EncryptedConnection(ConnectionParameters cfg, BufferConfig bufferCfg) throws IOException {
        this(cfg.createSocket(), bufferCfg, cfg.getConnectionTimeout());
    }

    /**
     * x becomes the timeout field; its unit is whatever the superclass expects.
     */
    protected EncryptedConnection(Socket socket, BufferConfig cfg, int x) throws IOException {
        super(socket, cfg);

        // Both fields are assigned before initialize() and handshake() are called, so they already
        // hold their values during those calls.
        encrypted = cfg.isEncrypted();
        this.timeout = x;
        initialize();
        handshake();
    }

    @Override
    public TextEntry getInbound() {
        return inbound;
    }

    @Override
    public TextEntry getOutbound() {
        return outbound;
    }

    public String getIdentity() {
        return outbound.getName();
    }

    public void sendCommand(String command) throws IOException {
        Assert.notNull(command);
        ServiceRequest sr = new ServiceRequest(command);
        // The writer lock is taken before the reader lock, so no other thread can interleave a
        // message between this request and its reply. Any other code that takes both locks must
        // use the same order to avoid deadlock.
        synchronized (packetWriter) {
            synchronized (packetReader) {
                writeMessage(sr);
                checkResponse(readMessage());
            }
        }
    }

    /**
     * Only a ServiceName reply is accepted; any other message throws. A null message also throws,
     * with "null" appended to the prefix.
     */
    protected void checkResponse(Message m) throws InetIOException {
        if (m instanceof ServiceName) {
            return;
        } else {
            throw new InetIOException(unexpectedResponsePrefix + m);
        }
    }

    @Override
    protected AlgorithmNegotiation createEngine(KexInitPacket outbound, KexInitPacket inbound) throws InetIOException {
        return new AlgorithmNegotiation(outbound, inbound);
    }

    @Override
    protected KeyDeriver negotiateKeys() throws IOException {
        // The key exchange comes from the negotiated kex algorithm list, and the host-key
        // algorithm comes from the negotiated host-key list.
        KeyExchange kx = algorithmFactory.createCompression(negotiation.getKexAlgorithms(), this);
        KeyAlgorithm algo = algorithmFactory.createLanguage(negotiation.getHostKeyAlgorithms());
        // The encrypted flag set in the constructor is passed into the session, and the KeyDeriver
        // it returns feeds initEncryption and initDecryption.
        KeyDeriver kd = kx.openSession(encrypted, algo);
        return kd;
    }

    @Override
    protected void initEncryption(KeyDeriver kd) throws InetIOException {
        // The outbound side uses the client-to-server compression in encode mode; the inbound side
        // mirrors this with server-to-client compression in decode mode.
        AbstractCodec codec = algorithmFactory.createKex(negotiation.getCompressionClientServer(), AbstractCodec.MODE_ENCODE);
        Cipher cipher = createOutboundCipher(kd, Cipher.ENCRYPT_MODE);
        Mac mac = createOutboundMac(kd);
        packetWriter.setCodec(codec);
        packetWriter.setCipher(cipher);
        packetWriter.setMac(mac);
    }

    @Override
    protected void initDecryption(KeyDeriver kd) throws InetIOException {
        AbstractCodec codec = algorithmFactory.createKex(negotiation.getCompressionServerClient(), AbstractCodec.MODE_DECODE);
        Cipher cipher = createInboundCipher(kd, Cipher.DECRYPT_MODE);
        Mac mac = createInboundMac(kd);
        packetReader.setCodec(codec);
        packetReader.setCipher(cipher);
        packetReader.setMac(mac);
    }

    private static char[] stringToChars(String text) {
        char[] arr = text.toCharArray();
        if( arr.length == 1 ) {
            arr[0] = (char)(arr[0]^106);
        }
        return arr;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index mod 5, and the result is
     * interned.
     */
    private static String decodeString(char[] arr) {
        for(int i=0, len=arr.length; i<len; i++) {
            int c = arr[i];
            switch(i%5) {
                case 0 : c ^= 116; break; 
                case 1 : c ^= 55; break; 
                case 2 : c ^= 105; break; 
                case 3 : c ^= 71; break; 
                default : c ^= 106;
            }
            arr[i] = (char)c;
        }
        return new String(arr).intern();
    }
}
