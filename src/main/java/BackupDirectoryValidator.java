/*
 * Validates the backup directory chosen on a screen: the path must not be the installation
 * directory or lie inside it, and must not name an existing file. Each rejection shows an error
 * and returns false. Any exception, such as one from a missing variable, shows a generic prompt
 * and also returns false.
 */
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class BackupDirectoryValidator extends Script {

    private boolean eval(InstallerContext context, com.install4j.api.screens.InstallerScreen screen, com.install4j.api.formcomponents.FormEnvironment formEnvironment) throws Exception {

        try {

            File backupDir = new File(context.getVariable("backupDir").toString());
            File installDir = context.getInstallationDirectory();
            // Appending the separator before startsWith stops a sibling such as /opt/app2 from
            // matching an installation at /opt/app, while /opt/app/bak is still rejected.
            if (backupDir.equals(installDir) || backupDir.getAbsolutePath().startsWith(installDir.getAbsolutePath() + File.separator)) {
                Util.showErrorMessage("Cannot use installation directory for backup.");
                return false;
            }

            if (backupDir.isFile()) {
                Util.showErrorMessage("File [" + backupDir + "] already exists.");
                return false;
            }

            return true;

        } catch (Exception e) {
            Util.showErrorMessage("Select correct backup directory.");
        }

        return false;

    }

    protected Object evaluate(Object args[]) throws Exception {
        return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.screens.InstallerScreen) args[1], (com.install4j.api.formcomponents.FormEnvironment) args[2]));
    }
}
