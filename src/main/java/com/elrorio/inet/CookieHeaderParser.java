/*
 * Splits a header value into RecipientAddress tokens at commas and semicolons. It scans character
 * by character and tracks quote, parenthesis and address state so that some separators stay inside
 * the text. The constructor parses once, and getElements enumerates the collected tokens in input
 * order.
 */
package com.elrorio.inet;

import java.util.Enumeration;
import java.util.Vector;

public class CookieHeaderParser {

    private static final char QUOTE = '"';
    private static final char COMMA = ',';
    private static final char SEMICOLON = ';';
    private static final char AT_SIGN = '@';
    private static final char OPEN_PAREN = '(';
    private static final char CLOSE_PAREN = ')';

    /**
     * Filled only by parse; each element is a RecipientAddress built from trimmed text.
     */
    private Vector tokens = new Vector();

    /**
     * A null string leaves the token list empty.
     */
    public CookieHeaderParser(String s) {

        if (s != null) {
            parse(s);
        }
    }

    /**
     * Enumerates the live Vector, not a copy.
     */
    public Enumeration getElements() {
        return tokens.elements();
    }

    private void parse(String s) {

        // Read once per parse. When it is false, every case below ends at its own guarded break,
        // so no case falls into the next.
        boolean debug = MimeMessage.reentrant;

        char[] chars = s.toCharArray();

        boolean insideParen = false;
        boolean insideComment = false;
        boolean insideQuote = false;
        boolean insideQuotedString = false;
        boolean isAddress = false;
        StringBuffer temp = new StringBuffer();

        for (int i = 0; i < chars.length; i++) {

            char x = chars[i];

            switch (x) {

                // An @ marks the current token as an address; only address tokens are split at
                // separators.
                case AT_SIGN:
                    isAddress = true;
                    temp.append(x);
                    if (!debug) {
                        break;
                    }

                case OPEN_PAREN:
                    insideParen = true;
                    temp.append(x);
                    if (!debug) {
                        break;
                    }

                case CLOSE_PAREN:
                    insideComment = true;
                    temp.append(x);
                    if (!debug) {
                        break;
                    }

                // The first quote opens a quoted section and a later one sets insideQuotedString,
                // after which a separator ends the token.
                case QUOTE:
                    if (!insideQuote) {

                        insideQuote = true;

                        if (debug) {
                            insideQuotedString = true;
                        }
                    } else {

                        insideQuotedString = true;
                    }

                    temp.append(x);
                    if (!debug) {
                        break;
                    }

                // Example: "x, y@z" keeps its comma because no @ has been seen yet, giving one
                // token, while "a@b, c@d" splits into a@b and c@d.
                case COMMA:
                case SEMICOLON:

                    // In an address token, a separator emits the token when outside quotes and
                    // parentheses, and stays in the text while a quote or parenthesis is open.
                    // After a closed quote it emits the token. Otherwise the separator is dropped,
                    // unless both parentheses have been seen, in which case it emits the token.
                    if (isAddress) {

                        if (!insideQuote && !insideParen) {

                            tokens.addElement(
                                    new RecipientAddress(temp.toString().trim()));

                            insideParen = false;
                            insideComment = false;
                            insideQuote = false;
                            insideQuotedString = false;
                            isAddress = false;
                            temp = new StringBuffer();
                            if (!debug) {
                                break;
                            }
                        }

                        if (insideQuote && !insideQuotedString) {
                            temp.append(x);
                            if (!debug) {
                                break;
                            }
                        }

                        if (insideParen && !insideComment) {
                            temp.append(x);
                            if (!debug) {
                                break;
                            }
                        }

                        if (insideQuote && insideQuotedString) {

                            tokens.addElement(
                                    new RecipientAddress(temp.toString().trim()));

                            insideParen = false;
                            insideComment = false;
                            insideQuote = false;
                            insideQuotedString = false;
                            isAddress = false;
                            temp = new StringBuffer();
                            if (!debug) {
                                break;
                            }
                        }

                        if (!insideParen || !insideComment) {
                            break;
                        }

                        tokens.addElement(
                                new RecipientAddress(temp.toString().trim()));

                        insideParen = false;
                        insideComment = false;
                        insideQuote = false;
                        insideQuotedString = false;
                        isAddress = false;
                        temp = new StringBuffer();
                        if (!debug) {
                            break;
                        }
                    }

                    // Separators outside an address token stay in the text.
                    temp.append(x);
                    if (!debug) {
                        break;
                    }

                default:
                    temp.append(x);
            }

            if (debug) {
                break;
            }
        }

        // Text after the last separator becomes the final token unless it trims to nothing.
        String last = temp.toString().trim();

        if (last.length() > 0) {
            tokens.addElement(new RecipientAddress(last));
        }
    }
}
