/*
 * Holds the settings of an FTP service as one mutable bean. These cover the text sent to clients,
 * a redirection address, a port range, SSL and client-authentication flags for the command and
 * data channels, two timeouts, two blocking flags, cipher suites and socket buffer sizes. An
 * instance can be built empty, from explicit values, from another instance, or from a map keyed by
 * the public string constants. Every form except the empty constructor routes its values through
 * the setters, so the null and non-negative checks apply there. The string constants and the
 * toString labels are computed once at class load by passing a literal through stringToChars and
 * then xorDecode.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.net.PortRange;
import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.Map;

public final class FtpConfiguration implements Configuration {

    /**
     * Public keys under which the Map constructor looks up values, so callers must store entries
     * under these exact constants. Each one is computed once during class initialisation.
     */
    public static final String WELCOME_MSG = xorDecode(stringToChars(""));

    public static final String REDIRECTION_IP = xorDecode(stringToChars(""));

    public static final String PORT_RANGE = xorDecode(stringToChars(""));

    public static final String SHUTDOWN_SSL = xorDecode(stringToChars(""));

    public static final String NEED_CLIENT_AUTH = xorDecode(stringToChars(""));

    public static final String NEED_CLIENT_AUTH_DATA = xorDecode(stringToChars(""));

    public static final String CONNECTION_TIMEOUT = xorDecode(stringToChars(""));

    public static final String DATA_CONNECTION_TIMEOUT = xorDecode(stringToChars(""));

    public static final String BLOCK_PASV_ATTACK = xorDecode(stringToChars(""));

    public static final String BLOCK_BOUNCE_ATTACK = xorDecode(stringToChars(""));

    /**
     * Welcome message and redirection IP stay null only when never set. The getters turn null into
     * an empty string, but toString prints the raw field.
     */
    private String welcomeMessage;
    private String redirectionIp;
    /**
     * May stay null, because neither the setter nor the Map constructor rejects a missing range.
     */
    private PortRange portRange;
    private boolean shutdownSsl;
    private boolean shutdownDataSsl;
    private boolean commandNeedClientAuth;
    private boolean dataNeedClientAuth;
    /**
     * Both timeouts must be zero or more when set through their setters. The empty constructor
     * leaves them at 0.
     */
    private long commandConnectionTimeout;
    private long dataConnectionTimeout;
    private boolean blockPasvAttack;
    private boolean blockBounceAttack;
    /**
     * Stored and returned as the same array reference, so a caller's later edits to the array show
     * up here. Like the two buffer sizes, it is nullable and is never read by the Map constructor.
     */
    private String[] cipherSuites;
    private Integer receiveBufferSize;
    private Integer sendBufferSize;
    private boolean forceDataChannelEncryption;

    /**
     * Every argument goes through its setter, so a null welcome message or redirection IP, or a
     * negative timeout, is handed to the Assert checks here as well.
     */
    public FtpConfiguration(String welcomeMessage, String redirectionIp, PortRange portRange, boolean shutdownSsl, boolean shutdownDataSsl, boolean commandNeedClientAuth, boolean dataNeedClientAuth, long commandConnectionTimeout, long dataConnectionTimeout, boolean blockPasvAttack, boolean blockBounceAttack, String[] cipherSuites, Integer receiveBufferSize, Integer sendBufferSize, boolean forceDataChannelEncryption) {
        setWelcomeMessage(welcomeMessage);
        setRedirectionIp(redirectionIp);
        setPortRange(portRange);
        setShutdownSsl(shutdownSsl);
        setShutdownDataSsl(shutdownDataSsl);
        setCommandNeedClientAuth(commandNeedClientAuth);
        setDataNeedClientAuth(dataNeedClientAuth);
        setCommandConnectionTimeout(commandConnectionTimeout);
        setDataConnectionTimeout(dataConnectionTimeout);
        setBlockPasvAttack(blockPasvAttack);
        setBlockBounceAttack(blockBounceAttack);
        setCipherSuites(cipherSuites);
        setReceiveBufferSize(receiveBufferSize);
        setSendBufferSize(sendBufferSize);
        setForceDataChannelEncryption(forceDataChannelEncryption);
    }

    /**
     * Copies through the getters, so a source whose welcome message or redirection IP is null
     * yields an empty string, which the copy's setters accept. The port range, cipher suite array
     * and boxed buffer sizes are shared by reference, not duplicated.
     */
    public FtpConfiguration(FtpConfiguration configuration) {
        this(configuration.getWelcomeMessage(), configuration.getRedirectionIp(), configuration.getPortRange(), configuration.getShutdownSsl(), configuration.getShutdownDataSsl(), configuration.getCommandNeedClientAuth(), configuration.getDataNeedClientAuth(), configuration.getCommandConnectionTimeout(), configuration.getDataConnectionTimeout(), configuration.getBlockPasvAttack(), configuration.getBlockBounceAttack(), configuration.getCipherSuites(), configuration.getReceiveBufferSize(), configuration.getSendBufferSize(), configuration.isForceDataChannelEncryption());
    }

    /**
     * Fills only the settings whose key maps to a non-null value, and every other field keeps the
     * empty-instance default; shutdownDataSsl, cipher suites, buffer sizes and forced data
     * encryption have no key and are never read. Values are cast to their exact types, so a
     * timeout stored as an Integer instead of a Long fails with ClassCastException. A null map
     * yields the same state as the no-argument constructor.
     */
    public FtpConfiguration(Map map) {
        if (map == null) {
            return;
        }

        String welcomeMessage = (String) map.get(WELCOME_MSG);
        if (welcomeMessage != null) {
            setWelcomeMessage(welcomeMessage);
        }
        String redirectionIp = (String) map.get(REDIRECTION_IP);
        if (redirectionIp != null) {
            setRedirectionIp(redirectionIp);
        }
        PortRange portRange = (PortRange) map.get(PORT_RANGE);
        if (portRange != null) {
            setPortRange(portRange);
        }
        Boolean shutdownSsl = (Boolean) map.get(SHUTDOWN_SSL);
        if (shutdownSsl != null) {
            setShutdownSsl(shutdownSsl);
        }
        Boolean commandNeedClientAuth = (Boolean) map.get(NEED_CLIENT_AUTH);
        if (commandNeedClientAuth != null) {
            setCommandNeedClientAuth(commandNeedClientAuth);
        }
        Boolean dataNeedClientAuth = (Boolean) map.get(NEED_CLIENT_AUTH_DATA);
        if (dataNeedClientAuth != null) {
            setDataNeedClientAuth(dataNeedClientAuth);
        }
        // A negative timeout read here reaches the same check as the setter: for example, -1L goes
        // to Assert.greaterOrEqual with a bound of 0L.
        Long commandConnectionTimeout = (Long) map.get(CONNECTION_TIMEOUT);
        if (commandConnectionTimeout != null) {
            setCommandConnectionTimeout(commandConnectionTimeout);
        }
        Long dataConnectionTimeout = (Long) map.get(DATA_CONNECTION_TIMEOUT);
        if (dataConnectionTimeout != null) {
            setDataConnectionTimeout(dataConnectionTimeout);
        }
        Boolean blockPasvAttack = (Boolean) map.get(BLOCK_PASV_ATTACK);
        if (blockPasvAttack != null) {
            setBlockPasvAttack(blockPasvAttack);
        }
        Boolean blockBounceAttack = (Boolean) map.get(BLOCK_BOUNCE_ATTACK);
        if (blockBounceAttack != null) {
            setBlockBounceAttack(blockBounceAttack);
        }
    }

    /**
     * Leaves every field at its Java default: null strings, range, array and sizes, false flags
     * and zero timeouts.
     */
    public FtpConfiguration() {
    }

    /**
     * Never returns null; an unset message reads as an empty string. This is what keeps the copy
     * constructor from passing null into the setter's null check.
     */
    public String getWelcomeMessage() {
        return welcomeMessage != null ? welcomeMessage : "";
    }

    public void setWelcomeMessage(String welcomeMessage) {
        Assert.notNull(welcomeMessage);
        this.welcomeMessage = welcomeMessage;
    }

    public String getRedirectionIp() {
        return redirectionIp != null ? redirectionIp : "";
    }

    public void setRedirectionIp(String redirectionIp) {
        Assert.notNull(redirectionIp);
        this.redirectionIp = redirectionIp;
    }

    public PortRange getPortRange() {
        return portRange;
    }

    public void setPortRange(PortRange portRange) {
        this.portRange = portRange;
    }

    public boolean getShutdownSsl() {
        return shutdownSsl;
    }

    public void setShutdownSsl(boolean shutdownSsl) {
        this.shutdownSsl = shutdownSsl;
    }

    public boolean getShutdownDataSsl() {
        return shutdownDataSsl;
    }

    public void setShutdownDataSsl(boolean shutdownDataSsl) {
        this.shutdownDataSsl = shutdownDataSsl;
    }

    public boolean getCommandNeedClientAuth() {
        return commandNeedClientAuth;
    }

    public void setCommandNeedClientAuth(boolean commandNeedClientAuth) {
        this.commandNeedClientAuth = commandNeedClientAuth;
    }

    public boolean getDataNeedClientAuth() {
        return dataNeedClientAuth;
    }

    public void setDataNeedClientAuth(boolean dataNeedClientAuth) {
        this.dataNeedClientAuth = dataNeedClientAuth;
    }

    public long getCommandConnectionTimeout() {
        return commandConnectionTimeout;
    }

    public void setCommandConnectionTimeout(long commandConnectionTimeout) {
        // Zero is accepted because the bound is inclusive. The message comes from ftpStrings[0],
        // which the data timeout setter also uses.
        Assert.greaterOrEqual(commandConnectionTimeout, 0L, ftpStrings[0]);
        this.commandConnectionTimeout = commandConnectionTimeout;
    }

    public long getDataConnectionTimeout() {
        return dataConnectionTimeout;
    }

    public void setDataConnectionTimeout(long dataConnectionTimeout) {
        Assert.greaterOrEqual(dataConnectionTimeout, 0L, ftpStrings[0]);
        this.dataConnectionTimeout = dataConnectionTimeout;
    }

    public boolean getBlockPasvAttack() {
        return blockPasvAttack;
    }

    public void setBlockPasvAttack(boolean blockPasvAttack) {
        this.blockPasvAttack = blockPasvAttack;
    }

    public boolean getBlockBounceAttack() {
        return blockBounceAttack;
    }

    public void setBlockBounceAttack(boolean blockBounceAttack) {
        this.blockBounceAttack = blockBounceAttack;
    }

    public String[] getCipherSuites() {
        return cipherSuites;
    }

    public void setCipherSuites(String[] cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    public Integer getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public void setReceiveBufferSize(Integer receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    public Integer getSendBufferSize() {
        return sendBufferSize;
    }

    public void setSendBufferSize(Integer sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    public boolean isForceDataChannelEncryption() {
        return forceDataChannelEncryption;
    }

    public void setForceDataChannelEncryption(boolean forceDataChannelEncryption) {
        this.forceDataChannelEncryption = forceDataChannelEncryption;
    }

    /**
     * Holds the message shared by both timeout checks at index 0 and the toString labels at
     * indexes 1 to 15. toString uses those labels in a non-sequential order, so reordering entries
     * changes its output.
     */
    private static final String[] ftpStrings = new String[]{
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars(""))
    };

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters, so an unset welcome message
        // prints as null, and Arrays.toString prints a null cipher suite array as null. A quote
        // closes each of the two string values and a closing brace ends the text.
        return ftpStrings[2] + welcomeMessage + '\'' +
                ftpStrings[4] + redirectionIp + '\'' +
                ftpStrings[6] + portRange +
                ftpStrings[10] + shutdownSsl +
                ftpStrings[1] + shutdownDataSsl +
                ftpStrings[3] + commandNeedClientAuth +
                ftpStrings[12] + dataNeedClientAuth +
                ftpStrings[9] + commandConnectionTimeout +
                ftpStrings[7] + dataConnectionTimeout +
                ftpStrings[11] + blockPasvAttack +
                ftpStrings[13] + blockBounceAttack +
                ftpStrings[14] + Arrays.toString(cipherSuites) +
                ftpStrings[5] + receiveBufferSize +
                ftpStrings[15] + sendBufferSize +
                ftpStrings[8] + forceDataChannelEncryption + '}';
    }

    // First step of decoding an obfuscated string constant
    private static char[] stringToChars(String s) {
        // toCharArray gives a fresh array, so the in-place changes below and in xorDecode never
        // touch the literal passed in.
        char[] result = s.toCharArray();
        // Only single-character input gets this extra XOR before the per-position pass. Longer or
        // empty input passes through unchanged.
        if (result.length == 1) {
            result[0] ^= 0x74;
        }
        return result;
    }

    // Decodes an obfuscated string constant with a five-character XOR key
    private static String xorDecode(char[] s) {
        int n = s.length;
        // c aliases the argument, so the array handed in is rewritten in place and then wrapped as
        // the result.
        char[] c = s;
        for (int i = 0; i < n; i++) {
            int key;
            // The key repeats every five positions; for example, index 7 takes the key of case 2
            // because 7 % 5 is 2.
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 116;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }
        // Interning returns the pooled canonical instance for the computed text.
        return new String(c).intern();
    }
}
