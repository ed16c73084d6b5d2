package com.elrorio.inet;

/**
 * A mail address as written in a header: <code>Name &lt;user@host&gt;</code>,
 * <code>user@host (Name)</code> or <code>user@host</code>.
 */
public class RecipientAddress {

    private final String name;
    private final String address;

    public RecipientAddress(String text) {
        String value = (text != null) ? text.trim() : "";
        String personal = null;
        int open = value.lastIndexOf('<');
        int close = value.lastIndexOf('>');
        if ((open >= 0) && (close > open)) {
            personal = value.substring(0, open).trim();
            value = value.substring(open + 1, close).trim();
        } else {
            open = value.indexOf('(');
            close = value.lastIndexOf(')');
            if ((open >= 0) && (close > open)) {
                personal = value.substring(open + 1, close).trim();
                value = value.substring(0, open).trim();
            }
        }
        if ((personal != null) && (personal.length() >= 2)
                && (personal.charAt(0) == '"') && (personal.charAt(personal.length() - 1) == '"')) {
            personal = personal.substring(1, personal.length() - 1);
        }
        this.name = personal;
        this.address = value;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * @return whether the address has the form local-part@domain, without blanks
     */
    public boolean isValid() {
        int at = address.indexOf('@');
        if ((at <= 0) || (at != address.lastIndexOf('@')) || (at == address.length() - 1)) {
            return false;
        }
        for (int i = 0; i < address.length(); i++) {
            char c = address.charAt(i);
            if (Character.isWhitespace(c) || (c == '<') || (c == '>') || (c == ',') || (c == ';')) {
                return false;
            }
        }
        return true;
    }
}
