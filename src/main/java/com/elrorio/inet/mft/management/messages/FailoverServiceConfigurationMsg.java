/*
 * A management message that holds one FailoverServiceConfiguration, which must not be null and
 * cannot be changed once the message is built. createOutgoing gets the id by firing a GetIdRequest
 * on the context, while incoming messages are built by the assembler with the id read from the
 * stream. accept casts its handler to FailoverServiceConfigurationMsg$Handler and passes itself
 * in.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class FailoverServiceConfigurationMsg extends ManagerMsg {

    private final FailoverServiceConfiguration configuration;

    public static FailoverServiceConfigurationMsg createOutgoing(ConnectionContext serviceContext,
                                                                 FailoverServiceConfiguration failoverServiceConfiguration) {
        // The id request runs before construction, so the message has its id from the start.
        return new FailoverServiceConfigurationMsg(
            serviceContext,
            new GetIdRequest(serviceContext).fire().getId(),
            failoverServiceConfiguration
        );
    }

    public FailoverServiceConfigurationMsg(ConnectionContext serviceContext, long id,
                                           FailoverServiceConfiguration configuration) {
        super(serviceContext, id);
        // The configuration is checked before it is assigned, so a message never holds a null
        // configuration.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        // This text is just the prefix followed by the numeric id.
        return PARAMETERS_PREFIX + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FailoverServiceConfigurationMsg$Handler) handler).handle(this);
    }

    /**
     * These are built once when the class is initialised by running each literal through
     * toXorChars and then decodeString. NAME takes slot 0 and the prefix takes slot 1.
     */
    private final static String[] encodedStrings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
    private static final String NAME = encodedStrings[0];
    private static final String PARAMETERS_PREFIX = encodedStrings[1];

    /**
     * Only a one-character input is changed, by XORing its char with the key used at index 4.
     * Other lengths pass through unchanged.
     */
    private static char[] toXorChars(String theString) {
        char[] buf = theString.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 'z';
        }
        return buf;
    }

    // Reverses the position-dependent XOR applied to the string constants.
    private static String decodeString(final char[] buf) {
        // Each char is XORed with a key chosen by index modulo 5. For example, index 3 uses the
        // case 3 key, and index 5 wraps back to case 0.
        for (int i = 0, il = buf.length; i < il; ++i) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 'D';
                    break;
                case 1:
                    key = 'B';
                    break;
                case 2:
                    key = 'c';
                    break;
                case 3:
                    key = 'I';
                    break;
                default:
                    key = 'z';
                    break;
            }
            buf[i] ^= key;
        }

        // intern returns the pooled copy, so equal constants share one String instance.
        return new String(buf).intern();
    }
}
