/*
 * Extends the FTP action for FTP over SSL/TLS: instead of a client it builds ConnectionSettings
 * carrying host, credentials, port, passive flag, a security mode and optional debug output.
 * connectionType holds one of the three mode names declared here and defaults to AUTH_TLS;
 * setConnectionStrategy maps it onto the matching ConnectionSettings constant. setTransferMode
 * applies binary, ASCII or automatic mode from the inherited transferMode. As in the FTP base, a
 * nonzero skipFlag keeps the selection methods checking past the first match.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.ConnectionSettings;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractFtpsAction extends AbstractFtpAction {

    /**
     * Connection-type names matched in setConnectionStrategy. They are this class's own strings
     * and are separate from the ConnectionSettings constants they map to.
     */
    protected static final String IMPLICIT_SSL = unscramble(
        scramble("")
    );
    protected static final String AUTH_TLS = unscramble(
        scramble("")
    );
    protected static final String AUTH_SSL = unscramble(
        scramble("")
    );

    /**
     * Transfer-mode strings for setTransferMode. This array is separate from the private array of
     * the same name in the FTP base, so its indexes have their own meaning.
     */
    private static final String[] encodedStrings = {
        unscramble(
            scramble("")
        )// 0
        ,
        unscramble(
            scramble("")
        )// 1
        ,
        unscramble(
            scramble("")
        )// 2
        ,

    };

    /**
     * Starts as AUTH_TLS; setConnectionType passes any new value through Assert.isValidString
     * before storing it.
     */
    protected String connectionType = AUTH_TLS;

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        Assert.isValidString(connectionType);
        this.connectionType = connectionType;
    }

    /**
     * Settings are filled in this order: passive flag, then security mode, then debug output. The
     * debug stream is attached only when a valid debug file is set, and failure to open it
     * surfaces as IOException.
     */
    protected ConnectionSettings createFtps() throws IOException {
        ConnectionSettings settings = new ConnectionSettings(hostname, username, password, port);
        settings.setPassive(passive);
        setConnectionStrategy(settings);
        PrintStream debugStream = createDebugStream();
        if (debugStream != null) {
            settings.setDebug(true);
            settings.setDebugStream(debugStream);
        }
        return settings;
    }

    /**
     * Checks the strings at indexes 1, 2 and 0, in that order. With skipFlag zero the first match
     * returns; a null or unmatched transferMode leaves the settings as they were.
     */
    protected void setTransferMode(ConnectionSettings settings) throws FtpException {
        int toHexDigit = AbstractRemoteAction.skipFlag;
        if (encodedStrings[1].equals(transferMode)) {
            settings.setBinary();
            if (toHexDigit == 0) {
                return;
            }
        }
        if (encodedStrings[2].equals(transferMode)) {
            settings.setAscii();
            if (toHexDigit == 0) {
                return;
            }
        }
        if (encodedStrings[0].equals(transferMode)) {
            settings.setAuto(true);
        }
    }

    /**
     * AUTH_SSL and IMPLICIT_SSL map to their ConnectionSettings constants; any other value,
     * including null, falls through to AUTH_TLS. With skipFlag nonzero nothing returns early, so
     * for connectionType equal to AUTH_SSL the final AUTH_TLS call still runs and replaces the
     * mode set just before.
     */
    protected void setConnectionStrategy(ConnectionSettings settings) {
        int toHexDigit = AbstractRemoteAction.skipFlag;
        if (AUTH_SSL.equals(connectionType)) {
            settings.setConnectionType(ConnectionSettings.AUTH_SSL);
            if (toHexDigit == 0) {
                return;
            }
        }
        if (IMPLICIT_SSL.equals(connectionType)) {
            settings.setConnectionType(ConnectionSettings.IMPLICIT_SSL);
            if (toHexDigit == 0) {
                return;
            }
        }
        settings.setConnectionType(ConnectionSettings.AUTH_TLS);
    }

    /**
     * Applies XOR 2 only to one-character input; longer or empty input is returned unchanged.
     */
    private static char[] scramble(String stringToBeScrambled) {
        char[] charArray = stringToBeScrambled.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char)(charArray[0] ^ 2);
        }
        return charArray;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String unscramble(char[] scrambledCharArray) {
        char[] charArray = scrambledCharArray;
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = (char)(charArray[i] ^ (char)((i % 5 == 0 ? 112 :
                                          (i % 5 == 1 ? 65 :
                                          (i % 5 == 2 ? 65 :
                                          (i % 5 == 3 ? 59 :
                                          2))))));
        }
        return new String(charArray).intern();
    }
}
