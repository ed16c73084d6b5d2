/*
 * Command-line tool that writes two manager configuration files from host, port and password
 * options. main first passes the arguments to the shared CommandLine through
 * setCommandLineOptions, which exits the process on a parse failure. It then builds one
 * ManagerConfiguration with the manager timeout, writes it, lowers its timeout to the client value
 * and writes it again to the second file. A flag read from SleepAction at entry decides whether
 * the shared AbstractEvent counter is incremented at the end.
 */
package com.elrorio.inet.mft.management.install;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.FileSource;

public final class ConfigurationApplication {

    /**
     * Timeouts are in milliseconds: 5 * 60 * 1000 = 300000 for the client file, and 600000 below
     * for the manager file.
     */
    private static final int DEFAULT_CLIENT_TIMEOUT = 5 * 60 * 1000;
    private static final int DEFAULT_MANAGER_TIMEOUT = 10 * 60 * 1000;

    private static final PairOption HOST_OPT = new PairOption(xorToString(toXorCharArray("")), xorToString(toXorCharArray("")), true, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(xorToString(toXorCharArray("")), xorToString(toXorCharArray("")), true, Integer.MAX_VALUE);
    private static final PairOption PASWORD_OPT =
        new PairOption(xorToString(toXorCharArray("")), xorToString(toXorCharArray("")), true, Integer.MAX_VALUE);

    /**
     * Static fields initialize top to bottom, so the three options must stay declared above this
     * line or the array would hold nulls.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {HOST_OPT, PORT_OPT, PASWORD_OPT});
    private static final String MANAGER_CONFIG_FILE = xorToString(toXorCharArray(""));
    private static final String CLIENT_CONFIG_FILE = xorToString(toXorCharArray(""));

    private static final String[] encodedStrings = {xorToString(toXorCharArray("")), xorToString(toXorCharArray(""))};
    
    public static void main(String[] args) {
        // Read before any work, so the check at the end uses the flag's value at entry.
        boolean checkFlag = SleepAction.sleepCheckFlag;
        setCommandLineOptions(args);
        try {
            String host = CMD.getOptionValue(HOST_OPT);
            // A non-numeric port throws NumberFormatException, a RuntimeException, so it ends in
            // the usage-message branch below.
            int port = Integer.parseInt(CMD.getOptionValue(PORT_OPT));
            String password = CMD.getOptionValue(PASWORD_OPT);
            ManagerConfiguration config = new ManagerConfiguration(host, port, password, DEFAULT_MANAGER_TIMEOUT, false);
            new ManagerConfigurationFile(new FileSource(MANAGER_CONFIG_FILE)).write(config);
            // The same object is reused, so the client file differs from the manager file only in
            // its timeout; this must come after the first write.
            config.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
            new ManagerConfigurationFile(new FileSource(CLIENT_CONFIG_FILE)).write(config);
        } catch (RuntimeException e) {
            // RuntimeExceptions print a usage line naming this class and the option set; any other
            // throwable prints only its message.
            System.out.println(encodedStrings[0] + ConfigurationApplication.class + " " + CMD);
        } catch (Throwable e) {
            System.out.println(encodedStrings[1] + e.getMessage());
        }
        if (checkFlag) {
            AbstractEvent.checkCounter++;
        }
    }
    
    private static void setCommandLineOptions(final String[] args) {
        try {
            CMD.setArguments(args);
        } catch (RuntimeException e) {
            System.out.println(encodedStrings[0] + ConfigurationApplication.class + " " + CMD);
            // Exits with status 0 even though the arguments were rejected.
            System.exit(0);
        }
    }
   
    // Applies the single-character mask used by the encoded string literals.
    private static char[] toXorCharArray(final String source) {
        char[] chars = source.toCharArray();
        // Only a one-character input is changed here; xorToString then XORs it again with the
        // position-0 key, so the net mask is 38 ^ 16 = 54.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 38);
        }
        return chars;
    }

    // Decodes an XOR-masked string literal with a five-value rotating key.
    private static String xorToString(final char[] chars) {
        // XOR is its own inverse, so running the same per-position key over masked text gives back
        // the plain text.
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ getKey(i));
        }
        return new String(chars).intern();
    }

    private static int getKey(int i) {
        // The key repeats every five positions: position 7 gives 7 % 5 = 2, so key 8.
        switch (i % 5) {
            case 0:
                return 16;
            case 1:
                return 12;
            case 2:
                return 8;
            case 3:
                return 118;
            default:
                return 38;
        }
    }
}
