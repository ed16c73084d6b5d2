/*
 * Fills a combo box with the IPv4 address strings returned by NetworkInterfaceInfo, appending them
 * in the order returned after any items already present.
 */
import com.install4j.runtime.installer.helper.Script;
import com.elrorio.util.net.NetworkInterfaceInfo;

import javax.swing.JComboBox;

public class ServerAddressPopulator extends Script {

    private void eval(com.install4j.api.context.Context context, com.install4j.api.formcomponents.FormComponent formComponent, com.install4j.api.formcomponents.FormEnvironment formEnvironment, JComboBox c) throws Exception {

        // Any exception ends the filling silently, leaving whatever addresses were added before
        // it.
        try {

            String[] addresses = NetworkInterfaceInfo.getSystemInet4Addresses();
            for (int i = 0; i < addresses.length; i++) {
                c.addItem(addresses[i]);
            }

        } catch (Exception e) {
        }
    }

    protected Object evaluate(Object args[]) throws Exception {
        eval((com.install4j.api.context.Context) args[0], (com.install4j.api.formcomponents.FormComponent) args[1], (com.install4j.api.formcomponents.FormEnvironment) args[2], (javax.swing.JComboBox) args[3]);
        return null;
    }
}
