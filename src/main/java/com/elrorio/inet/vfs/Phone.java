package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * Represents a phone number with an optional extension.
 */
public class Phone {

    private String code;
    private String number;
    private String extension;

    private static final String[] messages = {
        decrypt(stringToChars("")), decrypt(stringToChars("")),
        decrypt(stringToChars(""))
    };

    /**
     * Constructs a Phone with the specified country <code>code</code>,
     * <code>number</code>, and optional <code>extension</code>.
     *
     * @param code country code.
     * @param number phone number.
     * @param extension extension.
     */
    public Phone(String code, String number, String extension) {
        setCode(code);
        setNumber(number);
        setExtension(extension);
    }

    /**
     * Constructs a new Phone from a <code>that</code> Phone.
     *
     * @param that originator.
     */
    public Phone(Phone that) {
        this(that.code, that.number, that.extension);
    }

    /**
     * Constructs an uninitialized Phone.
     */
    public Phone() {
    }

    /**
     * Returns the country code.
     *
     * @return country code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the country code. Cannot be <code>null</code>.
     *
     * @param code country code.
     */
    public void setCode(String code) {
        Assert.notNull(code);
        this.code = code;
    }

    /**
     * Returns the phone number.
     *
     * @return phone number.
     */
    public String getNumber() {
        return number;
    }

    /**
     * Sets the phone number. Cannot be <code>null</code>.
     *
     * @param number phone number.
     */
    public void setNumber(String number) {
        Assert.notNull(number);
        this.number = number;
    }

    /**
     * Returns the extension.
     *
     * @return extension.
     */
    public String getExtension() {
        return extension;
    }

    /**
     * Sets the extension.
     *
     * @param extension extension.
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Returns a {@link String} representation of this Phone.
     */
    public String toString() {
        return new StringBuilder()
                .append(messages[0]).append(code)
                .append('\'')
                .append(messages[2]).append(number)
                .append('\'')
                .append(messages[1]).append(extension)
                .append('\'')
                .append('}')
                .toString();
    }


    private static char[] stringToChars(String encString) {
        char[] encochars = encString.toCharArray();
        if ((encochars.length == 1)) encochars[0] = (char) (encochars[0]^0x45);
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
                case 0: decChars[index] = (char) (ch ^ 104); break;
                case 1: decChars[index] = (char) (ch ^ 5); break;
                case 2: decChars[index] = (char) (ch ^ 64); break;
                case 3: decChars[index] = (char) (ch ^ 53); break;
                default: decChars[index] = (char) (ch ^ 69);
            }

            index++;
            len++;
        }

        String decoded = new String (decChars);
        return decoded.intern();
    }



}
