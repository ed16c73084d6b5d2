/*
 * Command-line tool that adds an SFTP transport service to a domain. main parses the arguments
 * into the shared CMD, and createCommand reads the domain, host, port, authentication and optional
 * key into a new instance. The inherited execute then calls process. process stops the domain if
 * it is running and writes its transport services with a new SftpServiceDescriptor added through
 * addService, keeping the current configurations. It restarts the domain only if it had been
 * running. At class load, every string and option name is produced by toXorChars followed by
 * decodeString.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceSftpCommand extends AbstractCommand {


    /**
     * This table must be initialized before the option fields below, which static initialization's
     * textual order guarantees. Indices are used by position in main, printUsage, createCommand
     * and process.
     */
    private static final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    private static final PairOption DOMAIN_OPT =
        new PairOption(
        decodeString(toXorChars("")),
        decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption HOST_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption AUTHENTICATION_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption KEY_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    /**
     * All the static methods read this one parser, so setArguments in main must run before any
     * lookup.
     */
    private static final CommandLine CMD =
        new CommandLine(
            new Option[]{DOMAIN_OPT, HOST_OPT, PORT_OPT, AUTHENTICATION_OPT, HELP_OPT, KEY_OPT});
    private String domain;
    private String host;
    private int port;
    private String authentication;
    private String key;

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            // Help takes priority over every other option: usage is printed and the exit status is
            // 1, with no command built.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            // Any exception from parsing, option reading or execute prints its message after this
            // prefix and exits with status 1. A successful run returns from main without calling
            // System.exit.
            System.out.println(encodedStrings[14]
                + e.getMessage());
            System.exit(1);
        }
    }

    private static void printUsage() {
        System.out.println(encodedStrings[11]);
        System.out.println();
        System.out.println(encodedStrings[9]);
        System.out.println();
        System.out.println(encodedStrings[10]);
        System.out.println(encodedStrings[13]);
        System
            .out
            .println(encodedStrings[6]);
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[8]);
        System.out.println(encodedStrings[12]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT,
            encodedStrings[1]);
        String host = getStringValue(CMD, HOST_OPT,
            encodedStrings[2]);
        // The port defaults to 22 when the option is absent. intValue keeps the low 32 bits, so
        // 4294967318 (2^32 + 22) becomes 22.
        int port = getLongValue(
            CMD,
            PORT_OPT,
            encodedStrings[3],
            new Long(22L)
                ).intValue();
        // The authentication text is passed unchanged to the SftpServiceDescriptor built in
        // process.
        String authentication = getStringValue(CMD, AUTHENTICATION_OPT,
            encodedStrings[0]);
        // The key stays the empty string, not null, when the key option is not given, and getKey
        // receives it either way.
        String key = "";
        if (CMD.isSet(KEY_OPT)) {
            key = CMD.getOptionValue(KEY_OPT);
        }
        return new AddServiceSftpCommand(getConfigFile(), domain, host, port, authentication, key);
    }

    public AddServiceSftpCommand(String config,
                                 String domain, String host,
                                 int port, String authentication, String key) throws ManagerException {
        super(config);
        this.domain = domain;
        this.host = host;
        this.port = port;
        this.authentication = authentication;
        this.key = key;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(encodedStrings[4]);
        DomainDescriptor domainDescriptor = getDomainDescriptor(domain);
        // Captured once, before the stop, so the restart happens only for a domain that was
        // already running; if setTransportServices throws, the domain stays stopped.
        boolean isDomainRunning = isDomainRunning(domain);
        if (isDomainRunning) {
            manager.stopDomain(domain);
        }
        // addService combines the domain's current transport services with the new SFTP
        // descriptor, and the whole set is written with the unchanged configurations.
        manager.setTransportServices(domain,
            addService(domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES),
                new SftpServiceDescriptor(host,
                    port,
                    authentication,
                    getKey(key))),
            domainDescriptor.getConfigurations());
        if (isDomainRunning) {
            manager.startDomain(domain);
        }
        System.out.println(encodedStrings[5]);
    }

    // First step of the string deobfuscation: a one-char string gets an extra XOR.
    private static char[] toXorChars(String s){
        char[] chars = s.toCharArray();
        if( chars.length == 1){
            // Only a one-character input gets this XOR with 0x47; decodeString then XORs that
            // character with 39 at index 0.
            chars[0] = (char) (chars[0] ^ ((char)0x47));
        }
        return chars;
    }

    // Second step: XOR each char with a key cycling over five values.
    private static String decodeString(char[] chars) {
        String ret;
        char[] tmp = new char[chars.length];
        for(int i = 0; i < tmp.length; i++) {
            // The key cycles every five characters: index 12 gives 12 % 5 = 2 and uses 122. XOR
            // undoes itself, so running this loop twice on a result restores the input.
            switch (i % 5) {
                case (0):tmp[i] = (char) (chars[i] ^ 39);break;
                case (1):tmp[i] = (char) (chars[i] ^ 29);break;
                case (2):tmp[i] = (char) (chars[i] ^ 122);break;
                case (3):tmp[i] = (char) (chars[i] ^ 111);break;
                default: tmp[i] = (char) (chars[i] ^ 71);
            }
        }
            ret = new String(tmp);
        // intern hands back the pooled instance, so equal results share one object.
        return ret.intern();
    }
}
