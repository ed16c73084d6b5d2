/*
 * Shows one owner's accounts in a sortable, single-selection table with buttons to import, edit,
 * reset, delete, refresh and copy them. The constructor builds the model, wraps it in a sorter and
 * creates the buttons. It then lays them out and binds the panel to AccountsLookupEvent and
 * MessageEvent in the shared EventContext. Finally it loads the accounts by handling a
 * MessageEvent for its own owner. Lookups are answered from the model, and message events reload
 * it through AccountsDialog. The static accessors and runCopy give other classes in the package
 * the table, the selection-dependent buttons and the copy step. Call unbind when the panel is
 * discarded so the context stops delivering events to it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.accounts.gui.AccountCopyDialog;
import com.elrorio.inet.mft.subsystems.accounts.gui.AccountCopyPresenter;
import com.elrorio.inet.mft.subsystems.accounts.gui.AccountCopyViewPresenter;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

final class AccountListPanel extends ContextPanel implements InfoProvider, ComponentLifecycle
{
	/**
	 * Identifies whose accounts are shown; lookup and message events that carry a different name
	 * are ignored.
	 */
	private final String ownerName;
	private final AccountTableModel accountModel;
	private final TableSorter sorter;
	private final JTable table;
	private final JButton addButton;
	private final JButton editButton;
	private final JButton resetButton;
	private final JButton deleteButton;
	private final JButton refreshButton;
	private final JButton copyButton;
	/**
	 * Dialog-backed presenter that copySelectedAccount asks for the new account.
	 */
	private final AccountCopyPresenter copyPresenter;

    private static final String[] strings = {
        /* 0 */ decodeString(decodeChars("")),
        /* 1 */ decodeString(decodeChars("")),
        /* 2 */ decodeString(decodeChars("")),
        /* 3 */ decodeString(decodeChars("")),
        /* 4 */ decodeString(decodeChars("")),
        /* 5 */ decodeString(decodeChars("")),
        /* 6 */ decodeString(decodeChars("")),
        /* 7 */ decodeString(decodeChars("")),
        /* 8 */ decodeString(decodeChars("")),
        /* 9 */ decodeString(decodeChars("")),
        /* 10 */ decodeString(decodeChars("")),
        /* 11 */ decodeString(decodeChars(""))
    };

	/**
	 * Edit, reset, delete and copy start disabled because nothing is selected yet. A
	 * SelectionEnabler is attached as selection listener in configureTable. The last step loads
	 * the accounts synchronously, and a failure there is fired as an ErrorEvent instead of being
	 * thrown.
	 */
	public AccountListPanel(EventContext context, String ownerName, AccountTemplateTableModel templateModel)
	{
		super(context);
		this.ownerName = ownerName;
		accountModel = new AccountTableModel(this.context);
		table = new JTable(accountModel);
		// The sorter wraps the raw model here but is only installed on the table in
		// configureTable, so table row indices must go through sorter.modelIndex.
		sorter = new TableSorter(accountModel, table.getTableHeader());
		addButton = new JButton(new AccountImportAction(this.context, ownerName, accountModel, templateModel));
		editButton = new JButton(new EditAccountAction(this.context, ownerName, table, accountModel));
		editButton.setEnabled(false);
		resetButton = new JButton();
		resetButton.setEnabled(false);
		deleteButton = new JButton(new DeleteAccountAction(this.context, ownerName, table, accountModel));
		deleteButton.setEnabled(false);
		refreshButton = new JButton(new AccountRefresher(this.context, ownerName, accountModel));
		copyButton = new JButton(new DeleteAccountAction2(this.context, ownerName, table, accountModel));
		copyButton.setEnabled(false);
		copyPresenter = new AccountCopyViewPresenter(new AccountCopyDialog(this));
		new Informer(this).registerComponent(table);
		configureTable();
		layoutComponents();
		this.context.bind(AccountsLookupEvent.class, this);
		this.context.bind(MessageEvent.class, this);
		// Loads the first account list by running the message handler with this panel's own owner
		// name.
		handleEvent(new MessageEvent(this.context, this.ownerName));
	}

	@Override
	public String getInfo()
	{
		// Returns null for an empty table. Otherwise it returns a localized text filled with the
		// row count; for example, three rows pass the Integer 3 to the resource.
		int rowCount = accountModel.getRowCount();
		return rowCount == 0 ? null : new StringResource(context, strings[11], Integer.valueOf(rowCount)).toString();
	}

	/**
	 * Answers a lookup only when it names this owner, handing over the model's current accounts.
	 */
	public void provideMonitors(AccountsLookupEvent event)
	{
		if (event.getName().equals(ownerName)) event.setAccounts(accountModel.getAccounts());
	}

	/**
	 * Reloads accounts and then quotas for this owner through AccountsDialog. Any Throwable is
	 * reported as an ErrorEvent with the flag set to true, and the model keeps whatever was set
	 * before the failing step.
	 */
	public void handleEvent(MessageEvent event)
	{
		if (event.getName().equals(ownerName))
		{
			try
			{
				AccountsDialog dialog = new AccountsDialog(context, ownerName).startDialog();
				accountModel.setAccounts(dialog.getAccounts());
				accountModel.setQuotas(dialog.getAccountMap());
			}
			catch (Throwable e)
			{
				new ErrorEvent(context, e, true).fire();
			}
		}
	}

	public Action getAddAction()
	{
		return addButton.getAction();
	}

	public Action getRefreshAction()
	{
		return refreshButton.getAction();
	}

	/**
	 * The title is the same text as toString.
	 */
	public String getTitle()
	{
		return toString();
	}

	@Override
	public String toString()
	{
		return strings[5];
	}

	/**
	 * Reverses the two bindings made in the constructor; without it the panel goes on receiving
	 * events.
	 */
	public void unbind()
	{
		context.unbind(AccountsLookupEvent.class, this);
		context.unbind(MessageEvent.class, this);
	}

	private void configureTable()
	{
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.getTableHeader().setReorderingAllowed(false);
		// From here on the table's model is the sorter, so row indices seen by the table are in
		// sorted order.
		table.setModel(sorter);
		// Column 2 is held narrow, with a minimum and preferred width of 10 pixels.
		table.getColumnModel().getColumn(2).setMinWidth(10);
		table.getColumnModel().getColumn(2).setPreferredWidth(10);
		table.getSelectionModel().addListSelectionListener(new SelectionEnabler(this));
	}

	private void layoutComponents()
	{
		setLayout(new BorderLayout());
		add(createTablePanel(), strings[9]);
		add(createButtonPanel(), strings[10]);
		// Runs after both panels are built, so the reset button already has its label when widths
		// are matched.
		configureResetButton();
	}

	private JComponent createTablePanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(table), strings[9]);
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
		return panel;
	}

	private JPanel createButtonPanel()
	{
		JPanel panel = new JPanel(new MigLayout(strings[1], strings[2], ""));
		panel.add(refreshButton, strings[3]);
		panel.add(copyButton);
		panel.add(addButton, strings[4]);
		panel.add(editButton);
		// The reset button gets a listener that receives the panel, not an Action, so its text and
		// mnemonic come from configureResetButton instead.
		resetButton.addActionListener(new ResetButtonListener(this));
		panel.add(resetButton);
		panel.add(deleteButton, strings[0]);
		panel.setBorder(UITools.createRecommendedBorder());
		return panel;
	}

	private void configureResetButton()
	{
		// Looks up the reset label and mnemonic from a resource bundle and sets them before
		// makeSameWidth, so the label counts toward the shared width.
		Resources resources = new Resources(strings[6]);
		resetButton.setText(resources.getString(strings[8]));
		resetButton.setMnemonic(resources.getChar(strings[7]));
		UITools.makeSameWidth(refreshButton, copyButton);
		UITools.makeSameWidth(addButton, editButton, resetButton, deleteButton);
	}

	/**
	 * The presenter builds a copy of the selected account, checked against the full account list.
	 * The copy is stored through AccountUpdateTask and then added to the model. A
	 * CancellationException ends the copy with no message; any other Throwable fires an
	 * ErrorEvent.
	 */
	private void copySelectedAccount()
	{
		try
		{
			Account account = copyPresenter.copy(getSelectedAccount(), accountModel.getAccounts());
			new AccountUpdateTask(context, ownerName, account).execute();
			accountModel.addAccount(account);
		}
		catch (CancellationException e)
		{
		}
		catch (Throwable e)
		{
			new ErrorEvent(context, e, true).fire();
		}
	}

	private Account getSelectedAccount()
	{
		// Maps the selected view row to a model row through the sorter, so the right account is
		// returned while the table is sorted.
		return accountModel.getAccount(sorter.modelIndex(table.getSelectedRow()));
	}

	/**
	 * Static accessors that let classes in the package reach the panel's private components.
	 */
	static JTable getTable(AccountListPanel panel)
	{
		return panel.table;
	}

	static JButton getEditButton(AccountListPanel panel)
	{
		return panel.editButton;
	}

	static JButton getResetButton(AccountListPanel panel)
	{
		return panel.resetButton;
	}

	static JButton getDeleteButton(AccountListPanel panel)
	{
		return panel.deleteButton;
	}

	static JButton getCopyButton(AccountListPanel panel)
	{
		return panel.copyButton;
	}

	static void runCopy(AccountListPanel panel)
	{
		panel.copySelectedAccount();
	}

    /**
     * XORs each char in place with one of five fixed chars chosen by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] crypted) {
        for (int i = 0, $length = crypted.length; i < $length; i++) {
            crypted[i] ^= (i % 5 == 0 ? '1' : i % 5 == 1 ? '\u0012' : i % 5 == 2 ? ';' : i % 5 == 3 ? '\u0017' : '+');
        }
        return new String(crypted).intern();
    }
    
    /**
     * A single-char input gets an extra XOR with one key char before decodeString runs; longer
     * inputs pass through unchanged.
     */
    private static char[] decodeChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '+';
        }
        return chars;
    }
}
