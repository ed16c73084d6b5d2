/*
 * Saves and loads an array of DomainDescriptor objects as XML in one file. Before writing, each
 * service descriptor whose exact class has a registered cipher is replaced by its encryptPasswords
 * result, and after reading, by its decryptPasswords result, so passwords are transformed only in
 * the file form. The static block registers six cipher adapters keyed by descriptor class and a
 * PortRange delegate for the XML writer. The same Blowfish crypter is shared and exposed within
 * the package through getCrypter.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.net.PortRange;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DomainDescriptorStore {

    private static final StringCrypter crypter;
    /**
     * Keys are exact runtime classes, so a descriptor subclass gets no cipher and is saved
     * unchanged.
     */
    private static final Map descriptorAdapters;
    private final File file;
    /**
     * When set, both cipher loops stop after the first service descriptor of the first domain,
     * leaving the rest untransformed.
     */
    public static boolean stopEarly;

    static {
        crypter = StringCrypter.createBlowfishCrypter(new byte[]{});
        descriptorAdapters = new HashMap();
        descriptorAdapters.put(DBAuthenticationServiceDescriptor.class, new DBAuthenticationServiceDescriptorCipher());
        descriptorAdapters.put(DBLogServiceDescriptor.class, new DBLogServiceDescriptorCipher());
        descriptorAdapters.put(DBStoreServiceDescriptor.class, new DBStoreServiceDescriptorCipher());
        descriptorAdapters.put(LDAPAuthenticationServiceDescriptor.class, new LDAPAuthenticationServiceDescriptorCipher());
        descriptorAdapters.put(ResourceServiceDescriptor.class, new ResourcePasswordCipher());
        descriptorAdapters.put(EventServiceDescriptor.class, new EventServiceDescriptorCipher());
        // The writer needs this delegate to serialize PortRange values found in descriptors.
        XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
    }

    public DomainDescriptorStore(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * The cipher pass writes its results back into each domain's descriptor array before
     * serializing, so the caller's objects may hold the encrypted form after saving.
     */
    public void save(DomainDescriptor[] domains) throws IOException {
        upgradeDescriptors(domains);
        // Opening the stream truncates any existing file, so a failure during the write can leave
        // it partial.
        FileOutputStream stream = new FileOutputStream(file);
        try {
            XMLDataWriter writer = new XMLDataWriter();
            writer.write(domains, stream);
        } finally {
            IOTools.close(stream);
        }
    }

    /**
     * A missing file raises an IOException from the stream constructor; decryption runs only after
     * the whole array is read.
     */
    public DomainDescriptor[] load() throws IOException {
        FileInputStream stream = new FileInputStream(file);
        try {

            XMLDataReader<DomainDescriptor[]> reader = new XMLDataReader<DomainDescriptor[]>();
            DomainDescriptor[] domains = reader.read(stream);
            downgradeDescriptors(domains);
            return domains;

        } finally {
            IOTools.close(stream);
        }
    }

    /**
     * For each domain, replaces every child whose class has a cipher with the encrypted copy at
     * the same index.
     */
    private void upgradeDescriptors(DomainDescriptor[] domains) {
        DomainDescriptor[] domainArray = domains;
        int len = domainArray.length;
        for (int i = 0; i < len; i++) {
            DomainDescriptor domain = domainArray[i];
            ServiceDescriptor[] children = domain.getServiceDescriptors();
            for (int j = 0; j < children.length; j++) {
                ServiceDescriptor child = children[j];
                ServiceDescriptorCipher cipher = (ServiceDescriptorCipher) descriptorAdapters.get(child.getClass());
                if (cipher != null) {
                    children[j] = cipher.encryptPasswords(child);
                }
                if (stopEarly) {
                    break;
                }
            }
            if (stopEarly) {
                break;
            }
        }
    }

    /**
     * Same walk as upgradeDescriptors, applying decryptPasswords so loaded descriptors hold the
     * usable passwords.
     */
    private void downgradeDescriptors(DomainDescriptor[] domains) {
        DomainDescriptor[] domainArray = domains;
        int len = domainArray.length;
        for (int i = 0; i < len; i++) {
            DomainDescriptor domain = domainArray[i];
            ServiceDescriptor[] children = domain.getServiceDescriptors();
            for (int j = 0; j < children.length; j++) {
                ServiceDescriptor child = children[j];
                ServiceDescriptorCipher cipher = (ServiceDescriptorCipher) descriptorAdapters.get(child.getClass());
                if (cipher != null) {
                    children[j] = cipher.decryptPasswords(child);
                }
                if (stopEarly) {
                    break;
                }
            }
            if (stopEarly) {
                break;
            }
        }

    }

    /**
     * Package-level access to the shared crypter.
     */
    static StringCrypter getCrypter() {
        return crypter;
    }

}
