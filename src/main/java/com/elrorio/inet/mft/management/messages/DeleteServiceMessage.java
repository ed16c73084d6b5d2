/*
 * A management message that carries a domain name and a service descriptor, and neither may be
 * null. createOutgoing gets a fresh id by firing a GetIdRequest on the connection context before
 * it builds the message. DeleteServiceMessage$Assembler writes the domain name and then the
 * descriptor, and restore reads them back in that order to rebuild the message through the public
 * constructor. accept casts its handler to DeleteServiceMessage$Handler, so a handler of any other
 * type causes a ClassCastException.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteServiceMessage extends ManagerMsg {

    private String domainName;
    private ServiceDescriptor descriptor;

    public static DeleteServiceMessage createOutgoing(ConnectionContext serviceContext, String domainName,
                                                      ServiceDescriptor descriptor) {
        // The id comes from a GetIdRequest fired on the same context. Incoming messages skip this
        // step and use the id that the assembler read from the stream.
        return new DeleteServiceMessage(
            serviceContext,
            new GetIdRequest(serviceContext).fire().getId(),
            domainName,
            descriptor
        );
    }

    public DeleteServiceMessage(ConnectionContext serviceContext, long id, String domainName,
                                ServiceDescriptor descriptor) {
        super(serviceContext, id);
        // The constructor goes through the setters, so their null checks also apply when a message
        // is built.
        setDomainName(domainName);
        setDescriptor(descriptor);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        // A null domain name is rejected here, both at construction and on any later change.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The same guard applies to the descriptor, which the assembler stores right after the
        // domain name.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        // Only the prefix and the message id make up this text; the domain name and descriptor are
        // left out.
        return PARAMETERS_PREFIX + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DeleteServiceMessage$Handler) handler).handle(this);
    }

    @Override
    public String toString() {
        // The descriptor's own text sits between the prefix and the suffix, and the base class
        // text follows after it.
        return DESCRIPTOR_PREFIX + descriptor + DESCRIPTOR_SUFFIX + super.toString();
    }

    /**
     * These are filled once when the class is initialised. Each literal goes through toXorChars
     * and then decodeString, and the named constants below take their slots by index rather than
     * in array order.
     */
    private final static String[] encodedStrings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
    private static final String NAME = encodedStrings[3];
    private static final String PARAMETERS_PREFIX = encodedStrings[0];
    private static final String DESCRIPTOR_PREFIX = encodedStrings[1];
    private static final String DESCRIPTOR_SUFFIX = encodedStrings[2];

    /**
     * Only a one-character input has its char XORed, using the key that decodeString applies at
     * positions 4, 9, and so on. Empty or longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String theString) {
        char[] buf = theString.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 'F';
        }
        return buf;
    }

    // Reverses the position-dependent XOR applied to the string constants.
    private static String decodeString(final char[] buf) {
        // Each char is XORed with one of five keys chosen by index modulo 5. For example, index 7
        // gives 7 % 5 = 2, so the case 2 key is used.
        for (int i = 0, il = buf.length; i < il; ++i) {
            char key;
            switch (i % 5) {
                case 0:
                    key = '\004';
                    break;
                case 1:
                    key = 'T';
                    break;
                case 2:
                    key = 's';
                    break;
                case 3:
                    key = 'W';
                    break;
                default:
                    key = 'F';
                    break;
            }
            buf[i] ^= key;
        }

        // intern returns the pooled instance, so equal constants share one String object.
        return new String(buf).intern();
    }
}
