package com.elrorio.inet.mft.common;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DomainTest {

    @Test
    public void serverContextFindsAndListsItsDomains() {
        EventContext server = new CommonEventContext("server");
        Domain first = new Domain(server, "first", "");
        Domain second = new Domain(server, "second", "");

        assertSame(second, new DomainResolver(server, "second").resolve().getDomain());
        assertNull(new DomainResolver(server, "third").resolve().getDomain());
        assertEquals(2, new DomainListRequest(server).execute().getDomains().length);

        first.destroy();
        assertNull(new DomainResolver(server, "first").resolve().getDomain());
        assertEquals(1, new DomainListRequest(server).execute().getDomains().length);
    }

    @Test
    public void startAndStopReachTheDomainsServices() {
        final int[] calls = new int[2];
        Domain domain = new Domain(new CommonEventContext("server"), "domain", "");
        class Listener implements ServiceEventListener, ClientEventListener {
            public void handle(DomainStartedEvent event) {
                calls[0]++;
            }

            public void handle(DomainStoppedEvent event) {
                calls[1]++;
            }
        }
        Listener listener = new Listener();
        domain.bind(DomainStartedEvent.class, listener);
        domain.bind(DomainStoppedEvent.class, listener);

        domain.start();
        domain.start();
        assertTrue(domain.isStarted());
        domain.stop();
        assertFalse(domain.isStarted());
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }
}
