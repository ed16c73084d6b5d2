/*
 * Carries a single ServiceDescriptor for a log service test. createOutgoing gets a new id by
 * firing a GetIdRequest on the context, while the assembler supplies the id read from the stream.
 * Both paths go through the constructor, which checks the descriptor with Assert.notNull. accept
 * routes the message to a TestLogServiceMsg$Handler, and the display methods read the static
 * labels array.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TestLogServiceMsg extends ManagerMsg {

    private final ServiceDescriptor descriptor;

    /**
     * Here index 1 is the name and index 0 the id prefix.
     */
    private static final String[] labels = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    public static TestLogServiceMsg createOutgoing(ConnectionContext context, ServiceDescriptor descriptor) {
        return new TestLogServiceMsg(context, new GetIdRequest(context).fire().getId(), descriptor);
    }

    public TestLogServiceMsg(ConnectionContext context, long id, ServiceDescriptor descriptor) {
        super(context, id);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        // The id is appended to the prefix: id 3 yields labels[0] followed by "3".
        return labels[0] + id;
    }

    /**
     * The cast expects a TestLogServiceMsg$Handler; any other handler type causes a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((TestLogServiceMsg$Handler)eventHandler).handle(this);
    }

    // single-character strings get an extra XOR before decoding
    private static char[] prepareChars(String x) {
        char[] c = x.toCharArray();
        if (c.length == 1) {
            // For a one-character input, this XOR and the XOR with 24 at index 0 give a net key of
            // 88 ^ 24 = 64.
            c[0] = (char)(c[0] ^ 88);
        }
        return c;
    }

    // XORs each character with a key cycling through five values
    private static String decodeString(char[] chars) {
        int sz = chars.length;
        char k;
        for (int i = 0; sz > i; i++) {
            k = chars[i];
            // For example, index 9 gives 9 % 5 = 4, which falls to the default branch and uses 88.
            switch (i % 5) {
                case 0 : k = (char)(k ^ 24); break;
                case 1 : k = (char)(k ^ 107); break;
                case 2 : k = (char)(k ^ 17); break;
                case 3 : k = (char)(k ^ 30); break;
                default: k = (char)(k ^ 88);
            }
            chars[i] = k;
        }
        return new String(chars).intern();
    }
}
