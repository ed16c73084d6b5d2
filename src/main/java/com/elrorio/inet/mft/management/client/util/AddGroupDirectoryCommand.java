/*
 * Command-line tool that adds or replaces one virtual-to-local directory mapping in an existing
 * group of a domain. main parses the arguments into the static CMD and prints usage if help is
 * set. Otherwise it builds an instance from the domain, group name, virtual path and real path.
 * process fetches the group through the inherited getGroup and rewrites its resource array with
 * addPath. It then stores the array back on the same Group and passes that Group to
 * manager.addGroup, reporting a missing group as a message rather than a failure.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AddGroupDirectoryCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT;
    private static final PairOption GROUP_OPT;
    private static final PairOption REALPATH_OPT;
    private static final PairOption VIRTUAL_PATH_OPT;
    private static final SingleOption HELP_OPT;
    private static final CommandLine CMD;

    private final String domain;
    private final String group;
    private final String virtualPath;
    /**
     * Local directory the new mapping points to; it also appears in the success message.
     */
    private final String realPath;

    /**
     * Help and every caught failure exit with status 1, and System.exit does not return, so help
     * never reaches createCommand.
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
            System.out.println(messages[10] + e.getMessage());
            System.exit(1);
        }
    }

    private static void printUsage() {
        System.out.println(messages[16]);
        System.out.println("");
        System.out.println(messages[17]);
        System.out.println("");
        System.out.println(messages[12]);
        System.out.println(messages[14]);
        System.out.println(messages[15]);
        System.out.println(messages[11]);
        System.out.println(messages[13]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[3]);
        String groupName = getStringValue(CMD, GROUP_OPT, messages[1]);
        String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, messages[0]);
        String realPath = getStringValue(CMD, REALPATH_OPT, messages[2]);

        return new AddGroupDirectoryCommand(getConfigFile(), domain, groupName, virtualPath, realPath);

    }

    public AddGroupDirectoryCommand(String configFile, String domain, String groupName,
            String virtualPath, String realPath) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.group = groupName;
        this.virtualPath = virtualPath;
        this.realPath = realPath;
    }

    @Override
    protected void process() throws Exception {
        // The fetch, rewrite and store steps all sit inside the try, so a missing group skips both
        // setResources and addGroup.
        try {
            System.out.println(messages[6]);
            Group resourceGroup = getGroup(domain, group);
            VirtualFileDescriptor[] newDescriptors = addPath(resourceGroup.getResources());
            // setResources changes the fetched Group object itself, and that same object,
            // otherwise as it was fetched, is what addGroup receives.
            resourceGroup.setResources(newDescriptors);

            manager.addGroup(domain, resourceGroup);
            System.out.println(messages[9] + realPath + messages[8] + group + messages[7]);
        } catch (AbstractCommand.NoSuchGroupException e) {
            // A missing group prints a notice and returns normally, so main does not take its
            // status-1 exit for this case.
            System.out.println(messages[5] + group + messages[4]);
        }
    }

    /**
     * Replaces rather than duplicates: every existing entry whose path equals virtualPath is
     * removed, then one new entry is appended at the end. Example: paths [/in, /out, /in] with
     * virtualPath /in give [/out, new /in], the new entry mapped to realPath.
     */
    private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] descriptors) {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before the
        // iterator removes entries.
        List<VirtualFileDescriptor> list = new ArrayList<VirtualFileDescriptor>(Arrays.asList(descriptors));
        for (Iterator<VirtualFileDescriptor> it = list.iterator(); it.hasNext();) {
            VirtualFileDescriptor descriptor = (VirtualFileDescriptor) it.next();
            if (virtualPath.equals(descriptor.getPath())) {
                // Removing through the iterator keeps the loop valid; calling list.remove during
                // iteration would make the next it.next() throw ConcurrentModificationException.
                it.remove();
            }
        }
        list.add(new VirtualLocalFileDescriptor(virtualPath, new AccessPermissions(), realPath, true));
        // The target array is sized exactly to the list, so toArray fills and returns it. An empty
        // input array still yields one element, the new mapping.
        VirtualFileDescriptor[] newDescriptors = (VirtualFileDescriptor[]) list.toArray(new VirtualFileDescriptor[list.size()]);

        return newDescriptors;
    }

    static {
        // This runs before messages is assigned, because static initializers run in textual order;
        // only the static decoders are called here.
        DOMAIN_OPT = new PairOption(
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), false, Integer.MAX_VALUE);

        GROUP_OPT = new PairOption(
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), false, Integer.MAX_VALUE);

        REALPATH_OPT = new PairOption(
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

        VIRTUAL_PATH_OPT = new PairOption(
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), false, Integer.MAX_VALUE);

        HELP_OPT = new SingleOption(
            decodeString(toXorChars("")), 
            false, Integer.MAX_VALUE);

        CMD = new CommandLine(new Option[]{DOMAIN_OPT, GROUP_OPT, HELP_OPT, VIRTUAL_PATH_OPT, REALPATH_OPT});
    }

    /**
     * Entries are addressed only by position from main, printUsage and process, so reordering them
     * shifts every index those methods use.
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
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    // Short strings get their first character flipped before decoding.
    private static char[] toXorChars(String s) {
        // Only a one-character string is altered before decoding; this class uses its own value
        // here and its own key below, so its strings decode correctly only here.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    // Decodes in place by XOR with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // The key is chosen by i % 5, so it repeats every five characters; each char is
        // overwritten in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one pooled instance.
        return new String(chars).intern();
    }

}
