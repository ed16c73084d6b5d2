/*
 * Carries one non-null log string as a manager message. LogMsg$Assembler builds it when reading
 * from a stream, and accept passes it to a LogMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LogMsg extends ManagerMsg {

    private final String log;
    /**
     * getName returns index 0, and index 1 prefixes the id; getParametersString leaves out the log
     * text itself.
     */
    private static final String[] logStrings = {LogMsg.xorDecode(toXorChars("")), LogMsg.xorDecode(toXorChars(""))};

    public LogMsg(ConnectionContext context, long messageId, String log) {
        super(context, messageId);
        Assert.notNull(log);
        this.log = log;
    }

    public String getLog() {
        return log;
    }

    @Override
    public String getName() {
        return LogMsg.logStrings[0];
    }

    @Override
    public String getParametersString() {
        return LogMsg.logStrings[1] + id;
    }

    /**
     * Casts the handler to LogMsg$Handler, so a handler of any other type throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((LogMsg$Handler) handler).handle(this);
    }

    // Prepares an obfuscated literal for decoding; short inputs get an extra XOR on the first char.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char input is XORed here with 0x72 (114); input of any other length
            // passes through unchanged.
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a repeating five-byte XOR key.
    private static String xorDecode(char[] chars) {
        // For index i the key is the (i % 5)-th of 10, 101, 41, 65, 114; for example, index 5
        // wraps back to key 10.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
