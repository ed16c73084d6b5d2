package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UserRootTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pathsResolveToTheDeepestMappingAndMountPointsAreListed() throws Exception {
        File home = folder.newFolder("home");
        File shared = folder.newFolder("shared");
        assertTrue(new File(home, "notes.txt").createNewFile());
        assertTrue(new File(shared, "report.txt").createNewFile());

        UserRoot root = new UserRoot(Arrays.asList(
                new LocalVirtualFile(new VirtualLocalFileDescriptor("/", new AccessPermissions(), home.getPath(), false)),
                new LocalVirtualFile(new VirtualLocalFileDescriptor("/shared", new AccessPermissions(), shared.getPath(), false))));

        VfsFile report = root.getFile("/shared/report.txt");
        assertEquals(new File(shared, "report.txt").getAbsolutePath(), ((LocalVirtualFile) report).getRealPath());
        assertTrue(report.exists());

        root.setCurrentDirectory("/shared");
        assertEquals(report.getPath(), root.getFile("report.txt").getPath());

        Set<String> names = new HashSet<String>();
        for (FileInfo info : root.list("/")) {
            names.add(info.getName());
        }
        assertEquals(new HashSet<String>(Arrays.asList("notes.txt", "shared")), names);
    }
}
