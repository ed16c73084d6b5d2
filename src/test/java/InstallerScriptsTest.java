import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.install4j.api.context.InstallerContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The installer's scripts as the install4j runtime runs them: the upgrade path (back the installation up,
 * then restore its settings into the new one), the checks on its screens, and uninstalling.
 */
public class InstallerScriptsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Map<String, Object> variables = new HashMap<String, Object>();

    private InstallerContext context(final File installDir) {
        return (InstallerContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {InstallerContext.class},
            (proxy, method, args) -> method.getName().equals("getInstallationDirectory") ? installDir : variables.get(args[0]));
    }

    private static File write(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    private static String read(File dir, String path) throws IOException {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), "UTF-8");
    }

    @Test
    public void upgradeBacksUpThenRestoresSettings() throws Exception {
        File oldInstall = folder.newFolder("old");
        File backup = new File(folder.getRoot(), "backup/nested");
        write(oldInstall, "server.cfg", "old server");
        write(oldInstall, "manager.cfg", "old manager");
        write(oldInstall, "readme.txt", "old readme");
        write(oldInstall, "doc/guide.txt", "old guide");
        write(oldInstall, "conf/x.txt", "old conf");
        write(oldInstall, "libs/actions/a.jar", "action");
        write(oldInstall, "libs/ext/e.jar", "ext");
        write(oldInstall, "libs/jdbc/d.jar", "driver");
        write(oldInstall, "libs/core.jar", "old core");
        variables.put("upgrade", Boolean.TRUE);
        variables.put("backupDir", backup.getPath());

        assertEquals(Boolean.TRUE, new BackupCopier().evaluate(new Object[] {context(oldInstall), null}));
        assertEquals(0, oldInstall.list().length);
        assertEquals("old readme", read(backup, "readme.txt"));

        File newInstall = folder.newFolder("new");
        write(newInstall, "manager.cfg", "new manager");
        write(newInstall, "libs/core.jar", "new core");
        assertEquals(Boolean.TRUE, new RestoreSettings().evaluate(new Object[] {context(newInstall), null}));

        assertEquals("old server", read(newInstall, "server.cfg"));
        assertEquals("new manager", read(newInstall, "manager.cfg"));
        assertEquals("old conf", read(newInstall, "conf/x.txt"));
        assertEquals("action", read(newInstall, "libs/actions/a.jar"));
        assertEquals("driver", read(newInstall, "libs/jdbc/d.jar"));
        assertEquals("new core", read(newInstall, "libs/core.jar"));
        assertFalse(new File(newInstall, "readme.txt").exists());
        assertFalse(new File(newInstall, "doc").exists());
    }

    @Test
    public void backupDirectoryInsideInstallationIsRefusedButSiblingAccepted() throws Exception {
        File install = folder.newFolder("app");
        variables.put("backupDir", new File(install, "old").getPath());
        assertEquals(Boolean.FALSE, new BackupDirectoryValidator().evaluate(new Object[] {context(install), null, null}));

        variables.put("backupDir", new File(folder.getRoot(), "app2").getPath());
        assertEquals(Boolean.TRUE, new BackupDirectoryValidator().evaluate(new Object[] {context(install), null, null}));
    }

    @Test
    public void differingPasswordConfirmationIsRefused() throws Exception {
        variables.put("server.host", "localhost");
        variables.put("server.password", "secret");
        variables.put("server.password.confirm", "secreT");
        assertEquals(Boolean.FALSE, new ServerPasswordValidator().evaluate(new Object[] {context(null), null, null}));

        variables.put("server.password.confirm", "secret");
        assertEquals(Boolean.TRUE, new ServerPasswordValidator().evaluate(new Object[] {context(null), null, null}));
    }

    @Test
    public void serverAddressListOffersThisMachinesIpv4Addresses() throws Exception {
        JComboBox<Object> box = new JComboBox<Object>(new Object[] {"first"});

        new ServerAddressPopulator().evaluate(new Object[] {context(null), null, null, box});

        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < box.getItemCount(); i++) {
            items.add(box.getItemAt(i));
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        assertEquals("first", items.get(0));
        assertEquals(loopback instanceof Inet4Address, items.contains(loopback.getHostAddress()));
        assertFalse(items.toString().contains(":"));
    }

    @Test
    public void uninstallDeletesTheInstallationTree() throws Exception {
        File install = folder.newFolder("app");
        write(install, "libs/ext/e.jar", "ext");
        variables.put("uninstall", Boolean.TRUE);

        assertEquals(Boolean.TRUE, new UninstallDeleter().evaluate(new Object[] {context(install), null}));
        assertFalse(install.exists());
        assertTrue(folder.getRoot().exists());
    }
}
