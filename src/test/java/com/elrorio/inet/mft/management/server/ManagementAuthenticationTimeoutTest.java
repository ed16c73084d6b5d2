package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.ComponentCodec;
import com.elrorio.util.serialization.ComponentFile;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.MemorySource;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import org.junit.Test;

public class ManagementAuthenticationTimeoutTest {

    // A management connection gets the stored authentication timeout to send its password (TimeoutEvent,
    // as the server management service asks before the login), else the connection timeout.
    @Test
    public void loginWaitsTheStoredAuthenticationTimeout() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        DataFile<SecurityServiceConfiguration> file = new ComponentFile<SecurityServiceConfiguration>(new MemorySource(),
                new ComponentCodec<SecurityServiceConfiguration>(new XMLDataReader<SecurityServiceConfiguration>(),
                        new XMLDataWriter<SecurityServiceConfiguration>()));
        file.write(new SecurityServiceConfiguration(new IPAccessRule[0], 30000L, null, null, null));
        new UserDataManager(server, file);

        assertEquals(30000L, new TimeoutEvent(server).dispatch().getTimeoutOr(5000L));
    }

    @Test
    public void withoutAStoredTimeoutTheConnectionTimeoutHolds() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        DataFile<SecurityServiceConfiguration> file = new ComponentFile<SecurityServiceConfiguration>(new MemorySource(),
                new ComponentCodec<SecurityServiceConfiguration>(new XMLDataReader<SecurityServiceConfiguration>(),
                        new XMLDataWriter<SecurityServiceConfiguration>()));
        file.write(new SecurityServiceConfiguration(new IPAccessRule[0], null, null, null, null));
        new UserDataManager(server, file);

        assertEquals(5000L, new TimeoutEvent(server).dispatch().getTimeoutOr(5000L));
    }
}
