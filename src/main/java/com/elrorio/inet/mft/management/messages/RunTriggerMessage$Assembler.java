/*
 * Serializes and rebuilds RunTriggerMessage as two tagged strings written by ByteArrayCodec, the
 * domain name first and then the trigger name. Both strings use the same tag, so the reader can
 * tell them apart only by position. restore must read in the order that store writes; reordering
 * one side would swap the two names on the other.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RunTriggerMessage$Assembler implements ManagerMsgAssembler {


    /**
     * One tag shared by both string fields, produced once at class load.
     */
    private static final String nameTag = decode(toChars(""));


    public int getMessageType() {
        // Type code 500 is the value this assembler reports for RunTriggerMessage.
        return 500;
    }


    public Class getMessageClass() {
        return RunTriggerMessage.class;
    }


    public void store(ManagerMsg msg, OutputStream os) throws IOException {
        RunTriggerMessage ptmsg = (RunTriggerMessage) msg;
        // The names reach writeString without checks, because RunTriggerMessage's constructor
        // accepts null for both.
        ByteArrayCodec.writeString(ptmsg.getDomainName(), nameTag, os);
        ByteArrayCodec.writeString(ptmsg.getTriggerName(), nameTag, os);
    }


    public ManagerMsg restore(ConnectionContext serviceContext,
                              long id,
                              InputStream is) throws IOException {
        String domainName = ByteArrayCodec.readString(is, nameTag);
        String triggerName = ByteArrayCodec.readString(is, nameTag);
        return new RunTriggerMessage(serviceContext, id, domainName, triggerName);
    }


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The XOR with 0x56 applies only to input that is exactly one character long.
            chars[0] ^= 0x56;
        }
        return chars;
    }


    // Reverses the repeating five-key XOR applied to the stored constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 86;
                    break;
            }
            // Position modulo 5 selects the key, so index 5 reuses the case 0 key, 122.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
