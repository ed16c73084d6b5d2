/*
 * Carries a service descriptor plus a login and password for an authentication test.
 * createOutgoing gets a fresh id by firing a GetIdRequest on the context and then calls the
 * constructor. The assembler calls the constructor directly, passing the id read from the stream.
 * accept dispatches the message to a TestAuthenticationServiceMsg$Handler, and getName and
 * getParametersString build display text from the static labels array.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TestAuthenticationServiceMsg extends ManagerMsg {

    private final ServiceDescriptor descriptor;

    private final String login;

    private final String password;

    /**
     * Decoded once at class load; index 1 serves as the name and index 0 as the prefix placed
     * before the id.
     */
    private static final String[] labels = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    public static TestAuthenticationServiceMsg createOutgoing(ConnectionContext context, ServiceDescriptor descriptor,
                                                              String login, String password) {
        // The id comes from a GetIdRequest fired on the same context before the message is
        // constructed.
        return new TestAuthenticationServiceMsg(context, new GetIdRequest(context).fire().getId(), descriptor, login,
                password);
    }

    public TestAuthenticationServiceMsg(ConnectionContext context, long id, ServiceDescriptor descriptor, String login,
                                        String password) {
        super(context, id);
        // Each argument is checked with Assert.notNull before assignment; the assembler then
        // writes all three fields without checks of its own.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(password);
        this.password = password;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        // The id is appended to the label: with id 42 the result is labels[0] followed by "42".
        return labels[0] + id;
    }

    /**
     * The cast expects the dispatcher to pass a TestAuthenticationServiceMsg$Handler; any other
     * handler type causes a ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((TestAuthenticationServiceMsg$Handler)eventHandler).handle(this);
    }

    // single-character strings get an extra XOR before decoding
    private static char[] prepareChars(String x) {
        char[] c = x.toCharArray();
        if (c.length == 1) {
            // For a one-character input, this XOR and the XOR with 27 at index 0 in decodeString
            // give a net key of 21 ^ 27 = 14.
            c[0] = (char)(c[0] ^ 21);
        }
        return c;
    }

    // XORs each character with a key cycling through five values
    private static String decodeString(char[] chars) {
        int sz = chars.length;
        char k;
        for (int i = 0; sz > i; i++) {
            k = chars[i];
            // For example, index 8 gives 8 % 5 = 3 and XOR with 59; each result is stored back
            // into the same array.
            switch (i % 5) {
                case 0 : k = (char)(k ^ 27); break;
                case 1 : k = (char)(k ^ 18); break;
                case 2 : k = (char)(k ^ 11); break;
                case 3 : k = (char)(k ^ 59); break;
                default: k = (char)(k ^ 21);
            }
            chars[i] = k;
        }
        return new String(chars).intern();
    }
}
