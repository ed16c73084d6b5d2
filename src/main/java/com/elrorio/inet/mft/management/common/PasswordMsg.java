/*
 * Carries a password in a manager message. Outgoing messages take a fresh id from a GetIdRequest,
 * while incoming ones are built with an id already known. The name and parameter text come from a
 * label table built at class load by XOR-ing each char with a key picked by position modulo 5, and
 * accept ignores the event handler it is given.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class PasswordMsg extends ManagerMsg {

    private final String password;

    public static PasswordMsg createOutgoing(ConnectionContext connectionContext, String password) {
        // Fires the request at once and uses the id from its result, so each call issues one id
        // request before the message exists.
        return new PasswordMsg(connectionContext, new GetIdRequest(connectionContext).fire().getId(), password);
    }

    public PasswordMsg(ConnectionContext connectionContext, final long id, String password) {
        super(connectionContext, id);
        // Refusing null keeps getPassword non-null for PasswordMsgAssembler.store, which writes it
        // without a check of its own.
        Assert.notNull(password);
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        // implemented to ignore accept calls on this message
    }

    @Override
    public String getParametersString() {
        // Only the id goes between labels[2] and labels[1]; the password is never put into this
        // text.
        final StringBuilder parameters = new StringBuilder();

        parameters.append(labels[2]);
        parameters.append(id);
        parameters.append(labels[1]);

        return parameters.toString();
    }

    // must be initialized before the encoded strings below
    private static final char[] encryptionKeys = {
            0x52, 0x1C, 0x72, 0x2A, 0x20,
    };

    private static final String[] labels = {
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
    };

    //
    // xor stuff
    //
    private static char[] toXoredChars(String msg) {
        char[] chars = msg.toCharArray();
        // A one-char input is XOR-ed here with the last key, 0x20, and then in xorDecode with the
        // first key, so its char ends up XOR-ed with both.
        if (chars.length == 1)
            chars[0]^= 0x20;

        return chars;
    }

    private static String xorDecode(char[] bytes) {
        char[] temp = new char[bytes.length];
        for (int i = 0; i < temp.length; i++)
            temp[i] = (char)(bytes[i] ^ encryptionKey(i % 5));

        // intern returns the pooled instance, so equal decoded texts share one String object.
        return new String(temp).intern();
    }

    private static char encryptionKey(int index) {
        return encryptionKeys[index];
    }
}
