package com.elrorio.inet.vfs;

import java.beans.DefaultPersistenceDelegate;

/**
 * Persistence delegate that fixes the order of the constructor properties used by the
 * Java XMLEncoder.
 */
public final class PropertyOrderDelegate extends DefaultPersistenceDelegate {

    private static final String[] messages = {decrypt(stringToChars("")), decrypt(stringToChars("")),
    decrypt(stringToChars("")), decrypt(stringToChars("")), decrypt(stringToChars(""))};


    /**
     * Constructs an instance of {@link PropertyOrderDelegate}.
     */
    public PropertyOrderDelegate() {
        super(new String[]{messages[4],
                           messages[2], messages[1],
                           messages[0], messages[3]});
    }


    private static char[] stringToChars(String encString) {
        char[] encochars = encString.toCharArray();
        if ((encochars.length == 1)) encochars[0] = (char) (encochars[0]^0x28);
        return encochars;
    }

    // Decodes an obfuscated string by XOR-ing each char with a key cycling over five values.
    private static String decrypt(char[] encochars) {

        char[] decChars = encochars;
        int index = 0;
        int len = 0;

        for (int enc_length = decChars.length; enc_length > len; ) {
            char ch = decChars[index];

            switch (Math.abs(len % 5)) {
                case 0: decChars[index] = (char) (ch ^ 67); break;
                case 1: decChars[index] = (char) (ch ^ 108); break;
                case 2: decChars[index] = (char) (ch ^ 69); break;
                case 3: decChars[index] = (char) (ch ^ 68); break;
                default: decChars[index] = (char) (ch ^ 40);
            }

            index++;
            len++;
        }

        String decoded = new String (decChars);
        return decoded.intern();
    }




}
