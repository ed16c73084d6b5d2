package com.elrorio.inet;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRuleManager;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Test;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * An access check posted in a context is answered by the IP access rules bound there.
 */
public class AccessCheckEventTest {

    private static final String CLIENT = InetAddress.getLoopbackAddress().getHostAddress();

    private static CommonEventContext contextWithRule(boolean allowed) {
        CommonEventContext context = new CommonEventContext("domain");
        new IPAccessRuleManager(context, new IPAccessRule[]{new IPAccessRule(CLIENT, "rule", allowed)});
        return context;
    }

    @Test
    public void ruleDecidesAccess() throws Exception {
        AccessCheckEvent event = new AccessCheckEvent(CLIENT, 21, true);
        assertEquals(event, contextWithRule(true).post(event));

        try {
            contextWithRule(false).post(new AccessCheckEvent(CLIENT, 21, true));
            fail("access granted to a denied address");
        } catch (AccessDeniedException expected) {
        }
    }
}
