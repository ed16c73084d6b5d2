/*
 * Holds a host, a port and an optional filter text, and answers five yes/no questions, each asking
 * whether the filter contains one fixed entry of TOKENS. The filter is lower-cased once in the
 * constructor, so every check is a substring search in lower-case text, and a null filter makes
 * every check return false. TOKENS is built once at class load by passing each literal through
 * toCharArrayXor and then decodeString.
 */
package com.elrorio.inet.events;

import com.elrorio.inet.MimeMessage;

/**
 * Holds a host, a port and a lower-cased filter text that is checked for tokens.
 */
public class HostFilter implements java.io.Serializable {
    
    private MimeMessage host;
    private String filter = null;
    private int port;

    private static final String[] TOKENS = {
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor(""))};

    public HostFilter(MimeMessage host,int port,String filter) {
        this.host = host;
        this.port = port;
        if (filter!=null) {
          this.filter = filter.toLowerCase();
        }
    }

    public boolean matchesSecond( ) {
        return this.containsText(TOKENS[1]);
    }

    public boolean matchesFourth( ) {
        return this.containsText(TOKENS[3]);
    }

    public boolean matchesFifth( ) {
        return this.containsText(TOKENS[4]);
    }

    public boolean matchesThird( ) {
        return this.containsText(TOKENS[2]);
    }

    public boolean matchesFirst( ) {
        return this.containsText(TOKENS[0]);
    }

    /**
     * Returns the host
     */
    public MimeMessage getHost() {
        return this.host;
    }

    /**
     * Returns the port
     */
    public int getPort() {
        return this.port;
    }
    
    
    private boolean containsText(String text) {
        if (this.filter==null) {
          return false;
        }
        // indexOf returns -1 only when the text is absent, so a token found at position 0 still
        // counts as a match.
        return this.filter.indexOf(text)!=-1;
    }





    private static char[] toCharArrayXor(String data) {
        char[] dataChars = data.toCharArray();
        // Only a one-character input gets this extra XOR with 'N' before decodeString runs.
        if (dataChars.length == 1) {
            dataChars[0] ^= 'N';
        }
        return dataChars;
    }

    private static String decodeString(char[] data) {
        int dataLength = data.length;
        for (int i = 0; i < dataLength; i++) {
            char c = data[i];
            int xor;
            // The key cycles by index mod 5: index 7 gives 7 % 5 = 2, so that character is XORed
            // with 126.
            switch (i % 5) {
            case 1 :
                xor = 64;
                break;
            case 0 :
                xor = 49;
                break;
            case 2 :
                xor = 126;
                break;
            case 3 :
                xor = 113;
                break;
            default :
                xor = 78;
                break;
            }
            c ^= xor;
            data[i] = c;
        }
        return new String(data).intern();
    }    
    
    
}
