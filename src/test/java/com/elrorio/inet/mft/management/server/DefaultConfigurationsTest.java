package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.ChannelPair;
import com.elrorio.inet.CipherFactory;
import com.elrorio.inet.ContextAware;
import com.elrorio.inet.SubsystemHandler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The default configurations that the client's FTP and SFTP pages read when a domain enters the tree (the server's
 * answer to GetDefaultConfigurationsMsg): the FTP default holds the cipher suites the FTP service falls back to,
 * and an SftpAlgorithms names every algorithm the SFTP factory was given, enabled or not.
 */
public class DefaultConfigurationsTest {

    @Test
    public void defaultsHoldTheFtpCipherSuitesAndTheSftpAlgorithms() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        DataFileFactory files = key -> {
            throw new DataFileFactory.CreationException(String.valueOf(key));
        };
        new EventNotificationServiceFactory(server, "ftp", files);
        SftpServiceFactory sftp = new SftpServiceFactory(server, "sftp", files);
        sftp.addAlgorithm("kex", (ContextAware) null, true);
        sftp.addAlgorithm("cipher", (CipherFactory) null, true);
        sftp.addAlgorithm("disabled", (CipherFactory) null, false);
        sftp.addAlgorithm("mac", (SubsystemHandler) null, true);
        sftp.addAlgorithm("compression", (ChannelPair) null, true);

        List<Class> kinds = new ArrayList<Class>();
        for (Configuration configuration : new ConfigurationEvent(server).dispatch().getConfigurations()) {
            kinds.add(configuration.getClass());
            if (configuration instanceof FtpConfiguration) {
                assertTrue(((FtpConfiguration) configuration).getCipherSuites().length > 0);
            }
            if (configuration instanceof SftpAlgorithms) {
                SftpAlgorithms algorithms = (SftpAlgorithms) configuration;
                assertArrayEquals(new String[] {"kex"}, algorithms.getSupportedKexes());
                String[] ciphers = algorithms.getSupportedCiphers();
                Arrays.sort(ciphers);
                assertArrayEquals(new String[] {"cipher", "disabled"}, ciphers);
                assertArrayEquals(new String[] {"mac"}, algorithms.getSupportedMacs());
                assertArrayEquals(new String[] {"compression"}, algorithms.getSupportedCompressions());
            }
        }
        assertTrue(kinds.contains(FtpConfiguration.class));
        assertTrue(kinds.contains(SftpAlgorithms.class));
    }
}
