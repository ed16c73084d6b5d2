package com.elrorio.inet.mft.subsystems.gui.vfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Adding a virtual folder to an account: the dialog refuses a path the account already has and a missing real
 * path, then hands over a folder with the canonical path and the chosen permissions.
 */
public class VirtualFolderDialogTest {

    private final Map<String, Object> fields = new HashMap<String, Object>();
    private final List<String> shown = new ArrayList<String>();
    private final List<VirtualFileDescriptor> created = new ArrayList<VirtualFileDescriptor>();

    /** The dialog's fields as a user fills them in; each entry of typed is one press of OK. */
    private VirtualFileView view(final String[][] typed) {
        return (VirtualFileView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {VirtualFileView.class},
            (proxy, method, args) -> {
                String name = method.getName();
                if (name.equals("show")) {
                    for (String[] entry : typed) {
                        fields.put("Path", entry[0]);
                        fields.put("RealPath", entry[1]);
                        fields.put("FileDeletionSelected", Boolean.FALSE);
                        ((VirtualFileView.Listener) args[0]).onSubmit((VirtualFileView) proxy);
                    }
                } else if (name.startsWith("show")) {
                    shown.add(name);
                } else if (name.startsWith("set")) {
                    fields.put(name.substring(3), args[0]);
                } else if (name.startsWith("get")) {
                    return fields.get(name.substring(3));
                } else if (name.startsWith("is")) {
                    return Boolean.TRUE.equals(fields.get(name.substring(2)));
                }
                return null;
            });
    }

    @Test
    public void newFolderNeedsAFreePathAndARealPath() {
        VirtualFileDescriptor existing = new VirtualLocalFileDescriptor("/docs", new AccessPermissions(), "data", true);
        VirtualFilePresenter.Listener listener = new VirtualFilePresenter.Listener() {
            public void onCreateCompleted(VirtualFilePresenter presenter, VirtualFileDescriptor descriptor) { created.add(descriptor); }
            public void onEditCompleted(VirtualFilePresenter presenter, VirtualFileDescriptor descriptor) { }
            public void onCancelled(VirtualFilePresenter presenter) { }
        };
        VariablePresenter variables = (listener2, names) -> { };
        VirtualFileView view = view(new String[][] {{"docs/", "elsewhere"}, {"./reports/", " "}, {"./reports/", "reports"}});

        new VisualVirtualFilePresenter(view, variables, new String[0]).create(listener, new VirtualFileDescriptor[] {existing});

        assertEquals(Arrays.asList("showPathExistsError", "showBadRealPathError"), shown);
        assertEquals(1, created.size());
        VirtualLocalFileDescriptor folder = (VirtualLocalFileDescriptor) created.get(0);
        assertEquals("/reports", folder.getPath());
        assertEquals("reports", folder.getRealPath());
        assertFalse(folder.getAccessPermissions().isFileDeletionAllowed());
        assertTrue(folder.getAccessPermissions().isFileUploadingAllowed());
    }
}
