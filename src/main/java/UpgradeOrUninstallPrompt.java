/*
 * When the registry records an application in the installation directory, asks the user to upgrade
 * or else uninstall. The answer is stored in the "upgrade" or "uninstall" variable, which other
 * actions read. With no recorded installation it returns true and sets neither.
 */
import com.install4j.api.ApplicationRegistry;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.JOptionPane;

public class UpgradeOrUninstallPrompt extends Script {

    private boolean eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {

        ApplicationRegistry.ApplicationInfo ai = ApplicationRegistry.getApplicationInfoByDir(context.getInstallationDirectory());

        if (ai==null) {
            return true;
        }

        // Answering no to both dialogs shows the pair again, so the method returns only after a
        // yes to one of them. Closing a dialog counts as no.
        while (true) {

            int r = JOptionPane.showConfirmDialog(null, "Previous version found. Perform upgrade?", "Upgrade", JOptionPane.YES_NO_OPTION);
            if (r==JOptionPane.YES_OPTION) {
                context.setVariable("upgrade", Boolean.TRUE);
                return true;
            }

            r = JOptionPane.showConfirmDialog(null, "Uninstall current version?\nAll files located in [" + context.getInstallationDirectory() + "] will be deleted!", "Uninstall", JOptionPane.YES_NO_OPTION);
            if (r==JOptionPane.YES_OPTION) {
                context.setVariable("uninstall", Boolean.TRUE);
                return true;
            }

            if (r==JOptionPane.YES_OPTION) {
                break;
            }

        }

        return true;

    }

    protected Object evaluate(Object args[]) throws Exception {
        return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }
}
