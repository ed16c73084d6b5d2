package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.functor.RegexValueReplacer;
import com.elrorio.util.functor.RegexValueSubstituter;
import com.elrorio.util.functor.UnaryFunction;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Variable names and filters that replace them in text.
 */
public class Variables {

    /**
     * Variables for template files.
     */
    public static final String[] TEMPLATE_VARIABLES =
            new String[]{ decodeString(prepareChars("")), decodeString(prepareChars("")),
                    decodeString(prepareChars("")), decodeString(prepareChars("")) };

    /**
     * Variables for path parameters.
     */
    public static final String[] PATH_VARIABLES =
            new String[]{ decodeString(prepareChars("")), decodeString(prepareChars("")),
                    decodeString(prepareChars("")), decodeString(prepareChars("")) };

    /**
     * Variables for authentication parameters.
     */
    public static final String[] AUTHENTICATION_VARIABLES =
            new String[]{ decodeString(prepareChars("")), decodeString(prepareChars("")) };

    /**
     * Variables in email message text. 
     */
    public static final String[] EMAIL_VARIABLES =
            new String[]{ decodeString(prepareChars("")), decodeString(prepareChars("")),
                    decodeString(prepareChars("")), decodeString(prepareChars("")) };

    private static final String DECORATION = "";

    public static String decorate(String var) {
        return DECORATION + var + DECORATION;
    }

    private static final String INSTALLDIR = decodeString(prepareChars(""));
    private static final String DOMAIN = decodeString(prepareChars(""));
    private static final String USERNAME = decodeString(prepareChars(""));
    private static final String PASSWORD = decodeString(prepareChars(""));
    private static final String CRLF = decorate(decodeString(prepareChars("")));
    private static final String DATE = decorate(decodeString(prepareChars("")));
    private static final String RESET_PASSWORD_URI = decorate(decodeString(prepareChars("")));

    private static final String DATE_FORMAT = decodeString(prepareChars(""));
    private static final String QUERYATTR_PATTERN = decodeString(prepareChars(""));
    private static final String DBCOLUMN_PATTERN = decodeString(prepareChars(""));
    private static final String VARIABLE = decodeString(prepareChars(""));

    /**
     * Creates a filter to replace the domain in variables.
     */
    public static UnaryFunction<String, String> domainFilter(String domain) {
        return new RegexValueReplacer(DOMAIN, domain);
    }

    /**
     * Creates a filter to replace the username in variables.
     */
    public static UnaryFunction<String, String> usernameFilter(String username) {
        return new RegexValueReplacer(USERNAME, username);
    }

    /**
     * Creates a filter to replace the password in variables.
     */
    public static UnaryFunction<String, String> passwordFilter(String password) {
        return new RegexValueReplacer(PASSWORD, password);
    }

    /**
     * Creates a filter to complete templates.
     */
    public static UnaryFunction<String, String> templateFilter(String domain, String username,
                                                               Map<String, String> passwords) {
        return RegexValueReplacer.make(passwords)
                .then(installdirFilter())
                .then(domainFilter(domain))
                .then(usernameFilter(username));
    }

    /**
     * Creates a filter to complete templates.
     */
    public static UnaryFunction<String, String> templateFilter(String domain, String username) {
        return installdirFilter()
                .then(domainFilter(domain))
                .then(usernameFilter(username));
    }

    /**
     * Creates a filter to complete authentication string parameters.
     */
    public static UnaryFunction<String, String> authenticationFilter(String username, String password) {
        return usernameFilter(username).then(passwordFilter(password));
    }

    /**
     * Creates a filter to complete notification messages.
     */
    public static UnaryFunction<String, String> emailFilter(String username) {
        return usernameFilter(username).then(newLineFilter());
    }

    /**
     * Creates a filter to complete reminder messages.
     */
    public static UnaryFunction<String, String> passwordRemainderEmailFilter(String username, Date date) {
        return emailFilter(username).then(dateFilter(date));
    }

    /**
     * Creates a filter for the reset password email notification.
     *
     * @param uri the reset password uri
     * @return the variable filter for the reset password email notification
     */
    public static UnaryFunction<String, String> resetPasswordEmailFilter(String uri) {
        return (new RegexValueReplacer(RESET_PASSWORD_URI, uri)).then(newLineFilter());
    }

    /**
     * Creates a filter to replace the newline variable.
     */
    public static UnaryFunction<String, String> newLineFilter() {
        return new RegexValueReplacer(CRLF, System.getProperty(decodedStrings[1], "\n"));
    }

    /**
     * Creates a filter to replace the date.
     */
    public static UnaryFunction<String, String> dateFilter(Date date) {
        return dateFilter(date, DATE_FORMAT);
    }

    public static UnaryFunction<String, String> dateFilter(Date date, String dateFormat) {
        return new RegexValueReplacer(DATE, new SimpleDateFormat(dateFormat).format(date));
    }

    /**
     * Creates a filter to substitute for the install dir.
     */
    public static UnaryFunction<String, String> installdirFilter() {
        return new RegexValueReplacer(INSTALLDIR, getInstallDir());
    }

    /**
     * Creates a filter to replace db column pattern.
     */
    public static UnaryFunction<String, String> dbcolumnPattern() {
        return new RegexValueSubstituter(DBCOLUMN_PATTERN, VARIABLE);
    }

    /**
     * Creates a filter to replace query attribute pattern.
     */
    public static UnaryFunction<String, String> queryattrPattern() {
        return new RegexValueSubstituter(QUERYATTR_PATTERN, VARIABLE);
    }

    public static int counter = 0;

    public static String getInstallDir() {
        try {
            return new File("").getCanonicalPath().replaceAll(decodedStrings[0], "");
        } catch (IOException e) {
            return "";
        }
    }

    private Variables() {}

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'Q';
        }
        return chars;
    }

    /**
     * Restores a string stored in XOR-masked form.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] decodedStrings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };
}
