/*
 * Carries a single ResourceDescriptor for a resource test. createOutgoing gets a new id by firing
 * a GetIdRequest on the context, while the assembler supplies the id read from the stream. Both
 * paths go through the constructor, which checks the descriptor with Assert.notNull. accept routes
 * the message to a TestResourceMsg$Handler, and the display methods read the static labels array.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class TestResourceMsg extends ManagerMsg {

    private final ResourceDescriptor descriptor;

    /**
     * Here index 0 is the name and index 1 the id prefix.
     */
    private static final String[] labels = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    public static TestResourceMsg createOutgoing(ConnectionContext context, ResourceDescriptor descriptor) {
        return new TestResourceMsg(context, new GetIdRequest(context).fire().getId(), descriptor);
    }

    public TestResourceMsg(ConnectionContext context, long id, ResourceDescriptor descriptor) {
        super(context, id);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        // The id is appended to the prefix: id 15 yields labels[1] followed by "15".
        return labels[1] + id;
    }

    /**
     * The cast expects a TestResourceMsg$Handler; any other handler type causes a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((TestResourceMsg$Handler)eventHandler).handle(this);
    }

    // single-character strings get an extra XOR before decoding
    private static char[] prepareChars(String x) {
        char[] c = x.toCharArray();
        if (c.length == 1) {
            // For a one-character input, this XOR and the XOR with 88 at index 0 give a net key of
            // 81 ^ 88 = 9.
            c[0] = (char)(c[0] ^ 81);
        }
        return c;
    }

    // XORs each character with a key cycling through five values
    private static String decodeString(char[] chars) {
        int sz = chars.length;
        char k;
        for (int i = 0; sz > i; i++) {
            k = chars[i];
            // For example, index 4 gives 4 % 5 = 4, which falls to the default branch and uses 81.
            switch (i % 5) {
                case 0 : k = (char)(k ^ 88); break;
                case 1 : k = (char)(k ^ 61); break;
                case 2 : k = (char)(k ^ 86); break;
                case 3 : k = (char)(k ^ 125); break;
                default: k = (char)(k ^ 81);
            }
            chars[i] = k;
        }
        return new String(chars).intern();
    }
}
