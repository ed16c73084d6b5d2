package com.elrorio.util.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.net.InetAddress;

import org.junit.Test;

/**
 * The option handling of the command-line tools (ConfigurationApplication, IpAccessCommand and the others):
 * a pair option takes the next argument, one of exclusive names is taken as given, a missing flag is unset
 * and a missing required option is refused.
 */
public class CommandLineTest {

    private final PairOption host = new PairOption("-host", "address", true, Integer.MAX_VALUE);
    private final PairOption port = new PairOption("-port", "number", true, Integer.MAX_VALUE);
    private final SingleOption force = new SingleOption("-force", false, Integer.MAX_VALUE);
    private final MutuallyExclusiveOption action =
            new MutuallyExclusiveOption(new String[] {"-list", "-block", "-unblock"}, true, Integer.MAX_VALUE);
    private final CommandLine cmd = new CommandLine(new Option[] {host, port, force, action});

    @Test
    public void optionsAreFoundInAnyOrder() {
        String address = InetAddress.getLoopbackAddress().getHostAddress();

        cmd.setArguments(new String[] {"-block", "-port", "20880", "-host", address});

        assertEquals(address, cmd.getOptionValue(host));
        assertEquals("20880", cmd.getOptionValue(port));
        assertEquals("-block", cmd.getOptionValue(action));
        assertFalse(cmd.isSet(force));
    }

    @Test
    public void missingRequiredOptionIsRefused() {
        try {
            cmd.setArguments(new String[] {"-host", "localhost", "-list", "-force"});
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
