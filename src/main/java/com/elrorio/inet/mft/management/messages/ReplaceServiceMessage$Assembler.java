/*
 * Serializes and rebuilds ReplaceServiceMessage as three consecutive fields. The domain name goes
 * first, as a tagged string through ByteArrayCodec, followed by the old and then the new
 * ServiceDescriptor through XmlObjectAssembler. restore reads them back in the same order, so
 * store and restore must change together. Swapping the two descriptor writes would quietly
 * exchange old and new on the reading side, because both have the same type.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReplaceServiceMessage$Assembler implements ManagerMsgAssembler {
    /**
     * The same tag goes to both writeString and readString, so writing and reading use matching
     * tags.
     */
    private static final String domainNameTag = decode(toChars(""));


    public int getMessageType() {
        // Type code 201 is the value this assembler reports for ReplaceServiceMessage.
        return 201;
    }


    public Class getMessageClass() {
        return ReplaceServiceMessage.class;
    }


    public void store(ManagerMsg msg, OutputStream os) throws IOException {
        ReplaceServiceMessage rsmsg = (ReplaceServiceMessage)msg;
        ByteArrayCodec.writeString(rsmsg.getDomainName(), domainNameTag, os);
        // The old descriptor may be null, because setOldDescriptor does not check it, while the
        // new one has passed Assert.notNull.
        XmlObjectAssembler.store(rsmsg.getOldDescriptor(), os);
        XmlObjectAssembler.store(rsmsg.getNewDescriptor(), os);
    }


    public ManagerMsg restore(ConnectionContext serviceContext,
                              long id,
                              InputStream is) throws IOException {
        String domainName = ByteArrayCodec.readString(is, domainNameTag);
        // Each cast throws ClassCastException if the stream yields something other than a
        // ServiceDescriptor. The constructor then applies its own null checks to the domain name
        // and the new descriptor.
        ServiceDescriptor oldDescriptor = (ServiceDescriptor)XmlObjectAssembler.restore(is);
        ServiceDescriptor newDescriptor = (ServiceDescriptor)XmlObjectAssembler.restore(is);
        return new ReplaceServiceMessage(serviceContext, id, domainName, oldDescriptor, newDescriptor);
    }


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a single-character input is XORed with 0x3b before decode.
            chars[0] ^= 0x3b;
        }
        return chars;
    }


    // Reverses the repeating five-key XOR applied to the stored constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
