package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DirectoryMonitorsMsg extends ManagerMsg {

    private final DirectoryMonitor[] monitors;

    public DirectoryMonitorsMsg(ConnectionContext serviceContext, long id, DirectoryMonitor[] monitors) {
        super(serviceContext, id);
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        return PARAMETERS_PREFIX + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DirectoryMonitorsMsg$Handler) handler).handle(this);
    }

    private final static String[] encodedStrings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };
    private static final String NAME = encodedStrings[0];
    private static final String PARAMETERS_PREFIX = encodedStrings[1];

    private static char[] toXorChars(String theString) {
        char[] buf = theString.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 'w';
        }
        return buf;
    }

    // Reverses the position-dependent XOR applied to the string constants.
    private static String decodeString(final char[] buf) {
        for (int i = 0, il = buf.length; i < il; ++i) {
            char key;
            switch (i % 5) {
                case 0:
                    key = '\u000f';
                    break;
                case 1:
                    key = '^';
                    break;
                case 2:
                    key = '\u001b';
                    break;
                case 3:
                    key = '>';
                    break;
                default:
                    key = 'w';
                    break;
            }
            buf[i] ^= key;
        }

        return new String(buf).intern();
    }
}
