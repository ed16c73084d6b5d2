/*
 * Holds a request to store a DirectoryMonitor under a domain name, as a ManagerMsg. createOutgoing
 * gets a fresh id from a GetIdRequest, while the public constructor also rebuilds messages whose
 * id came off the wire. accept hands the message to a StoreMonitorMsg$Handler, and getName and
 * getParametersString read from the strings table built at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreMonitorMsg extends ManagerMsg {
    private final String domainName;
    private final DirectoryMonitor monitor;
    /**
     * Decoded once at load; getParametersString uses entry 0 and getName uses entry 1.
     */
    private static final String[] strings = new String[]{decodeXor(toXorChars("")), decodeXor(toXorChars(""))};

    public static StoreMonitorMsg createOutgoing(ConnectionContext context, String domainName, DirectoryMonitor monitor) {
        // The id comes from firing a new GetIdRequest on the same context, so each outgoing
        // message draws its own id before it is constructed.
        return new StoreMonitorMsg(context, new GetIdRequest(context).fire().getId(), domainName, monitor);
    }

    public StoreMonitorMsg(ConnectionContext context, long id, String domainName, DirectoryMonitor monitor) {
        super(context, id);
        // Both payload references pass through Assert.notNull before they are kept in final
        // fields.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public DirectoryMonitor getMonitor() {
        return this.monitor;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // String concatenation turns the long id into decimal text, so id 42 appends "42" after
        // entry 0.
        return strings[0] + this.id;
    }

    /**
     * The handler is cast to StoreMonitorMsg$Handler, so a handler of any other type throws
     * ClassCastException here.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StoreMonitorMsg$Handler) handler).handle(this);
    }

    private static char[] toXorChars(String charset) {
        char[] chars = charset.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 67;
        }

        return chars;
    }

    // Each char is XORed with a rotating five-value key.
    private static String decodeXor(char[] charset) {
        int len = charset.length;

        for (int index = 0; len > index; ++index) {
            char[] buf = charset;
            int position = index;
            char original = charset[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 67;
            }

            // The int result of the XOR is narrowed back to char; all keys are below 128, so only
            // the low bits of each char can change.
            char decoded = (char) (original ^ key);
            buf[position] = decoded;
        }

        return (new String(charset)).intern();
    }
}
