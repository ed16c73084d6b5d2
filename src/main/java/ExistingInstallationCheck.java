/*
 * Returns true when the application registry holds an entry for the chosen installation directory,
 * meaning a previous installation is recorded there. Returns false when the lookup finds none.
 */
import com.install4j.api.ApplicationRegistry;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class ExistingInstallationCheck extends Script {

    private boolean eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
        ApplicationRegistry.ApplicationInfo ai = ApplicationRegistry.getApplicationInfoByDir(context.getInstallationDirectory());
        return ai!=null;
    }

    /**
     * Casts the two positional arguments and boxes the boolean result.
     */
    protected Object evaluate(Object args[]) throws Exception {
        return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }
}
