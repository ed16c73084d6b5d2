package com.elrorio.inet.mft.management.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.install4j.api.context.UninstallerContext;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The uninstaller's custom action removes the whole installation directory.
 */
public class DeleteFilesActionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uninstallRemovesTheInstallationTree() throws Exception {
        final File install = folder.newFolder("app");
        new File(install, "libs/ext").mkdirs();
        assertTrue(new File(install, "libs/ext/e.jar").createNewFile());
        UninstallerContext context = (UninstallerContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {UninstallerContext.class}, (proxy, method, args) -> install);

        assertTrue(new DeleteFilesAction().uninstall(context));
        assertFalse(install.exists());
    }
}
