/*
 * Receives the bytes loaded by a LoadDataAction and passes them to its ProfileSelectionPanel. The
 * panel then shows them as the preview image and keeps them as its image data.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.LoadDataAction$DataHolder;

class ProfileDataHolder implements LoadDataAction$DataHolder {
    final ProfileSelectionPanel owner;

    ProfileDataHolder(ProfileSelectionPanel profileSelectionPanel) {
        owner = profileSelectionPanel;
    }

    public void setData(byte[] data) {
        ProfileSelectionPanel.setImageData(owner, data);
    }
}
