/*
 * Requests that one service descriptor be replaced by another within a named domain. A message is
 * built either through createOutgoing, which draws an id from a GetIdRequest on the context, or
 * directly through the constructor. The constructor routes all three values through the setters,
 * so the same checks apply in both cases: the domain name and the new descriptor must be non-null,
 * while the old descriptor may be null. The fields stay mutable through the setters after
 * construction. toString, getName and getParametersString join entries of a static string table
 * with field values.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ReplaceServiceMessage extends ManagerMsg {

    /**
     * Assigned only through setDomainName, so it is non-null once construction finishes.
     */
    private String domainName;
    /**
     * Unlike the other two fields, this one has no null check.
     */
    private ServiceDescriptor oldDescriptor;
    private ServiceDescriptor newDescriptor;

    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};


    public static ReplaceServiceMessage createOutgoing(ConnectionContext serviceContext,
                                                       String domainName,
                                                       ServiceDescriptor oldDescriptor,
                                                       ServiceDescriptor newDescriptor) {
        long id = new GetIdRequest(serviceContext).fire().getId();
        return new ReplaceServiceMessage(serviceContext, id, domainName, oldDescriptor, newDescriptor);
    }


    public ReplaceServiceMessage(ConnectionContext serviceContext,
                                 long id,
                                 String domainName,
                                 ServiceDescriptor oldDescriptor,
                                 ServiceDescriptor newDescriptor) {
        super(serviceContext, id);
        // Because the constructor calls the setters, validation lives in one place. A subclass
        // that overrides them would see them run before its own fields are initialized.
        setDomainName(domainName);
        setOldDescriptor(oldDescriptor);
        setNewDescriptor(newDescriptor);
    }


    public String getDomainName() {
        return domainName;
    }


    public void setDomainName(String name) {
        Assert.notNull(name);
        domainName = name;
    }


    public ServiceDescriptor getOldDescriptor() {
        return oldDescriptor;
    }


    /**
     * Accepts null, unlike setNewDescriptor and setDomainName.
     */
    public void setOldDescriptor(ServiceDescriptor descriptor) {
        oldDescriptor = descriptor;
    }


    public ServiceDescriptor getNewDescriptor() {
        return newDescriptor;
    }


    public void setNewDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        newDescriptor = descriptor;
    }


    @Override
    public String getName() {
        return strings[4];
    }


    @Override
    public String getParametersString() {
        // The id is appended after entry 3; getName returns entry 4.
        return (strings[3]) + (id);
    }


    @Override
    protected void accept(EventHandler eventHandler) {
        ((ReplaceServiceMessage$Handler) eventHandler).handle(this);
    }


    @Override
    public String toString() {
        // String concatenation turns a null old descriptor into "null", and super.toString
        // supplies the trailing part.
        return (strings[0]) + (oldDescriptor) +
                (strings[1]) + (newDescriptor) +
                (strings[2]) + (super.toString());
    }


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The XOR with 0x7c applies only to input that is exactly one character long.
            chars[0] ^= 0x7c;
        }
        return chars;
    }


    // Reverses the repeating five-key XOR applied to the stored constants
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 124;
                    break;
            }
            // Position modulo 5 selects the key, so index 9 falls to the default key, 124.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
