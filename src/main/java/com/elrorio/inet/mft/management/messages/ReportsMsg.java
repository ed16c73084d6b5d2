/*
 * Carries an array of audit Report objects as a manager message. The array must be non-null at
 * construction. It is stored and returned as the same reference without copying, so writes into
 * its slots are seen by every holder of the message. Naming text comes from a static table built
 * at class load, and accept dispatches to a ReportsMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ReportsMsg extends ManagerMsg {

    private final Report[] reports;

    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    public ReportsMsg(ConnectionContext context, long messageId, Report[] reports) {
        super(context, messageId);
        // Only null is rejected; an empty array is accepted.
        Assert.notNull(reports);
        this.reports = reports;
    }


    public Report[] getReports() {
        return reports;
    }


    @Override
    public String getName() {
        return strings[0];
    }


    @Override
    public String getParametersString() {
        // Here entry 1 is the prefix and entry 0 the name, the reverse of ManagerConfigurationMsg,
        // so id 7 yields entry 1 followed by "7".
        return (strings[1]) + (id);
    }


    /**
     * Throws ClassCastException when the handler is not a ReportsMsg$Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ReportsMsg$Handler) eventHandler).handle(this);
    }


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The XOR with 0x7a applies only to input that is exactly one character long.
            chars[0] ^= 0x7a;
        }
        return chars;
    }


    // Reverses the repeating five-key XOR applied to the stored constants
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 122;
                    break;
            }
            // Position modulo 5 selects the key, so index 8 uses the case 3 key, 92.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
