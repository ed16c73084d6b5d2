/*
 * Codec for message type 205, a request that carries no payload. store writes nothing to the
 * stream and only checks that the message is of the exact expected class. restore ignores the
 * stream and builds a bare message from the context and id. Both sides therefore agree that the
 * body of this message is empty.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDocumentViewerConfigurationMsg$Assembler implements ManagerMsgAssembler {
    /**
     * Used as the failure text when store receives a message of the wrong class.
     */
    private static final String mismatchMessage = decodeString(toCharBuffer(""));

    public int getMessageType() {
        return 205;
    }

    public Class getMessageClass() {
        return GetDocumentViewerConfigurationMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        // The check compares exact classes, so even a subclass of
        // GetDocumentViewerConfigurationMsg fails it. When it passes, zero bytes are written.
        Assert.areEqual(this.getMessageClass(), msg.getClass(), mismatchMessage);
    }

    public ManagerMsg restore(ConnectionContext context, long id, InputStream in) throws IOException {
        // Nothing is read from in, which matches store writing an empty body.
        return new GetDocumentViewerConfigurationMsg(context, id);
    }

    private static char[] toCharBuffer(String s) {
        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            // A one-character string gets an extra XOR with 0x35 before the per-position decoding.
            charArray[0] ^= 0x35;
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
            // The key cycles by position: index 3 gives key 54, index 8 gives 8 % 5 = 3 and key 54
            // again, and indices 4 and 9 use the default 53.
            switch (i % 5) {
                case 0: {
                    key = 12;
                    break;
                }
                case 1: {
                    key = 4;
                    break;
                }
                case 2: {
                    key = 74;
                    break;
                }
                case 3: {
                    key = 54;
                    break;
                }
                default: {
                    key = 53;
                    break;
                }
            }
            array[index] = (char) (c ^ key);
        }
        return new String(buf).intern();
    }
}
