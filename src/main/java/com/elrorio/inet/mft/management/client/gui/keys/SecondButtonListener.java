/*
 * ActionListener that forwards every button press to the KeystorePanel it was built with by
 * calling signKey.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondButtonListener implements ActionListener {

	final KeystorePanel keyManager;

	SecondButtonListener(KeystorePanel keyManager) {
		this.keyManager = keyManager;
	}

	public void actionPerformed(ActionEvent ae) {
		keyManager.signKey();
	}
}
