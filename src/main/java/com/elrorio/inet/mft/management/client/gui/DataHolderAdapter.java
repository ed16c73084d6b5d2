/*
 * Forwards bytes delivered by a LoadDataAction to WebDavPanel.setLogo, together with the
 * WebDavPanel this adapter was created for.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.LoadDataAction$DataHolder;

class DataHolderAdapter implements LoadDataAction$DataHolder {

    final WebDavPanel owner;

    DataHolderAdapter(WebDavPanel owner)
    {
        this.owner = owner;
    }

    public void setData(byte data[])
    {
        WebDavPanel.setLogo(owner, data);
    }
}
