/*
 * When the "upgrade" variable is true, copies selected settings back from the backup directory
 * into the installation directory. A filter picks top-level files by extension and skips several
 * named directories. The actions, ext and jdbc subdirectories of the backup's libs directory are
 * then copied separately into the installation's libs. Files are copied recursively and existing
 * ones are overwritten. Any exception is shown to the user and gives false.
 */
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RestoreSettings extends Script {

    /**
     * Returns true when no upgrade is pending or the restore finishes, and false after an error.
     */
    private boolean eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {

        Boolean upgrade = (Boolean) context.getVariable("upgrade");
        if (upgrade==null || upgrade==Boolean.FALSE) {
            return true;
        }

        try {

            File installDir = context.getInstallationDirectory();
            File backupDir = new File(context.getVariable("backupDir").toString());

            // Copies src into dstDir under its own name, recursing into directories and
            // overwriting any existing file.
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
                        output = new FileOutputStream(new File(dir, src.getName()));

                        int c;
                        byte[] buffer = new byte[1024];
                        // Only the c bytes returned by each read are written, so a short final
                        // chunk is copied exactly.
                        while ((c = input.read(buffer)) != -1) {
                            output.write(buffer, 0, c);
                        }


                    } catch (Exception e) {
                        throw e instanceof  IOException ? (IOException) e : new IOException(e);
                    } finally {

                        // Each close ignores null and its own exception, so both run even if
                        // opening the output failed.
                        close(input);
                        close(output);

                    }

                }

                public void copyDir(File src, File dir) throws IOException {

                    File newDir = new File(dir, src.getName());
                    // An existing target directory is kept and merged into.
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

            final Copier c = new Copier();

            // Chooses which top-level backup entries go back. A directory is restored unless its
            // name is one of the five listed. A file is restored only if it ends in .cfg, .dat,
            // .lic or .vmoptions and is not manager.cfg or client.cfg. Example: server.cfg and
            // keys.dat pass, client.cfg and readme.txt do not, and a directory named conf passes
            // whole.
            class CopyFilter implements FileFilter {

                public boolean accept(File f) {

                    String name = f.getName();
                    if (f.isDirectory()) {
                        return !(name.equals(".install4j") || name.equals("doc") || name.equals("http") || name.equals("libs") || name.equals("var"));
                    } else {

                        return !(name.equals("manager.cfg") || name.equals("client.cfg")) && (name.endsWith(".cfg") || name.endsWith(".dat") || name.endsWith(".lic") || name.endsWith(".vmoptions"));

                    }

                }
            }

            // The filter applies to the top level only; an accepted directory is copied with
            // everything beneath it.
            File[] backupDirChildren = backupDir.listFiles(new CopyFilter());
            for (File srcChild : backupDirChildren) {
                c.copy(srcChild, installDir);
            }

            // copy the actions, ext and jdbc folders of libs

            File backupLibDir = new File(backupDir, "libs");
            File installLibDir = new File(installDir, "libs");

            // copyDir names the target after the source, so backup libs/actions lands in install
            // libs/actions. mkdirs also creates libs if it is absent, and files already there are
            // overwritten.
            c.copyDir(new File(backupLibDir, "actions"), installLibDir);
            c.copyDir(new File(backupLibDir, "ext"), installLibDir);
            c.copyDir(new File(backupLibDir, "jdbc"), installLibDir);

            Util.showMessage("Previous settings restored.\nPress OK to continue.");
            return true;

        } catch (Exception e) {
            // Falls back to toString when the exception has no message.
            Util.showErrorMessage(e.getMessage()!=null? e.getMessage() : e.toString());
        }

        return false;
    }

    protected Object evaluate(Object args[]) throws Exception {
        return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }
}
