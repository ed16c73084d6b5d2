/*
 * Manager message that carries exactly one non-null DocumentViewerConfiguration. Outgoing messages
 * come from createOutgoing, which first obtains an id for the connection. Received messages are
 * built directly through the constructor with the id read from the wire. getName and
 * getParametersString return display text from a static table, and accept dispatches to the
 * matching handler interface.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DocumentViewerConfigurationMsg extends ManagerMsg {
    private final DocumentViewerConfiguration configuration;
    /**
     * Entry 1 is the message name and entry 0 is the prefix placed in front of the id in the
     * parameter text.
     */
    private static final String[] strings = {decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    public static DocumentViewerConfigurationMsg createOutgoing(ConnectionContext context, DocumentViewerConfiguration configuration) {
        // The id comes from firing a GetIdRequest on the same connection context, so each outgoing
        // message gets an id from that context.
        return new DocumentViewerConfigurationMsg(context, new GetIdRequest(context).fire().getId(), configuration);
    }

    public DocumentViewerConfigurationMsg(ConnectionContext context, long id, DocumentViewerConfiguration configuration) {
        super(context, id);
        // The assembler's store reads this configuration, so a null value is rejected when the
        // message is built rather than when it is encoded.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public DocumentViewerConfiguration getConfiguration() {
        return this.configuration;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The result is the table prefix followed by the decimal id, for example id 42 gives the
        // prefix then 42.
        return strings[0] + this.id;
    }

    /**
     * The handler must implement DocumentViewerConfigurationMsg$Handler, otherwise the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DocumentViewerConfigurationMsg$Handler) handler).handle(this);
    }

    private static char[] toCharBuffer(String s) {
        char[] charArray = s.toCharArray();
        // A one-character string gets an extra XOR with 0x12 before the per-position decoding.
        if (charArray.length == 1) {
            charArray[0] ^= 0x12;
        }
        return charArray;
    }

    private static String decodeString(char[] buf) {
        int i = 0;
        for (int length = buf.length; i < length; ++i) {
            char[] array = buf;
            final int index = i;
            char c = array[index];
            int key;
            // The key cycles by position: index 6 gives 6 % 5 = 1 and key 104, and indices 4 and 9
            // use the default 18.
            switch (i % 5) {
                case 0: {
                    key = 122;
                    break;
                }
                case 1: {
                    key = 104;
                    break;
                }
                case 2: {
                    key = 37;
                    break;
                }
                case 3: {
                    key = 56;
                    break;
                }
                default: {
                    key = 18;
                    break;
                }
            }
            array[index] = (char) (c ^ key);
        }
        return new String(buf).intern();
    }
}
