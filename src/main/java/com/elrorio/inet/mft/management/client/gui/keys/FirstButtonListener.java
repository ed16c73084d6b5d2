/*
 * ActionListener that forwards every button press to the KeystorePanel it was built with by
 * calling showSignatures.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstButtonListener implements ActionListener {

	final KeystorePanel keyManager;

	FirstButtonListener(KeystorePanel km) {
		keyManager = km;
	}

	public void actionPerformed(ActionEvent ae) {
		keyManager.showSignatures();
	}
}
