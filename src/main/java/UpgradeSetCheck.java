/*
 * Returns true once the "upgrade" variable holds any non-null value, true or false, and false when
 * it was never set.
 */
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class UpgradeSetCheck extends Script {

    private boolean eval(InstallerContext context, com.install4j.api.screens.InstallerScreen screen) throws Exception {
        Object upgrade = context.getVariable("upgrade");
        return upgrade!=null;
    }

    protected Object evaluate(Object args[]) throws Exception {
        // Boxes the boolean result for the caller.
        return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.screens.InstallerScreen) args[1]));
    }
}
