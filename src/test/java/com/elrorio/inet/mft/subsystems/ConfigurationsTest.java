package com.elrorio.inet.mft.subsystems;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.ServiceFileFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A service's configurations, one for each domain, kept in settings files (here in memory; a write of
 * the configuration named "broken" fails).
 */
public class ConfigurationsTest {

    private final Map<String, Configuration> files = new HashMap<String, Configuration>();
    private final Configurations configurations = new Configurations("service", new ServiceFileFactory() {
        public DataFile create(final String name) {
            return new DataFile<Configuration>() {
                public boolean writeAllowed() {
                    return true;
                }

                public boolean readAllowed() {
                    return files.containsKey(name);
                }

                public void write(Configuration data) throws IOException {
                    if (data == broken)
                        throw new IOException("disk full");
                    files.put(name, data);
                }

                public Configuration read() {
                    return files.get(name);
                }
            };
        }

        public void deleteServiceFile(String name) {
            files.remove(name);
        }
    });
    private final CommonEventContext domain = new CommonEventContext("domain");
    private final Configuration added = new Configuration() {
    };
    private final Configuration broken = new Configuration() {
    };

    @Test
    public void addedConfigurationIsTheDomainsOne() throws Exception {
        configurations.add(domain, added);
        assertSame(added, configurations.get(domain, null));
    }

    @Test
    public void failedWriteKeepsTheConfigurationAddedBefore() throws Exception {
        configurations.add(domain, added);
        try {
            configurations.add(domain, broken);
            fail("a failed write is taken");
        } catch (IOException expected) {
            assertSame(added, files.get("domain"));
        }
    }
}
