/*
 * Vetoes descriptor registrations that would add a second member of a group of service classes.
 * The constructor subscribes the guard to DescriptorRegistrationEvent on the given context, and
 * each event is checked against the group that ServiceClassLookup returns.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Equals;

public class AccessGuard implements ServiceLookupHandler {

    private final EventContext context;

    /**
     * Built once at class load by passing the empty literal through toXorChars and then xorDecode;
     * it comes before the event name in the denial message.
     */
    private static final String permissionMessage = xorDecode(toXorChars(""));

    public AccessGuard(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        this.context.bind(DescriptorRegistrationEvent.class, this);
    }

    // Denies the request when one of the grouped service classes is already present.
    public void handle(DescriptorRegistrationEvent event) {
        Class[] descriptors = new ServiceClassLookup(context).lookup().getClasses();
        // Events whose service class is outside the group return here untouched.
        if (Algorithms.find(descriptors, new Equals(event.getServiceClass())) == null) return;

        // The event's own class is in the group, so an existing service of that same class also
        // causes a denial.
        for (Class c : descriptors) {
            if (event.findService(c) != null) {
                event.setDenied(new PermissionException(permissionMessage + event.getName() + ""));
            }
        }
    }

    private static char[] toXorChars(String input) {
        char[] ca = input.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x08;
        return ca;
    }


    /**
     * XORs each char in place with a key picked by index mod 5, for example index 7 uses key 111,
     * then interns the string.
     */
    private static String xorDecode(char[] ca) {
        for (int i = 0, j = ca.length; i < j; i++) {
            char k = 0;
            switch (i%5) {
                case 0: k = 110; break;
                case 1: k = 71; break;
                case 2: k = 111; break;
                case 3: k = 97; break;
                default: k = 8; break;
            }
            ca[i] ^= k;
        }

        return (new String(ca)).intern();
    }
}
