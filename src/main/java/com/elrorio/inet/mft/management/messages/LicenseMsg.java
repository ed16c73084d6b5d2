/*
 * Carries license details, the allowed descriptor classes, two permission flags and network
 * interface info as one manager message. license, allowedDescriptors and interfaces must be
 * non-null, while the two flags are primitives. LicenseMsg$Assembler reads every field through the
 * getters and rebuilds the message with the constructor. accept passes the message to a
 * LicenseMsg$Handler, and getName and getParametersString take their text from a static table
 * built by xorDecode.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.NetworkInterfaceInfo;

public class LicenseMsg extends ManagerMsg {

    private final LicenseInfo license;
    private final Class[] allowedDescriptors;
    private final boolean clientKeysAllowed;
    private final boolean accountQuotaAllowed;
    private final NetworkInterfaceInfo[] interfaces;
    /**
     * getName returns index 1, and index 0 prefixes the id in getParametersString.
     */
    private static final String[] licenseStrings = {LicenseMsg.xorDecode(toXorChars("")), LicenseMsg.xorDecode(toXorChars(""))};

    public LicenseMsg(ConnectionContext connectionContext, long id, LicenseInfo license, Class[] allowedDescriptors, boolean clientKeysAllowed, boolean accountQuotaAllowed, NetworkInterfaceInfo[] interfaces) {
        super(connectionContext, id);
        Assert.notNull(license);
        this.license = license;
        Assert.notNull(allowedDescriptors);
        // The array reference is stored as passed, and getAllowedDescriptors returns that same
        // array, so a caller that changes it also changes what this message holds.
        this.allowedDescriptors = allowedDescriptors;
        this.clientKeysAllowed = clientKeysAllowed;
        this.accountQuotaAllowed = accountQuotaAllowed;
        Assert.notNull(interfaces);
        this.interfaces = interfaces;
    }

    public LicenseInfo getLicense() {
        return license;
    }

    public Class[] getAllowedDescriptors() {
        return allowedDescriptors;
    }

    public boolean isClientKeysAllowed() {
        return clientKeysAllowed;
    }

    public boolean isAccountQuotaAllowed() {
        return accountQuotaAllowed;
    }

    public NetworkInterfaceInfo[] getInterfaces() {
        return interfaces;
    }

    @Override
    public String getName() {
        return LicenseMsg.licenseStrings[1];
    }

    @Override
    public String getParametersString() {
        return LicenseMsg.licenseStrings[0] + id;
    }

    /**
     * Casts the handler to LicenseMsg$Handler, so a handler of any other type throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((LicenseMsg$Handler) handler).handle(this);
    }

    // Prepares an obfuscated literal for decoding; short inputs get an extra XOR on the first char.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char input is XORed here with 0x4f (79); input of any other length passes
            // through unchanged.
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a repeating five-byte XOR key.
    private static String xorDecode(char[] chars) {
        // For index i the key is the (i % 5)-th of 51, 70, 86, 6, 79; for example, index 9 (9 % 5
        // = 4) is XORed with 79.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
