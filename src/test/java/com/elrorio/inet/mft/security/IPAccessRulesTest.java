package com.elrorio.inet.mft.security;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.AccessCheckEvent;
import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.server.GatewayServiceFactory;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.net.InetAddress;

import org.junit.Test;

/**
 * The domain's IP rules as the admin sets them: the first matching rule decides, no match denies.
 */
public class IPAccessRulesTest {

    private static final String CLIENT = InetAddress.getLoopbackAddress().getHostAddress();

    private static boolean allowed(Domain domain) throws Exception {
        try {
            domain.post(new AccessCheckEvent(CLIENT, 21, true));
            return true;
        } catch (AccessDeniedException denied) {
            return false;
        }
    }

    @Test
    public void replacedRulesDecideInOrder() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        Domain domain = new Domain(server, "domain", "");
        DataFileFactory files = key -> {
            throw new DataFileFactory.CreationException(String.valueOf(key));
        };
        new GatewayServiceFactory(server, "rules", files);
        new ServiceCreateRequest(server, domain, new IPAccessServiceDescriptor(new IPAccessRule[]{
                new IPAccessRule(CLIENT, "banned", false), new IPAccessRule("*", "any", true)}),
                new Configuration[0], true).fire();
        assertEquals(false, allowed(domain));

        new IpAccessRulesEvent(domain, new IPAccessRule[]{
                new IPAccessRule("*", "none", false), new IPAccessRule(CLIENT, "local", true)}).fire();
        assertEquals(false, allowed(domain));
        new IpAccessRulesEvent(domain, new IPAccessRule[]{
                new IPAccessRule(CLIENT.substring(0, CLIENT.indexOf('.') + 1) + "*", "local", true)}).fire();
        assertEquals(true, allowed(domain));
        assertEquals("local", new IpAccessRulesRequestEvent(domain).fire().getRules()[0].getReason());

        new IpAccessRulesEvent(domain, new IPAccessRule[0]).fire();
        assertEquals(false, allowed(domain));
    }
}
