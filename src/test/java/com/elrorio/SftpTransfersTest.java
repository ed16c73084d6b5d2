package com.elrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.inet.ssh.SshParameters;
import com.elrorio.inet.transfer.ScpClient;

import java.net.InetAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SSH transfers of the workflow actions and of the synchronization tool stop at the SSH clients'
 * component licence check, which no key here passes.
 */
public class SftpTransfersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String loopback = InetAddress.getLoopbackAddress().getHostAddress();

    @Test
    public void scpClientIsRefusedByTheComponentLicenceCheck() {
        try {
            new ScpClient(new SshParameters(loopback, "user", "secret"));
            fail();
        } catch (RuntimeException e) {
            assertEquals(ScpClient.class.getName(), e.getStackTrace()[0].getClassName());
        }
    }

    @Test
    public void sftpSynchronizationConnectsWithTheSftpClient() throws Exception {
        ConnectionSettings settings = new ConnectionSettings(loopback, "user", "secret");
        settings.setType(ConnectionSettings.PROTOCOL_SFTP);
        try {
            new TransferClient().download(folder.getRoot(), settings);
            fail();
        } catch (TransferException e) {
            Throwable cause = e;
            while (cause.getCause() != null)
                cause = cause.getCause();
            assertEquals(FileTransferClient.class.getName(), cause.getStackTrace()[0].getClassName());
        }
    }
}
