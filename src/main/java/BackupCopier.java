/*
 * When the "upgrade" variable is true, moves each top-level entry of the installation directory
 * into the directory named by the "backupDir" variable. Any entry that cannot be renamed is copied
 * there recursively instead. The backup directory is created if it is missing. If it exists and
 * holds entries, the user must agree to delete them, or the action fails. Two local classes do the
 * work: one deletes a tree bottom-up, the other copies files and directories recursively. Errors
 * are shown in a message box and make the result false.
 */
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

public class BackupCopier extends Script {

    /**
     * Returns true without touching the disk unless an upgrade is pending, and true after a
     * finished backup. Returns false when the user declines to clear the directory or when any
     * step throws.
     */
    private boolean eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {

        Boolean upgrade = (Boolean) context.getVariable("upgrade");
        // A missing variable is treated the same as false.
        if (upgrade==null || upgrade==Boolean.FALSE) {
            return true;
        }

        try {

            File installDir = context.getInstallationDirectory();
            // toString is called on the variable, so the value can be any object whose text is a
            // path.
            File backupDir = new File(context.getVariable("backupDir").toString());

            if (!backupDir.exists()) {
                if (!backupDir.mkdirs()) {
                    throw new Exception("Error creating [" + backupDir + "] directory.");
                }
            } else {

                String[] list = backupDir.list();
                // Any existing entry, file or directory, triggers the prompt.
                if (list.length!=0) {

                    int r = JOptionPane.showConfirmDialog(null, "[" + backupDir + "] directory is not empty. Delete entries?", "Backup Directory Not Empty", JOptionPane.YES_NO_OPTION);
                    if (r==JOptionPane.YES_OPTION) {

                        // Deletes a tree depth-first, removing files before recursing into each
                        // subdirectory, so every directory is empty by the time it is removed.
                        class Deleter {
                            public void delete(File dir, boolean keepDir) throws IOException {
                                File[] files = dir.listFiles();
                                for (File f : files) {
                                    if (f.isDirectory()) {
                                        delete(f, true);
                                    } else {
                                        doDelete(f);
                                    }
                                }

                                // A true flag removes dir itself after its contents. Nested calls
                                // pass true. The top call passes false, so the backup directory
                                // stays but is emptied.
                                if (keepDir) {
                                    doDelete(dir);
                                }
                            }

                            private void doDelete(File f) throws IOException {
                                // File.delete reports failure only by returning false. Turning
                                // that into an IOException stops the walk at the first entry that
                                // cannot be removed.
                                if (!f.delete()) {
                                    throw new IOException("Error deleting file [" + f + "]!");
                                }
                            }
                        }

                        new Deleter().delete(backupDir, false);

                    } else {
                        Util.showErrorMessage("Cannot backup data into non-empty directory.");
                        return false;
                    }

                }

            }

            // Copies into a destination directory under the source's own name: copying /a/b into
            // /x produces /x/b, recursing through directories.
            class Copier  {

                public void copy(File src, File dstDir) throws IOException {
                    if (src.isDirectory()) {
                        copyDir(src, dstDir);
                    } else {
                        copyFile(src, dstDir);
                    }
                }

                public void copyFile(File src, File dir) throws IOException {

                    InputStream input = null;
                    OutputStream output = null;

                    try {

                        input = new FileInputStream(src);
                        // An existing file at the target path is overwritten.
                        output = new FileOutputStream(new File(dir, src.getName()));

                        int c;
                        // Copies in chunks of up to 1024 bytes. Only the c bytes each read returns
                        // are written, so a short final read is handled.
                        byte[] buffer = new byte[1024];
                        while ((c = input.read(buffer)) != -1) {
                            output.write(buffer, 0, c);
                        }


                    } catch (Exception e) {
                        // Wraps any other exception so the method keeps its IOException signature.
                        throw e instanceof  IOException ? (IOException) e : new IOException(e);
                    } finally {

                        // Both closes run even if opening the output failed, because each close
                        // skips null.
                        close(input);
                        close(output);

                    }

                }

                public void copyDir(File src, File dir) throws IOException {

                    File newDir = new File(dir, src.getName());
                    // An existing target directory is reused, so its contents are merged with the
                    // copy.
                    if (!newDir.exists()) {
                        if (!newDir.mkdirs()) {
                            throw new IOException("Error creating [" + newDir + "] directory.");
                        }
                    }

                    File[] srcChildren = src.listFiles();
                    for (File child : srcChildren) {
                        copy(child, newDir);
                    }
                }

                /**
                 * Close failures are ignored so they cannot replace an earlier copy error.
                 */
                private void close(InputStream input) {
                    if (input==null) {
                        return;
                    }
                    try {
                        input.close();
                    } catch (Exception ignore) {
                    }
                }

                private void close(OutputStream output) {
                    if (output==null) {
                        return;
                    }
                    try {
                        output.close();
                    } catch (Exception ignore) {
                    }
                }

            }

            Copier c = new Copier();




            File[] installDirChildren = installDir.listFiles();
            for (File srcChild : installDirChildren) {

                // A rename moves the entry in one step and removes it from the installation
                // directory. Only when the rename fails is the entry copied, and then the original
                // stays in place.
                if (!srcChild.renameTo(new File(backupDir, srcChild.getName()))) {
                    c.copy(srcChild, backupDir);
                }

            }

            Util.showMessage("Backup complete.\nPress OK to continue.");
            return true;

        } catch (Exception e) {
            // Some exceptions carry no message, so toString is used to show at least their type.
            Util.showErrorMessage(e.getMessage()!=null? e.getMessage() : e.toString());
        }

        return false;
    }

    protected Object evaluate(Object args[]) throws Exception {
        // Casts the positional arguments to the types eval expects and boxes its boolean result
        // with PrimitiveWrapper.
        return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }
}
