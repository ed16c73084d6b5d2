/*
 * Vetoes descriptor registrations that would add a second member of a group of manager classes.
 * The constructor subscribes the guard to DescriptorRegistrationEvent on the given context, and
 * each event is checked against the classes that ManagerClassLookup returns.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Equals;

public class ServiceAccessGuard implements ServiceLookupHandler {

    private final EventContext context;

    /**
     * Built once at class load by passing the empty literal through toXorChars and then xorDecode;
     * it comes before the event name in the denial message.
     */
    private static final String permissionMessage = xorDecode(toXorChars(""));

    public ServiceAccessGuard(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        this.context.bind(DescriptorRegistrationEvent.class, this);
    }

    // Denies the request when one of the grouped manager classes is already present.
    public void handle(DescriptorRegistrationEvent event) {
        Class[] managerClasses = new ManagerClassLookup(this.context).lookup().getClasses();
        // Registrations whose service class is outside the manager group return here untouched.
        if (Algorithms.find(managerClasses, new Equals(event.getServiceClass())) == null) return;

        // The event's own class is part of the group, so an existing manager of that same class
        // also leads to a denial.
        for (Class managerClass : managerClasses) {
            if (event.findService(managerClass) != null) {
                event.setDenied(new PermissionException(permissionMessage + event.getName() + ""));
            }
        }
    }

    private static char[] toXorChars(String input) {
        char[] ca = input.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x4b;
        return ca;
    }


    /**
     * XORs each char in place with a key picked by index mod 5, for example index 9 uses key 75,
     * then interns the string.
     */
    private static String xorDecode(char[] ca) {
        for (int i = 0, j = ca.length; i < j; i++) {
            char k = 0;
            switch (i%5) {
                case 0: k = 99; break;
                case 1: k = 119; break;
                case 2: k = 18; break;
                case 3: k = 81; break;
                default: k = 75; break;
            }
            ca[i] ^= k;
        }

        return (new String(ca)).intern();
    }
}
