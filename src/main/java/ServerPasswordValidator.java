/*
 * Checks the server fields on a form before the user moves on: host and password must be
 * non-empty, and the confirmation must equal the password. Checks run in that order, and the first
 * failure shows its message and returns false.
 */
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class ServerPasswordValidator extends Script {

    private boolean eval(InstallerContext context, com.install4j.api.screens.InstallerScreen screen, com.install4j.api.formcomponents.FormEnvironment formEnvironment) throws Exception {

        String host = (String) context.getVariable("server.host");
        if (host.length()==0) {
            Util.showErrorMessage("Host field cannot be emty!");
            return false;
        }

        String pw = (String) context.getVariable("server.password");
        if (pw.length()==0) {
            Util.showErrorMessage("Password field cannot be emty!");
            return false;
        }

        String pwc = (String) context.getVariable("server.password.confirm");
        // equals is called on pw, which is known to be non-empty here, so a missing confirmation
        // compares as unequal.
        if (!pw.equals(pwc)) {
            Util.showErrorMessage("Passwords are not equal!");
            return false;
        }

        return true;

    }

    protected Object evaluate(Object args[]) throws Exception {
        return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.screens.InstallerScreen) args[1], (com.install4j.api.formcomponents.FormEnvironment) args[2]));
    }
}
