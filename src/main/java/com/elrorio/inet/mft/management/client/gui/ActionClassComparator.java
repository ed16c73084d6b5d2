package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Comparator;

/**
 * Orders workflow action classes by their simple class name, the name the client shows for an action.
 */
final class ActionClassComparator implements Comparator<Class> {

    private final EventContext context;

    public ActionClassComparator(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public int compare(Class first, Class second) {
        return getName(first).compareToIgnoreCase(getName(second));
    }

    private static String getName(Class type) {
        String name = type.getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
