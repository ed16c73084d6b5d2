/*
 * Returns the selection state of the first installation component whose name equals a fixed
 * string, scanning the context's components in iteration order. If no component carries that name,
 * the result is false.
 */
import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.util.Iterator;

public class FtpServerComponentCheck extends Script {

    private boolean eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
        Iterator iter = context.getInstallationComponents().iterator();
        while (iter.hasNext()) {
            InstallationComponentSetup component = (InstallationComponentSetup) iter.next();
            // Calling equals on the literal keeps a component with a null name from throwing.
            if ("ELRORIO Secure FTP Server".equals(component.getName())) {
                return component.isSelected();
            }
        }

        return false;
    }

    protected Object evaluate(Object args[]) throws Exception {
        return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }
}
