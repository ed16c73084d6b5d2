package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

class DBStoreServiceDescriptorCipher implements ServiceDescriptorCipher {

    public ServiceDescriptor encryptPasswords(ServiceDescriptor descriptor) {
        DBStoreServiceDescriptor clone = new DBStoreServiceDescriptor((DBStoreServiceDescriptor) descriptor);
        clone.setPassword(DomainDescriptorStore.getCrypter().encrypt(clone.getPassword()));
        return clone;
    }

    public ServiceDescriptor decryptPasswords(ServiceDescriptor descriptor) {
        DBStoreServiceDescriptor clone = new DBStoreServiceDescriptor((DBStoreServiceDescriptor) descriptor);
        clone.setPassword(DomainDescriptorStore.getCrypter().decrypt(clone.getPassword()));
        return clone;
    }
}
