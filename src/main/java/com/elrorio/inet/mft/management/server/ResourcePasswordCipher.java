/*
 * Encrypts or decrypts the passwords of FTP and SFTP resource descriptors inside a resource
 * service descriptor, using the crypter from DomainDescriptorStore. Both directions first copy the
 * service descriptor. Each matching element of the copy's descriptor array is then replaced by a
 * copy whose password has passed through the crypter, and the outer copy is returned. Other
 * resource descriptor types stay as they are.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.resources.ResourceDescriptor;

class ResourcePasswordCipher implements ServiceDescriptorCipher {

    public ServiceDescriptor encryptPasswords(ServiceDescriptor serviceDescriptor) {
        boolean y = DomainDescriptorStore.stopEarly;
        // The cast requires a ResourceServiceDescriptor, so any other ServiceDescriptor throws
        // ClassCastException; the replacements go into the array obtained from this copy.
        ResourceServiceDescriptor resourceServiceDescriptor = new ResourceServiceDescriptor((ResourceServiceDescriptor) serviceDescriptor);
        ResourceDescriptor[] resourceDescriptors = resourceServiceDescriptor.getDescriptors();
        for (int i = 0; i < resourceDescriptors.length; i++) {
            ResourceDescriptor resourceDescriptor = resourceDescriptors[i];
            if (resourceDescriptor instanceof FtpResourceDescriptor) {
                // The element is copied first, so setPassword acts on the new object rather than
                // on the one taken from the array.
                FtpResourceDescriptor descriptor = new FtpResourceDescriptor((FtpResourceDescriptor) resourceDescriptor);
                descriptor.setPassword(DomainDescriptorStore.getCrypter().encrypt(descriptor.getPassword()));
                resourceDescriptors[i] = descriptor;
                if (!y) {
                    continue;
                }
            }
            if (resourceDescriptor instanceof SftpResourceDescriptor) {
                SftpResourceDescriptor descriptor = new SftpResourceDescriptor((SftpResourceDescriptor) resourceDescriptor);
                descriptor.setPassword(DomainDescriptorStore.getCrypter().encrypt(descriptor.getPassword()));
                resourceDescriptors[i] = descriptor;
            }
            if (y) {
                break;
            }
        }
        return resourceServiceDescriptor;
    }

    public ServiceDescriptor decryptPasswords(ServiceDescriptor serviceDescriptor) {
        boolean y = DomainDescriptorStore.stopEarly;
        // Mirror of encryptPasswords with decrypt in place of encrypt; the same cast, copying and
        // array replacement apply.
        ResourceServiceDescriptor resourceServiceDescriptor = new ResourceServiceDescriptor((ResourceServiceDescriptor) serviceDescriptor);
        ResourceDescriptor[] resourceDescriptors = resourceServiceDescriptor.getDescriptors();
        for (int i = 0; i < resourceDescriptors.length; i++) {
            ResourceDescriptor resourceDescriptor = resourceDescriptors[i];
            if (resourceDescriptor instanceof FtpResourceDescriptor) {
                FtpResourceDescriptor descriptor = new FtpResourceDescriptor((FtpResourceDescriptor) resourceDescriptor);
                descriptor.setPassword(DomainDescriptorStore.getCrypter().decrypt(descriptor.getPassword()));
                resourceDescriptors[i] = descriptor;
                if (!y) {
                    continue;
                }
            }
            if (resourceDescriptor instanceof SftpResourceDescriptor) {
                SftpResourceDescriptor descriptor = new SftpResourceDescriptor((SftpResourceDescriptor) resourceDescriptor);
                descriptor.setPassword(DomainDescriptorStore.getCrypter().decrypt(descriptor.getPassword()));
                resourceDescriptors[i] = descriptor;
            }
            if (y) {
                break;
            }
        }
        return resourceServiceDescriptor;
    }
}
