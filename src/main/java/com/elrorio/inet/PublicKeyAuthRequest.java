/*
 * Request that asks a MessageRequestHandler about a user name and public key pair, delivered
 * through handle28. The name and key are fixed at construction. The account, group and target
 * start null and are filled in together through setAccessContext. If no handler takes the request,
 * onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

import java.security.PublicKey;

public class PublicKeyAuthRequest implements Request<MessageRequestHandler> {

    private final String name;
    private final PublicKey publicKey;
    /**
     * Null until setAccessContext runs.
     */
    private Account account;
    private Group group;
    private com.elrorio.inet.vfs.UserRoot target;
    private static final String[] labels = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    public PublicKeyAuthRequest(String name, PublicKey publicKey) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
    }

    /**
     * Returns the handler's result from handle28 unchanged.
     */
    public boolean accept(MessageRequestHandler dispatcher, EventContext context) throws RequestException {
        return dispatcher.handle28(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public Account getAccount() {
        return account;
    }

    public Group getGroup() {
        return group;
    }

    public com.elrorio.inet.vfs.UserRoot getTarget() {
        return target;
    }

    /**
     * Account and target must be non-null, but group may be null. All three are overwritten on
     * each call, so the last call wins.
     */
    public void setAccessContext(Account account, Group group, com.elrorio.inet.vfs.UserRoot target) {
        Assert.notNull(account);
        this.account = account;
        this.group = group;
        Assert.notNull(target);
        this.target = target;
    }

    public String toString() {
        // Prints whatever state is present, so fields not yet set appear as null. The name is
        // followed by a quote character, and the text ends with a closing brace.
        return labels[3] + name + '\'' + labels[0] + publicKey + labels[4] + account + labels[2] + group + labels[1] + target + '}';
    }

    private static char[] toXorChars(final String value) {
        final char[] result = value.toCharArray();
        if (result.length == 1) result[0] ^= 29;
        return result;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String fromXorChars(final char[] string) {
        final char[] buffer = string;
        for (int i = 0, length; (length = string.length) > i; ++i) {
            // The key cycles every five positions: 67, 86, 92, 106, 29.
            buffer[i] ^= (i % 5) == 0 ? 67 : (i % 5) == 1 ? 86 : (i % 5) == 2 ? 92 : (i % 5) == 3 ? 106 : 29;
        }
        return new String(buffer).intern();
    }

}
