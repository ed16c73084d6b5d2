/*
 * Resolves one algorithm for each of ten slots by matching the client's proposal packet against
 * the server's, and keeps the results as final strings. The constructor computes every slot
 * eagerly through private helpers. Each helper hands that slot's two TokenLists to
 * findCommonToken, with the client's list as the receiver. Any failure during negotiation surfaces
 * from the constructor as an InetIOException, so a constructed instance has every field assigned.
 * toString prints the results, each after a caption from the labels array, which is built once
 * when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.NoSuchElementException;

public class AlgorithmNegotiation {

    private final KexInitPacket clientProposal;
    private final KexInitPacket serverProposal;
    private final String kexAlgorithms;
    private final String hostKeyAlgorithms;
    private final String encryptionClientServer;
    private final String encryptionServerClient;
    private final String compressionClientServer;
    private final String compressionServerClient;
    private final String macClientServer;
    private final String macServerClient;
    private final String languagesClientServer;
    private final String languagesServerClient;
    private static final String[] labels = {fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};


    /**
     * info1 is taken as the client proposal and info2 as the server proposal. Swapping them
     * changes which list is the receiver of findCommonToken for every slot.
     */
    public AlgorithmNegotiation(KexInitPacket info1, KexInitPacket info2) throws InetIOException {
        Assert.notNull(info1);
        Assert.notNull(info2);
        this.clientProposal = info1;
        this.serverProposal = info2;
        // Slots are negotiated in field order, and the first failing slot aborts construction, so
        // no partly negotiated instance is ever returned.
        try {
            kexAlgorithms = negotiateKex();
            hostKeyAlgorithms = negotiateHostKey();
            encryptionClientServer = negotiateEncryptionClientServer();
            encryptionServerClient = negotiateEncryptionServerClient();
            compressionClientServer = negotiateCompressionClientServer();
            compressionServerClient = negotiateCompressionServerClient();
            macClientServer = negotiateMacClientServer();
            macServerClient = negotiateMacServerClient();
            languagesClientServer = negotiateLanguagesClientServer();
            languagesServerClient = negotiateLanguagesServerClient();
        } catch (Exception e) {
            // Any exception is wrapped here, such as a NoSuchElementException escaping one of the
            // eight slots that have no catch of their own. Callers therefore handle only
            // InetIOException.
            throw new InetIOException(e);
        }
    }

    public KexInitPacket getClientProposal() {
        return clientProposal;
    }

    public KexInitPacket getServerProposal() {
        return serverProposal;
    }

    public String getKexAlgorithms() {
        return kexAlgorithms;
    }

    public String getHostKeyAlgorithms() {
        return hostKeyAlgorithms;
    }

    public String getEncryptionClientServer() {
        return encryptionClientServer;
    }

    public String getEncryptionServerClient() throws InetIOException {
        return encryptionServerClient;
    }

    public String getCompressionClientServer() {
        return compressionClientServer;
    }

    public String getCompressionServerClient() {
        return compressionServerClient;
    }

    public String getMacClientServer() {
        return macClientServer;
    }

    public String getMacServerClient() {
        return macServerClient;
    }

    public String getLanguagesClientServer() {
        return languagesClientServer;
    }

    public String getLanguagesServerClient() {
        return languagesServerClient;
    }


    /**
     * Labels are indexed out of order, so each index is tied to one field. Reordering the labels
     * array or these appends changes which caption precedes which value.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[7]).append(kexAlgorithms);
        buffer.append(labels[4]).append(hostKeyAlgorithms);
        buffer.append(labels[5]).append(encryptionClientServer);
        buffer.append(labels[6]).append(encryptionServerClient);
        buffer.append(labels[9]).append(compressionClientServer);
        buffer.append(labels[0]).append(compressionServerClient);
        buffer.append(labels[8]).append(macClientServer);
        buffer.append(labels[2]).append(macServerClient);
        buffer.append(labels[3]).append(languagesClientServer);
        buffer.append(labels[1]).append(languagesServerClient);
        return buffer.toString();
    }

    private String negotiateEncryptionClientServer() {
        return negotiate(
                clientProposal.getClientServerEncryptionAlgorithms(),
                serverProposal.getClientServerEncryptionAlgorithms());
    }

    private String negotiateEncryptionServerClient() {
        return negotiate(
                clientProposal.getServerClientEncryptionAlgorithms(),
                serverProposal.getServerClientEncryptionAlgorithms());
    }

    private String negotiateCompressionClientServer() {
        return negotiate(
                clientProposal.getClientServerCompressionAlgorithms(),
                serverProposal.getClientServerCompressionAlgorithms());
    }

    private String negotiateCompressionServerClient() {
        return negotiate(
                clientProposal.getServerClientCompressionAlgorithms(),
                serverProposal.getServerClientCompressionAlgorithms());
    }

    private String negotiateMacClientServer() {
        return negotiate(
                clientProposal.getClientServerMacAlgorithms(),
                serverProposal.getClientServerMacAlgorithms());
    }

    private String negotiateMacServerClient() {
        return negotiate(
                clientProposal.getServerClientMacAlgorithms(),
                serverProposal.getServerClientMacAlgorithms());
    }

    private String negotiateKex() {
        return negotiate(
                clientProposal.getKexAlgorithms(),
                serverProposal.getKexAlgorithms());
    }

    private String negotiateHostKey() {
        return negotiate(
                clientProposal.getServerHostKeyAlgorithms(),
                serverProposal.getServerHostKeyAlgorithms());
    }

    /**
     * Language slots are optional. When findCommonToken throws NoSuchElementException, this slot
     * resolves to an empty string instead of failing the constructor.
     */
    private String negotiateLanguagesClientServer() {
        try {
            return negotiate(
                    clientProposal.getClientServerLnguages(),
                    serverProposal.getClientServerLnguages());
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Same fallback as the client-to-server language slot.
     */
    private String negotiateLanguagesServerClient() {
        try {
            return negotiate(
                    clientProposal.getServerClientLanguages(),
                    serverProposal.getServerClientLanguages());
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Every caller passes the client's list as the receiver and the server's list as the argument;
     * which list's order decides the match is left to findCommonToken.
     */
    private String negotiate(
            TokenList tokenList1, TokenList tokenList2) {
        return tokenList1.findCommonToken(tokenList2);
    }

    /**
     * For a one-character input, XORs that character with 104 before the rotating pass. Inputs of
     * any other length are only turned into a char array.
     */
    private static char[] toXorChars(final String value) {
        final char[] result = value.toCharArray();
        if (result.length == 1) result[0] ^= 104;
        return result;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String fromXorChars(final char[] string) {
        final char[] buffer = string;
        // The key cycles every five positions: index 0 uses 41, 1 uses 25, 2 uses 4, 3 uses 45, 4
        // uses 104, and index 5 starts again at 41. The array is changed in place and the result
        // is interned, so equal labels share one String instance.
        for (int i = 0, length; (length = string.length) > i; ++i) {
            buffer[i] ^= (i % 5) == 0 ? 41 : (i % 5) == 1 ? 25 : (i % 5) == 2 ? 4 : (i % 5) == 3 ? 45 : 104;
        }
        return new String(buffer).intern();
    }

}
