package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.ClassFilter;

import java.lang.reflect.Modifier;

/**
 * Selects the workflow action classes of an actions jar: concrete public subclasses of AbstractAction.
 */
final class ActionClassFilter implements ClassFilter {

    public boolean accept(Class type) {
        int modifiers = type.getModifiers();
        return AbstractAction.class.isAssignableFrom(type)
            && Modifier.isPublic(modifiers)
            && !Modifier.isAbstract(modifiers)
            && !type.isInterface();
    }
}
