/*
 * Holds the connection and transfer settings shared by remote actions: host, port, credentials, a
 * transfer-mode string, an optional debug-log file and a retry interval, all set through plain
 * setters that do no checking. It gives subclasses a debug PrintStream opened on the log file and
 * builds regexes through one shared Perl5 factory. skipFlag is a public static int that the
 * transfer-mode and listing helpers in the subclasses read; when it is zero they return at the
 * first match.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractRemoteAction extends AbstractAction {
    /**
     * Transfer-mode names offered to subclasses, built at class load through scramble and
     * unscramble.
     */
    protected static final String AUTO = unscramble(
        scramble("")
                                       );
    protected static final String ASCII = unscramble(
        scramble("")
                                       );
    protected static final String BINARY = unscramble(
        scramble("")
                                       );
    /**
     * One factory is shared by every instance; createRegex compiles through it.
     */
    protected static final RegexFactory REGEX_FACTORY = new Perl5RegexFactory();

    protected String hostname;
    protected int port;
    protected String username;
    protected String password;

    protected String transferMode;
    protected String debugFile;
    /**
     * Stored as given; no unit or range is enforced here.
     */
    protected int retryInterval;

    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int retryinterval) {
        this.retryInterval = retryinterval;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(String transferMode) {
        this.transferMode = transferMode;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    /**
     * Opens the file in append mode, so successive runs add to the same log, and each call opens a
     * new stream. Returns null when debugFile fails StringTools.isValidString, so callers must
     * check for null before use.
     */
    protected PrintStream createDebugStream() throws IOException {
        if (StringTools.isValidString(debugFile)) {
            return new PrintStream(new FileOutputStream(debugFile, true));
        } else
            return null;
    }

    /**
     * A valid pattern is compiled by REGEX_FACTORY, and any compile failure propagates as an
     * exception. Otherwise the method returns a new PositiveRegex without compiling anything.
     */
    protected Regex createRegex(String regex) throws Exception {
        if (StringTools.isValidString(regex)) {
            return REGEX_FACTORY.create(regex);
        } else
            return new PositiveRegex();
    }

    /**
     * Zero by default. In that case the selection helpers in the subclasses return at the first
     * match, and a nonzero value makes them keep checking or cuts their loops to a single pass.
     */
    public static int skipFlag;

    /**
     * Applies XOR 46 only to one-character input.
     */
    private static char[] scramble(String stringToBeScrambled) {
        char[] charArray = stringToBeScrambled.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char)(charArray[0] ^ 46);
        }
        return charArray;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String unscramble(char[] scrambledCharArray) {
        char[] charArray = scrambledCharArray;
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = (char)(charArray[i] ^ (char)((i % 5 == 0 ? 112 :
                                          (i % 5 == 1 ? 8 :
                                          (i % 5 == 2 ? 94 :
                                          (i % 5 == 3 ? 123 :
                                          46))))));
        }
        return new String(charArray).intern();
    }
}
