package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.keystore.PublicKeyRecord;

import javax.swing.Icon;

/**
 * A public key of the key store as a node of the key store tree, named by its alias.
 */
final class PublicKeyItem extends AbstractTabbedPanel implements NamedItem, TreeItem, Identifiable {

    private final String alias;
    private final PublicKeyRecord record;
    private final String id;

    public PublicKeyItem(EventContext context, String alias, PublicKeyRecord record) {
        super(context);
        Assert.notNull(alias);
        this.alias = alias;
        Assert.notNull(record);
        this.record = record;
        id = new GetIdRequest(this.context).fire().getId().toString();
    }

    public String getAlias() {
        return alias;
    }

    public PublicKeyRecord getRecord() {
        return record;
    }

    public String getItemName() {
        return alias;
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return null;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return alias;
    }
}
