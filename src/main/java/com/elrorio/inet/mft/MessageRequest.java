/*
 * Carries a host, a user, an optional path and a target MftVisitable to MessageRequestHandler
 * implementations. Host, user and target must be non-null; path may be null. A handler fills in
 * the recipients through setRecipients, which rejects null, so getRecipients returns null until
 * then. accept forwards to the handler's handle, and onNotHandled throws
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

import java.util.Collection;

public class MessageRequest implements Request<MessageRequestHandler> {


    private final String host;

    private final String user;

    private final String path;

    /**
     * Declared with the raw MftVisitable type, so no visitor type is fixed here.
     */
    private final MftVisitable target;

    /**
     * Holds the caller's collection itself rather than a copy, so later changes the caller makes
     * are visible through getRecipients.
     */
    private Collection<String> recipients;


    public MessageRequest(String host, String user, String path,
            MftVisitable target) {
        Assert.notNull(host);
        this.host = host;
        Assert.notNull(user);
        this.user = user;
        // path is the only constructor argument that is not checked.
        this.path = path;
        Assert.notNull(target);
        this.target = target;
    }


    public boolean accept(MessageRequestHandler handler,
            EventContext context) throws RequestException {
        return handler.handle(this, context);
    }


    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }


    public String getHost() {
        return host;
    }


    public String getUser() {
        return user;
    }


    public String getPath() {
        return path;
    }


    public MftVisitable getTarget() {
        return target;
    }


    public Collection<String> getRecipients() {
        return recipients;
    }


    public void setRecipients(Collection<String> recipients) {
        Assert.notNull(recipients);
        this.recipients = recipients;
    }



    @Override
    public String toString() {
        int flag = AbstractEvent.dispatchDepth;
        // Pieces from s are joined with the fields, and the quote characters close the host, user
        // and path values. A null path or unset recipients print as "null".
        String result = s[0] + this.host +
                '\'' +
                s[3] + user +
                '\'' +
                s[2] + path +
                '\'' +
                s[4] + target +
                s[1] + recipients +
                '}';
        if (flag != 0) {
            int depth = AbstractEvent.dispatchDepth;
            depth++;
            AbstractEvent.dispatchDepth = depth;
        }
        return result;
    }


    /**
     * XORs each char in place with a five-value repeating key, then interns the result.
     */
    private static String decodeString(char[] chars) {  // one part of deobfuscating constant string values
        for (int i = 0, l = chars.length; i < l; i++)
            chars[i] ^=
                i % 5 == 0 ? (char) 0x2a :
                (i % 5 == 1 ? (char) 0x2a :
                (i % 5 == 2 ? (char) 0x2f :
                (i % 5 == 3 ? (char) 0x79 : (char) 0x31)));
        return new String(chars).intern();
    }


    private static char[] decodeChars(String str) {  // other part: single-character strings get an extra xor
        char[] chars = str.toCharArray();
        // A one-character input gets one extra XOR before decodeString applies its key.
        if (chars.length == 1) chars[0] ^= (char) 49;
        return chars;
    }

    /**
     * toString reads s[0] through s[4], so five entries are needed.
     */
    private static final String [] s = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};


}
