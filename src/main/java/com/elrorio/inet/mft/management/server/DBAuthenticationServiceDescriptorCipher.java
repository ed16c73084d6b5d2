package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

class DBAuthenticationServiceDescriptorCipher implements ServiceDescriptorCipher {

    public ServiceDescriptor encryptPasswords(ServiceDescriptor descriptor) {
        DBAuthenticationServiceDescriptor clone = new DBAuthenticationServiceDescriptor((DBAuthenticationServiceDescriptor) descriptor);
        clone.setPassword(DomainDescriptorStore.getCrypter().encrypt(clone.getPassword()));
        return clone;
    }

    public ServiceDescriptor decryptPasswords(ServiceDescriptor descriptor) {
        DBAuthenticationServiceDescriptor clone = new DBAuthenticationServiceDescriptor((DBAuthenticationServiceDescriptor) descriptor);
        clone.setPassword(DomainDescriptorStore.getCrypter().decrypt(clone.getPassword()));
        return clone;
    }
}
