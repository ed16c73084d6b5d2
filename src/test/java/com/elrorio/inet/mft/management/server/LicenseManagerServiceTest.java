package com.elrorio.inet.mft.management.server;

import com.elrorio.PropertyBag;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.inet.mft.subsystems.quota.AccountQuotaService;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.HashMap;

import org.junit.Test;

import static org.junit.Assert.fail;

/**
 * The server's licensed start (ServerApplication.startLicensedService): without a readable licence the
 * licence service falls back to the default licence and edition, which refuses the account quota service.
 */
public class LicenseManagerServiceTest {

    private static class UnreadableFile<T> implements DataFile<T> {
        public boolean writeAllowed() {
            return true;
        }

        public boolean readAllowed() {
            return true;
        }

        public void write(T data) {
        }

        public T read() throws IOException {
            throw new IOException("no file");
        }
    }

    @Test
    public void defaultEditionRefusesLicensedService() throws Exception {
        CommonEventContext server = new CommonEventContext();
        LicenseManagerService service = new LicenseManagerService(new UnreadableFile<PropertyBag>(),
                new LicenseInfo(), "server", "", "", new HashMap<String, ServiceConfig>(),
                new DefaultServicePolicy(), "", new UnreadableFile<Long>());
        service.start(server);

        server.post(new TypeRequest(StatisticsServiceDescriptor.class));
        try {
            server.post(new TypeRequest(AccountQuotaService.class));
            fail("the default edition must refuse the account quota service");
        } catch (Request.RequestException expected) {
            // refused by the licence
        }
        service.stop();
    }
}
