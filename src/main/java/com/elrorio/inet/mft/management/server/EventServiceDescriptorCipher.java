package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.ArrayList;
import java.util.List;

/**
 * Enciphers and deciphers the password parameters of the trigger actions in the stored domain file.
 */
class EventServiceDescriptorCipher implements ServiceDescriptorCipher {

    public ServiceDescriptor encryptPasswords(ServiceDescriptor descriptor) {
        return convert((EventServiceDescriptor) descriptor, true);
    }

    public ServiceDescriptor decryptPasswords(ServiceDescriptor descriptor) {
        return convert((EventServiceDescriptor) descriptor, false);
    }

    private ServiceDescriptor convert(EventServiceDescriptor descriptor, boolean encrypt) {
        Trigger[] triggers = descriptor.getTriggers();
        Trigger[] clones = new Trigger[triggers.length];
        for (int i = 0; i < triggers.length; i++) {
            Trigger clone = new Trigger(triggers[i]);
            ActionContext[] contexts = clone.getContexts();
            for (int j = 0; contexts != null && j < contexts.length; j++) {
                ActionContext context = contexts[j];
                for (String name : getPasswordParameters(context.getActionClass())) {
                    String value = context.getParameter(name);
                    if (value != null) {
                        context.setParameter(name, encrypt
                                ? DomainDescriptorStore.getCrypter().encrypt(value)
                                : DomainDescriptorStore.getCrypter().decrypt(value));
                    }
                }
            }
            clones[i] = clone;
        }
        return new EventServiceDescriptor(clones);
    }

    private static List<String> getPasswordParameters(Class actionClass) {
        List<String> names = new ArrayList<String>();
        if (actionClass == null) {
            return names;
        }
        try {
            PropertyDescriptor[] descriptors = ((AbstractAction) actionClass.newInstance()).getPropertyDescriptors();
            for (PropertyDescriptor propertyDescriptor : descriptors) {
                if (propertyDescriptor.getFieldType() instanceof PasswordField) {
                    names.add(propertyDescriptor.getPropertyName());
                }
            }
        } catch (Exception e) {
            // an action that cannot be made has no parameters to encipher
        }
        return names;
    }
}
