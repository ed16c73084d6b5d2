/*
 * Command-line tool that registers a new domain with the manager and then starts it. main parses
 * the arguments into the shared static CMD and prints usage if the help flag is set. Otherwise
 * createCommand reads the domain name, log directory and datastore directory into a new instance,
 * and its inherited execute() leads to process. process builds a DomainDescriptor carrying eleven
 * service descriptors, adds it through the inherited manager, and starts the domain under the same
 * name. Option names and all user-facing text come from the static block and the messages table,
 * which decodeString fills when the class loads.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddDomainCommand extends AbstractCommand {

    /**
     * The pair options carry values that createCommand reads through getStringValue; HELP_OPT is
     * only ever tested with isSet.
     */
    private static final PairOption DOMAIN_OPT;
    private static final PairOption LOG_DIRECTORY_OPT;
    private static final PairOption DATASTORE_DIRECTORY_OPT;
    private static final SingleOption HELP_OPT;
    /**
     * One parser shared by main and createCommand; setArguments must run before any option is
     * tested or read from it.
     */
    private static final CommandLine CMD;

    /**
     * Taken from the command line as given; it names both the new descriptor and the domain passed
     * to startDomain.
     */
    private final String domain;
    private final String logDirectory;
    private final String datastoreDir;

    /**
     * Help and every failure end the JVM with status 1. System.exit does not return, so after
     * usage is printed no command is built.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);

            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }

            createCommand().execute();

        } catch (Exception e) {
            // Parse errors, missing values and manager failures all land here, and only the
            // exception message is reported after a fixed prefix from the table.
            System.out.println(messages[14] + e.getMessage());
            System.exit(1);
        }
    }

    private static void printUsage() {
        System.out.println(messages[10]);
        System.out.println("");
        System.out.println(messages[8]);
        System.out.println("");
        System.out.println(messages[12]);
        System.out.println(messages[13]);
        System.out.println(messages[11]);
        System.out.println(messages[9]);
    }

    /**
     * Each value comes from the inherited getStringValue, given the parsed line, the option and a
     * message from the table. The config file path comes from the inherited getConfigFile.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[6]);
        String logDirectory = getStringValue(CMD, LOG_DIRECTORY_OPT, messages[7]);
        String datastorageDirectory = getStringValue(CMD, DATASTORE_DIRECTORY_OPT, messages[5]);

        return new AddDomainCommand(getConfigFile(), domain, logDirectory, datastorageDirectory);

    }

    public AddDomainCommand(String configFile, String domain, String logDirectory, String datastoreDir) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.logDirectory = logDirectory;
        this.datastoreDir = datastoreDir;
    }

    @Override
    protected void process() throws Exception {

        System.out.println(messages[1] + domain + messages[4]);

        // The domain is registered before it is started. startDomain gets the same name the
        // descriptor was built with, so it refers to the domain just added. If addDomain throws,
        // nothing is started and the closing message is not printed.
        DomainDescriptor descriptor = createDomainDescriptor();
        manager.addDomain(descriptor);

        manager.startDomain(domain);

        System.out.println(messages[2] + domain + messages[3]);
    }

    /**
     * Only the store and log services take values from the command line. The other nine are built
     * with no-argument constructors, so their settings are whatever those constructors supply.
     */
    private DomainDescriptor createDomainDescriptor() {

        DomainDescriptor descriptor = new DomainDescriptor(domain, "");

        FileStoreServiceDescriptor storeDescriptor = new FileStoreServiceDescriptor(datastoreDir);
        descriptor.addServiceDescriptor(storeDescriptor);

        // Besides the user's log directory, the log service also gets a fixed string from the
        // table and a zero long.
        FileLogServiceDescriptor logDescriptor = new FileLogServiceDescriptor(logDirectory, messages[0], 0L);
        descriptor.addServiceDescriptor(logDescriptor);

        AccountAuthenticationServiceDescriptor authenticationDescriptor = new AccountAuthenticationServiceDescriptor();
        descriptor.addServiceDescriptor(authenticationDescriptor);

        StatisticsServiceDescriptor statisticsServiceDescriptor = new StatisticsServiceDescriptor();
        descriptor.addServiceDescriptor(statisticsServiceDescriptor);

        ReportServiceDescriptor reportServiceDescriptor = new ReportServiceDescriptor();
        descriptor.addServiceDescriptor(reportServiceDescriptor);

        ResourceServiceDescriptor resourceServiceDescriptor = new ResourceServiceDescriptor();
        descriptor.addServiceDescriptor(resourceServiceDescriptor);

        EventServiceDescriptor eventServiceDescriptor = new EventServiceDescriptor();
        descriptor.addServiceDescriptor(eventServiceDescriptor);

        IPAccessServiceDescriptor ipAccessServiceDescriptor = new IPAccessServiceDescriptor();
        descriptor.addServiceDescriptor(ipAccessServiceDescriptor);

        DirectoryMonitorServiceDescriptor directoryMonitorServiceDescriptor = new DirectoryMonitorServiceDescriptor();
        descriptor.addServiceDescriptor(directoryMonitorServiceDescriptor);

        PasswordServiceDescriptor passwordServiceDescriptor = new PasswordServiceDescriptor();
        descriptor.addServiceDescriptor(passwordServiceDescriptor);

        AccountTemplateServiceDescriptor accountTemplateServiceDescriptor = new AccountTemplateServiceDescriptor();
        descriptor.addServiceDescriptor(accountTemplateServiceDescriptor);
        return descriptor;
    }

    static {
        // Static initializers run in textual order, so this block runs before messages is assigned
        // and must not read it. It only calls the static decoders, which is allowed at this point.
        DOMAIN_OPT = new PairOption(
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), false, Integer.MAX_VALUE);

        LOG_DIRECTORY_OPT = new PairOption(
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), false, Integer.MAX_VALUE);

        DATASTORE_DIRECTORY_OPT = new PairOption(
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

        HELP_OPT = new SingleOption(
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

        CMD = new CommandLine(new Option[]{
            DOMAIN_OPT,
            LOG_DIRECTORY_OPT,
            DATASTORE_DIRECTORY_OPT,
            HELP_OPT});
    }

    /**
     * Shared by usage, progress and error output, and the code addresses entries only by position.
     * Inserting or removing one shifts every later index used in main, printUsage, process and
     * createDomainDescriptor.
     */
    private static final String[] messages = {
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

    // Short strings get their first character flipped before decoding.
    private static char[] toXorChars(String s) {
        // Only a string of length exactly 1 is altered here, before decodeString applies its own
        // key. Strings of length zero or two and more pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    // Decodes in place by XOR with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // Position i picks its key by i % 5, so the key sequence repeats every five characters.
        // The array is changed in place and then copied into the new String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() returns the pooled canonical instance, so equal decoded strings share one
        // object.
        return new String(chars).intern();
    }

}
