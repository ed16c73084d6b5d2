/*
 * Each method builds a new DBLogServiceDescriptor from the given one with its copy constructor,
 * runs that new object's password through the shared crypter from DomainDescriptorStore, sets the
 * result on it and returns it. encryptPasswords and decryptPasswords are the two directions of
 * this.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Password Encrypter
 */
class DBLogServiceDescriptorCipher implements ServiceDescriptorCipher {

    public ServiceDescriptor encryptPasswords(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException if any other ServiceDescriptor type is passed in.
        DBLogServiceDescriptor clone = new DBLogServiceDescriptor((DBLogServiceDescriptor) descriptor);
        clone.setPassword(DomainDescriptorStore.getCrypter().encrypt(clone.getPassword()));
        return clone;
    }

    public ServiceDescriptor decryptPasswords(ServiceDescriptor descriptor) {
        DBLogServiceDescriptor clone = new DBLogServiceDescriptor((DBLogServiceDescriptor) descriptor);
        clone.setPassword(DomainDescriptorStore.getCrypter().decrypt(clone.getPassword()));
        return clone;
    }
}
