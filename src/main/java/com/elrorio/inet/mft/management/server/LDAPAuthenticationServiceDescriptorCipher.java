package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

class LDAPAuthenticationServiceDescriptorCipher implements ServiceDescriptorCipher {

    public ServiceDescriptor encryptPasswords(ServiceDescriptor descriptor) {
        LDAPAuthenticationServiceDescriptor clone = new LDAPAuthenticationServiceDescriptor((LDAPAuthenticationServiceDescriptor) descriptor);
        clone.setPassword(DomainDescriptorStore.getCrypter().encrypt(clone.getPassword()));
        return clone;
    }

    public ServiceDescriptor decryptPasswords(ServiceDescriptor descriptor) {
        LDAPAuthenticationServiceDescriptor clone = new LDAPAuthenticationServiceDescriptor((LDAPAuthenticationServiceDescriptor) descriptor);
        clone.setPassword(DomainDescriptorStore.getCrypter().decrypt(clone.getPassword()));
        return clone;
    }
}
