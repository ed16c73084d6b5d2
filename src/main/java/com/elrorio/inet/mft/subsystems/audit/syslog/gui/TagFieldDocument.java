/*
 * Plain text document that keeps its content matching a regular expression. setPatten compiles the
 * expression into one Matcher that is reused for every check. insertString builds the full text
 * that would result from an insertion and tests it as a whole, beeping and dropping the insertion
 * when it does not match unless SyslogServicePanel.allowInvalidInput is set. Removals are not
 * checked.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog.gui;

import java.awt.Toolkit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class TagFieldDocument extends PlainDocument {

    /**
     * Pattern text built once at class load with the same XOR scheme as the panel's table, but
     * with its own keys.
     */
    private static final String PATTERN = decodeChars(toXorChars(""));
    private Matcher matcher;

    public TagFieldDocument() {
        setPatten(PATTERN);
    }

    public TagFieldDocument(AbstractDocument.Content content) {
        super(content);
        setPatten(PATTERN);
    }

    /**
     * An invalid expression throws PatternSyntaxException from compile; the matcher starts on an
     * empty input and is reset for each later check.
     */
    public void setPatten(String aRegularExpression) {
        Pattern pattern = Pattern.compile(aRegularExpression);
        matcher = pattern.matcher("");
        try {
            matcher.reset(getText(0, getLength()));
            if (matcher.matches()) {
                remove(0, getLength());
            }
        } catch (BadLocationException ex) {
            // A BadLocationException from reading the whole content is treated as an internal
            // fault and rethrown as an Error.
            throw new Error(ex.getMessage(), ex);
        }
    }

    @Override
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        // Example: content "ab", offset 1, str "x" gives "axb", the whole text after insertion,
        // which is what the pattern must match.
        String newStr = getText(0, offset) + str + getText(offset, getLength() - offset);
        if (!isValidString(newStr)) {
            Toolkit.getDefaultToolkit().beep();
            // With the shared flag set the beep still sounds but the insertion goes ahead.
            if (!SyslogServicePanel.allowInvalidInput)
                return;
        }
        super.insertString(offset, str, a);
    }

    /**
     * A null matcher accepts everything; both constructors call setPatten, so null only appears
     * before that call has run.
     */
    private boolean isValidString(String str) {
        if (matcher != null) {
            matcher.reset(str);
            return matcher.matches();
        } else
            return true;
    }

    /**
     * Only a one-character input gets this extra XOR with 62; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 62;
        }

        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5, so index 0
     * uses 83 and index 7 uses 2; the result is interned.
     */
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for(int i = 0; length > i; ++i) {
            char c = buffer[i];
            int position = i % 5;
            short key;
            switch(position) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 62;
            }

            buffer[i] = (char)(c ^ key);
        }

        return (new String(buffer)).intern();
    }
}
