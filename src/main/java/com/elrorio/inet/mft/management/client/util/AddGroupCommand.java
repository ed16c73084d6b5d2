/*
 * Command-line tool that creates a group in a domain with one virtual directory mapped to a local
 * directory. main parses the arguments into the static CMD and prints usage if help is set.
 * Otherwise it builds an instance from the domain, group, virtual path, local path and force flag.
 * process first checks whether the group already exists. Unless the force flag was given, an
 * existing group stops it with a notice; otherwise a new Group holding a single
 * VirtualLocalFileDescriptor goes to the inherited manager.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddGroupCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT;
    private static final PairOption GROUP_OPT;
    /**
     * FORCE_OPT and HELP_OPT are only tested with isSet, while the four pair options carry values
     * that createCommand reads.
     */
    private static final SingleOption FORCE_OPT;
    private static final PairOption PATH_OPT;
    private static final PairOption VIRTUAL_PATH_OPT;
    private static final SingleOption HELP_OPT;
    private static final CommandLine CMD;

    private final String domain;
    private final String group;
    private final String virtualPath;
    private final String directory;
    /**
     * True only when FORCE_OPT is present on the command line; when true, an existing group does
     * not stop process.
     */
    private final boolean replaceExisting;

    /**
     * Help and every caught failure exit with status 1. System.exit does not return, so no command
     * is built after usage is printed.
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
            System.out.println(messages[4] + e.getMessage());
            System.exit(1);
        }
    }

    private static void printUsage() {
        System.out.println(messages[12]);
        System.out.println("");
        System.out.println(messages[11]);
        System.out.println("");
        System.out.println(messages[15]);
        System.out.println(messages[14]);
        System.out.println(messages[9]);
        System.out.println(messages[10]);
        System.out.println(messages[13]);
        System.out.println(messages[16]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[1]);
        String group = getStringValue(CMD, GROUP_OPT, messages[3]);
        String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, messages[2]);
        String path = getStringValue(CMD, PATH_OPT, messages[0]);
        // If the force flag is absent this is simply false; it is not treated as missing input.
        boolean replaceExisting = CMD.isSet(FORCE_OPT);

        return new AddGroupCommand(getConfigFile(), domain, group, virtualPath, path, replaceExisting);

    }

    public AddGroupCommand(String configFile, String domain, String group, String virtualPath,
            String directory, boolean replaceExisting) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.group = group;
        this.directory = directory;
        this.virtualPath = virtualPath;
        this.replaceExisting = replaceExisting;
    }

    @Override
    protected void process() throws Exception {
        // Without the force flag, an existing group is left untouched and the method returns
        // normally, so the run ends without the error exit.
        if (groupExists() && replaceExisting == false) {
            System.out.println(messages[6]);
            return;
        }

        System.out.println(messages[8]);
        // The group gets exactly one mapping, from virtualPath to directory, with default
        // AccessPermissions. When an existing group is forced, the Group passed to addGroup holds
        // only this mapping.
        VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor(virtualPath, new AccessPermissions(), directory, true);
        Group g = new Group(group, new VirtualFileDescriptor[]{descriptor});

        manager.addGroup(domain, g);
        System.out.println(messages[5] + group + messages[7]);
    }

    /**
     * Existence is judged by whether the inherited getGroup throws NoSuchGroupException; the
     * returned group itself is discarded. Any other exception propagates up to main.
     */
    private boolean groupExists() throws Exception {
        boolean groupExists = false;

        try {
            getGroup(domain, group);
            groupExists = true;
        } catch (NoSuchGroupException e) {
            // skip
        }

        return groupExists;
    }

    static {
        // This runs before messages is assigned, because static initializers run in textual order;
        // it only calls the static decoders.
        DOMAIN_OPT = new PairOption(
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

        GROUP_OPT = new PairOption(
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

        FORCE_OPT = new SingleOption(
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

        PATH_OPT = new PairOption(
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), false,
            Integer.MAX_VALUE);
        
        VIRTUAL_PATH_OPT = new PairOption(
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

        HELP_OPT = new SingleOption(
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

        CMD = new CommandLine(new Option[]{
            DOMAIN_OPT,
            GROUP_OPT,
            FORCE_OPT,
            PATH_OPT,
            HELP_OPT,
            VIRTUAL_PATH_OPT});
    }

    /**
     * Entries are addressed only by position from main, printUsage and process, so changing the
     * order or count shifts the indexes those methods use.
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
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    // Short strings get their first character flipped before decoding.
    private static char[] toXorChars(String s) {
        // Only a one-character string is altered here, and the value used differs from the sibling
        // commands, as do the keys below. A string therefore decodes to the intended text only in
        // the class it was prepared for.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 8;
        }
        return chars;
    }

    // Decodes in place by XOR with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // The key is chosen by i % 5 and repeats every five characters; the array is overwritten
        // in place before being copied into the String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
