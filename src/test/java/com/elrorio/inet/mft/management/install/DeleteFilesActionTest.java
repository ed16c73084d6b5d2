package com.elrorio.inet.mft.management.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.install4j.api.context.UninstallerContext;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The uninstaller's custom action removes the whole installation directory, and nothing a link in it points to.
 */
public class DeleteFilesActionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uninstallRemovesTheInstallationTree() throws Exception {
        final File install = folder.newFolder("app");
        new File(install, "libs/ext").mkdirs();
        assertTrue(new File(install, "libs/ext/e.jar").createNewFile());

        assertTrue(uninstall(install));
        assertFalse(install.exists());
    }

    @Test
    public void uninstallRemovesALinkButNotTheFolderItPointsTo() throws Exception {
        File outside = folder.newFolder("data");
        assertTrue(new File(outside, "keep.txt").createNewFile());
        File install = folder.newFolder("app");
        Files.createSymbolicLink(new File(install, "data").toPath(), outside.toPath());

        assertTrue(uninstall(install));
        assertFalse(install.exists());
        assertTrue(new File(outside, "keep.txt").exists());
    }

    private boolean uninstall(final File install) throws Exception {
        UninstallerContext context = (UninstallerContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {UninstallerContext.class}, (proxy, method, args) -> install);
        return new DeleteFilesAction().uninstall(context);
    }
}
