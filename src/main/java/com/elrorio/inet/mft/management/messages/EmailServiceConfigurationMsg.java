/*
 * A management message that pairs an EmailServiceConfiguration with a Properties set, and neither
 * may be null. createOutgoing gets its id from a GetIdRequest, while the assembler's restore
 * passes in the id it read from the stream. Both fields are final, and the getters return the same
 * objects they hold. accept casts the handler to EmailServiceConfigurationMsg$Handler before it
 * calls handle.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

public class EmailServiceConfigurationMsg extends ManagerMsg {

    private final EmailServiceConfiguration configuration;
    private final Properties properties;

    public static EmailServiceConfigurationMsg createOutgoing(ConnectionContext serviceContext, EmailServiceConfiguration emailServiceConfiguration,
                                                              Properties properties) {
        // A new id is fired for each outgoing message on this context before the message is built.
        return new EmailServiceConfigurationMsg(
            serviceContext,
            new GetIdRequest(serviceContext).fire().getId(),
            emailServiceConfiguration,
            properties
        );
    }

    public EmailServiceConfigurationMsg(ConnectionContext serviceContext, long id,
                                        EmailServiceConfiguration configuration, Properties properties) {
        super(serviceContext, id);
        // Each argument is checked before it is assigned, so a null configuration stops
        // construction before the properties are checked.
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        // Only the prefix and id are shown here; the configuration and properties are left out.
        return PARAMETERS_PREFIX + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((EmailServiceConfigurationMsg$Handler) handler).handle(this);
    }

    /**
     * These are built once when the class is initialised: toXorChars and then decodeString is run
     * on each literal. NAME takes slot 0 and the prefix takes slot 1.
     */
    private final static String[] encodedStrings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
    private static final String NAME = encodedStrings[0];
    private static final String PARAMETERS_PREFIX = encodedStrings[1];

    /**
     * Only a one-character input is changed, by XORing its char with the key used at index 4.
     */
    private static char[] toXorChars(String theString) {
        char[] buf = theString.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= '\u001d';
        }
        return buf;
    }

    // Reverses the position-dependent XOR applied to the string constants.
    private static String decodeString(final char[] buf) {
        // The key cycles every five chars. For example, index 6 gives 6 % 5 = 1, so the case 1 key
        // is used.
        for (int i = 0, il = buf.length; i < il; ++i) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 'N';
                    break;
                case 1:
                    key = '%';
                    break;
                case 2:
                    key = 'T';
                    break;
                case 3:
                    key = 's';
                    break;
                default:
                    key = '\u001d';
                    break;
            }
            buf[i] ^= key;
        }

        // Interning makes equal decoded constants share one pooled String.
        return new String(buf).intern();
    }
}
