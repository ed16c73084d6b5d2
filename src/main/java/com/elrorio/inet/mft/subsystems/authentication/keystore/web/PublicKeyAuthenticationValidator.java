/*
 * Validates a key-generation web request in three steps: the length field must parse, the
 * submitted challenge must equal a value kept in the HTTP session, and the two password entries
 * must match. The generic Validator entry point casts the message and hands it to the typed
 * overload. The first two failures write a text result and stop; a password mismatch records an
 * error key instead.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;

import java.util.Arrays;

class PublicKeyAuthenticationValidator implements Validator {

    /**
     * Table of result texts and the session attribute name, filled once at class load and read
     * only by index.
     */
    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    @Override
    public void validate(WebMsg _msg, ResponseResult _result) {
        // Any message that is not a GenerateKeyMessage fails here with a ClassCastException.
        validate((GenerateKeyMessage) _msg, _result);
    }

    public void validate(GenerateKeyMessage _msg, ResponseResult _result) {
        try {
            // The value is discarded; the call is made only so an unparsable length surfaces as
            // NumberFormatException.
            _msg.getLength();
        } catch (NumberFormatException e) {
            _result.setText(strings[1], false);
            return;
        }

        String challenge = _msg.getChallenge();
        String expectedValue = (String) _msg.getRequestContext().getHttpSessionAttribute(strings[3]);

        // A missing session value gives a null expectedValue, so equals fails and any challenge is
        // rejected.
        if (challenge == null || !challenge.equals(expectedValue)) {
            _result.setText(strings[0], false);
            return;
        }

        // Arrays.equals treats two null arrays as equal, so only differing contents or one null
        // array record the error key.
        if (!Arrays.equals(_msg.getFilePassword(), _msg.getFileConfirmPassword())) {
            _result.setErrorKey(strings[2]);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 21;
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five fixed values picked by its index mod 5, and the result
     * is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 83 : i % 5 == 1 ? 23 : i % 5 == 2 ? 56 : i % 5 == 3 ? 61 : 21));
        }
        return new String(chars).intern();
    }
}
