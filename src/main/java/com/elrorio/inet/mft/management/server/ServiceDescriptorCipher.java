/*
 * Converts the passwords inside a service descriptor in either direction and returns the resulting
 * descriptor; ResourcePasswordCipher returns a copy rather than the argument.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public interface ServiceDescriptorCipher {
    ServiceDescriptor encryptPasswords(ServiceDescriptor descriptor);

    ServiceDescriptor decryptPasswords(ServiceDescriptor descriptor);
}
