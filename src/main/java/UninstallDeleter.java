/*
 * When the "uninstall" variable is true, deletes the installation directory with all its contents,
 * reports any failure in a message and returns false. Otherwise it returns true without touching
 * the disk.
 */
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.io.IOException;

public class UninstallDeleter extends Script {

    private boolean eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {

        Boolean uninstall = (Boolean) context.getVariable("uninstall");
        if (uninstall==null || uninstall==Boolean.FALSE) {
            return true;
        }

        try {

            // Walks the tree depth-first, removing files and subdirectories before the directory
            // itself, because File.delete only removes an empty directory.
            class Deleter {
                public void delete(File dir) throws IOException {
                    File[] files = dir.listFiles();
                    for (File f : files) {
                        if (f.isDirectory()) {
                            delete(f);
                        } else {
                            doDelete(f);
                        }
                    }
                    doDelete(dir);
                }

                private void doDelete(File f) throws IOException {
                    // A false return from delete becomes an IOException. That stops the walk at
                    // the first entry that cannot be deleted and leaves the entries after it in
                    // place.
                    if (!f.delete()) {
                        throw new IOException("Error deleting file [" + f + "]!");
                    }
                }
            }

            new Deleter().delete(context.getInstallationDirectory());
            return true;

        } catch (Exception e) {
            Util.showErrorMessage(e.getMessage()!=null? e.getMessage() : e.toString());
        }

        return false;
    }

    protected Object evaluate(Object args[]) throws Exception {
        return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }
}
