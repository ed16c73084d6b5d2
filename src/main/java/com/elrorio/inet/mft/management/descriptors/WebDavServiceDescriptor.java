/*
 * Records whether HTTP and HTTPS access are allowed, as two flags that default to false. equals
 * treats every WebDavServiceDescriptor as equal to any other, whatever its flags, so flag values
 * never tell two descriptors apart. toString returns fixed text computed at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

public class WebDavServiceDescriptor implements TransportServiceDescriptor {

    private boolean httpAllowed;
    private boolean httpsAllowed;

    private static final String description = decode(prepare(""));

    public WebDavServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
        setHttpAllowed(httpAllowed);
        setHttpsAllowed(httpsAllowed);
    }

    public WebDavServiceDescriptor() {
    }

    public boolean getHttpAllowed() {
        return httpAllowed;
    }

    public void setHttpAllowed(boolean httpAllowed) {
        this.httpAllowed = httpAllowed;
    }

    public boolean getHttpsAllowed() {
        return httpsAllowed;
    }

    public void setHttpsAllowed(boolean httpsAllowed) {
        this.httpsAllowed = httpsAllowed;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) is false. A subclass instance also counts
        // as equal.
        return o instanceof WebDavServiceDescriptor;
    }

    @Override
    public String toString() {
        // Returns the same interned text for every instance.
        return description;
    }

    // First step of reversing the XOR obfuscation of stored strings.
    private static char[] prepare(String s) {
        char[] data = s.toCharArray();
        if (data.length == 1) {
            // Only a one-character input gets this extra XOR.
            data[0] ^= 0x4d;
        }
        return data;
    }

    // XORs each character with a key cycling over five values.
    private static String decode(char[] data) {
        for (int i = 0; i < data.length; i++) {
            int key;
            // The key repeats every five positions. For example, indexes 1 and 6 share the case-1
            // key.
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 77;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }
}
