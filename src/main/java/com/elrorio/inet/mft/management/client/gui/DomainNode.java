/*
 * Shows a domain as a tree item with a fixed icon and label and two tabs built over one shared
 * template table model. The constructor loads the domain's account templates into that model, so
 * the account list tab and the template table tab hold the same model object. The popup menu
 * reuses the account list tab's add and refresh actions, and destroy unbinds that tab before the
 * inherited teardown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class DomainNode extends IdentifiedTreeItem2 {

	private final AccountListPanel firstTab;
	private final TemplateTablePanel secondTab;
	private static final Icon ICON;
	private static final String DISPLAY_TEXT = xorDecode(toXorChars(""));

	// Decodes characters obfuscated with a repeating five-value XOR key.
	private static String xorDecode(
		char[] characters)
	{
		char[] converted = characters;
		for (int i=0, n=characters.length; i<n; i++)
			converted[i] ^= (char)((i % 5) == 0 ? 17 : (((i % 5) == 1 ? 50 : ((i % 5 == 2) ? 36 : ((i % 5 == 3) ? 15 : 70)))));
		return new String(converted).intern();
	}

	static {
		// The icon is loaded once per class, from a resource resolved relative to DomainNode.
		ICON = new ImageIcon(DomainNode.class.getResource(xorDecode(toXorChars(""))), "");
	}
	public DomainNode(
		EventContext context,
		DomainDescriptor descriptor)
	{
		super(context, descriptor.getName());
		// One model is created and handed to both tabs instead of each tab building its own.
		AccountTemplateTableModel model = loadTemplates(descriptor);
		firstTab = new AccountListPanel(context, descriptor.getName(), model);
		secondTab = new TemplateTablePanel(context, descriptor.getName(), model);
		// Each tab's title comes from its panel's toString.
		tabbedPane.addTab(firstTab.toString(), firstTab);
		tabbedPane.addTab(secondTab.toString(), secondTab);
	}

	public void showMenu(
		Component target,
		int x,
		int y)
	{
		JPopupMenu menu = new JPopupMenu();
		JMenuItem action = new JMenuItem(firstTab.getAddAction());
		// Changes the entry's font to plain style, keeping its family and size.
		action.setFont(action.getFont().deriveFont(Font.PLAIN));
		menu.add(action);
		menu.addSeparator();
		action = new JMenuItem(firstTab.getRefreshAction());
		action.setFont(action.getFont().deriveFont(Font.PLAIN));
		menu.add(action);
		menu.show(target, x, y);
	}

	/**
	 * getText and toString both return the fixed display text, not the domain name passed to the
	 * superclass.
	 */
	public String getText() {
		return toString();
	}

	public Icon getIcon() {
		return ICON;
	}

	@Override
	public String toString() {
		return DISPLAY_TEXT;
	}

	@Override
	public void destroy()
	{
		// Only the first tab is unbound, and it is unbound before the superclass teardown runs.
		firstTab.unbind();
		super.destroy();
	}
    
    private AccountTemplateTableModel loadTemplates(
    	DomainDescriptor cd)
    {
    	AccountTemplateTableModel tableModel = new AccountTemplateTableModel(context);
        AccountTemplateServiceDescriptor descriptor = (AccountTemplateServiceDescriptor)cd.findServiceDescriptor(AccountTemplateServiceDescriptor.class);
        // A domain without a template service descriptor falls back to a newly constructed one, so
        // setTemplates is called on a non-null descriptor in every case.
        if (descriptor == null) descriptor = new AccountTemplateServiceDescriptor();
        tableModel.setTemplates(descriptor.getTemplates());
        return tableModel;
    }
    
	private static char[] toXorChars(
		String str)
	{
		char[] characters = str.toCharArray();
		if (characters.length == 1) characters[0] ^= (char)70;
		return characters;
	}
}
