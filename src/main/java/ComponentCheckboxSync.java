/*
 * Sets a form's check box from the selection state of the installation component with id "49":
 * checked and shown when that component is selected, unchecked and hidden otherwise.
 */
import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.runtime.installer.helper.Script;

import javax.swing.JCheckBox;

public class ComponentCheckboxSync extends Script {

    private void eval(com.install4j.api.context.Context context, com.install4j.api.formcomponents.FormComponent formComponent, com.install4j.api.formcomponents.FormEnvironment formEnvironment, JCheckBox check) throws Exception {
        InstallationComponentSetup c = context.getInstallationComponentById("49");
        boolean selected = c.isSelected();
        check.setSelected(selected);
        // Visibility follows the same value, so the box is never left hidden while checked.
        check.setVisible(selected);

    }

    protected Object evaluate(Object args[]) throws Exception {
        eval((com.install4j.api.context.Context) args[0], (com.install4j.api.formcomponents.FormComponent) args[1], (com.install4j.api.formcomponents.FormEnvironment) args[2], (javax.swing.JCheckBox) args[3]);
        return null;
    }
}
