/*
 * Holds two flags saying whether plain HTTP and HTTPS are allowed for a transport, plus one
 * description string that toString returns for every instance. The description is built once at
 * class load by passing a literal through toXorChars and then decodeString. The no-arg constructor
 * leaves both flags false; the two-argument constructor sets them through the setters.
 */
package com.elrorio.inet.mft.management.descriptors;

public class HttpServiceDescriptor implements TransportServiceDescriptor {

    private boolean httpAllowed;
    private boolean httpsAllowed;
    /**
     * Computed once during class initialisation; because decodeString interns its result, all
     * instances return the identical String object from toString.
     */
    private static final String description = decodeString(toXorChars(""));

    public HttpServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
        setHttpAllowed(httpAllowed);
        setHttpsAllowed(httpsAllowed);
    }

    public HttpServiceDescriptor() {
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
        return o instanceof HttpServiceDescriptor;
    }

    @Override
    public String toString() {
        return description;
    }

    /**
     * Changes only a one-character input, by XOR with the same constant that decodeString uses at
     * positions where i % 5 is 4; empty or longer input comes back as its plain characters in a
     * fresh array.
     */
    private static char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 58;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, so index 7 uses the
     * case-2 key and index 5 shares the case-0 key with index 0; overwriting the passed array is
     * harmless because toXorChars always supplies a fresh one.
     */
    private static String decodeString(char as[])
    {
        int len = as.length;
        char arr[] = as;
        for(int i = 0; i < len; i++)
        {
            char temp[] = arr;
            int index = i;
            char ctmp = temp[index];
            int key;
            switch(i % 5)
            {
            case 0:
                key = 84;
                break;

            case 1:
                key = 90;
                break;

            case 2:
                key = 102;
                break;

            case 3:
                key = 92;
                break;

            default:
                key = 58;
                break;
            }
            temp[index] = (char)(ctmp ^ key);
        }

        return (new String(arr)).intern();
    }
}
