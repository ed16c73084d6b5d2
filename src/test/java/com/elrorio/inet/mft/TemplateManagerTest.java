package com.elrorio.inet.mft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.server.AccountTemplateManager;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.serialization.DataFileFactory;

import org.junit.Test;

public class TemplateManagerTest {

    @Test
    public void storedTemplateCreatesAccountsUntilItIsRemoved() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        Domain domain = new Domain(server, "domain", "");
        DataFileFactory files = key -> {
            throw new DataFileFactory.CreationException(String.valueOf(key));
        };
        new AccountTemplateManager(server, "templates", files);
        new ServiceCreateRequest(server, domain, new AccountTemplateServiceDescriptor(new AccountTemplate[0]),
                new Configuration[0], true).fire();

        AccountTemplate staff = new AccountTemplate("staff", new VirtualFileDescriptor[]{
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), "USER/files", false)});
        staff.setEnabled(false);
        staff.setGroupName("group");
        new AccountTemplateEvent2(domain, staff).dispatch();

        Account account = new AccountTemplateEvent(domain, "staff").dispatch().createAccount("ann", "",
                new UnaryFunction<String, String>() {
                    public String evaluate(String text) {
                        return text.replace("USER", "ann");
                    }
                });
        assertEquals("ann", account.getLogin());
        assertEquals("group", account.getGroupName());
        assertFalse(account.isEnabled());
        assertEquals("ann/files", ((VirtualLocalFileDescriptor) account.getResources()[0]).getRealPath());
        assertEquals("USER/files", ((VirtualLocalFileDescriptor) staff.getResources()[0]).getRealPath());

        new TemplateRemoveRequest(domain, "staff").dispatch();
        try {
            new AccountTemplateEvent(domain, "staff").dispatch();
            fail();
        } catch (MftAbortException expected) {
        }
    }

    @Test
    public void managerDestroyedDuringDispatchLeavesLaterManagersAllTemplates() throws Exception {
        AccountTemplate staff = new AccountTemplate("staff", new VirtualFileDescriptor[0]);
        AccountTemplate guests = new AccountTemplate("guests", new VirtualFileDescriptor[0]);
        int depth = AbstractEvent.dispatchDepth;
        try {
            AbstractEvent.dispatchDepth = 1;
            new TemplateManager(new Domain(new CommonEventContext("server"), "old", ""),
                    new AccountTemplateServiceDescriptor(new AccountTemplate[]{staff})).destroy();
            AbstractEvent.dispatchDepth = 0;

            Domain domain = new Domain(new CommonEventContext("server"), "domain", "");
            new TemplateManager(domain, new AccountTemplateServiceDescriptor(new AccountTemplate[]{staff, guests}));
            assertNotNull(new AccountTemplateEvent(domain, "staff").dispatch());
            assertNotNull(new AccountTemplateEvent(domain, "guests").dispatch());
            assertEquals(0, AbstractEvent.dispatchDepth);
        } finally {
            AbstractEvent.dispatchDepth = depth;
            TemplateManager.eventFlag = false;
        }
    }
}
