/*
 * Selects the domain's accounts that are disabled or expired, as chosen by two flags, and
 * dispatches a TextEvent carrying each selected account's login. It can optionally repeat this for
 * the accounts they own. Account lists come from dispatching an AccountsEvent for the domain.
 * execute filters that list, and delete recurses through getChildren, which fetches the list again
 * on every call.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.TextEvent;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Iterator;

public class DeleteAccountsAction extends AbstractAction {
	// XOR mask applied to the encoded string constants, cycled by position
	private static final int[] MASK = { 106, 22, 73, 35, 12 };

	/**
	 * MASK is declared before these initializers, which matters because static fields initialize
	 * in textual order and unscramble reads MASK here.
	 */
	private static final String DESCRIPTION = unscramble(scramble(""));
	private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
			new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField()),
			new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField()),
			new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField())
	};
	private boolean deleteExpired;
	private boolean deleteDisabled;
	private boolean deleteOwnedAccounts;

	public String getDescription() {
		return DESCRIPTION;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public boolean getDeleteExpired() {
		return deleteExpired;
	}

	public void setDeleteExpired(boolean deleteExpired) {
		this.deleteExpired = deleteExpired;
	}

	public boolean getDeleteDisabled() {
		return deleteDisabled;
	}

	public void setDeleteDisabled(boolean deleteDisabled) {
		this.deleteDisabled = deleteDisabled;
	}

	public boolean getDeleteOwnedAccounts() {
		return deleteOwnedAccounts;
	}

	public void setDeleteOwnedAccounts(boolean deleteOwnedAccounts) {
		this.deleteOwnedAccounts = deleteOwnedAccounts;
	}

	@Override
	protected void execute() throws Exception {
		// copyIf gathers the matching accounts before the loop starts, so the selection is fixed
		// before any TextEvent is dispatched.
		for (Iterator iterator = (Algorithms.copyIf(ArrayIterator.iterator(new AccountsEvent(domain).dispatch().getAccounts()), new UnaryPredicate() {
			public boolean evaluate(Object argument) {
				Account account = (Account) argument;
				// With both flags false nothing matches, and an account that is both disabled and
				// expired is still selected only once.
				return (deleteDisabled && !account.isEnabled()) || (deleteExpired && account.isExpired());
			}
		})).iterator(); iterator.hasNext(); ) {
			delete((Account) iterator.next());
		}

	}

	private void delete(Account account) {
		new TextEvent(domain, account.getLogin()).dispatch();
		// The recursion is depth-first: if A owns B and B owns C, handling A dispatches for A,
		// then B, then C. Owned accounts are included whether or not they are disabled or expired.
		if (getDeleteOwnedAccounts()) {
			for (Iterator iterator = getChildren(account); iterator.hasNext(); ) {
				delete((Account) iterator.next());
			}

		}
	}

	/**
	 * Fetches all accounts again and lazily keeps those whose owner equals the given login; an
	 * account with a null owner never matches.
	 */
	private Iterator getChildren(final Account account) {
		return FilterIterator.adapt(ArrayIterator.iterator(new AccountsEvent(domain).dispatch().getAccounts()), new UnaryPredicate() {
			public boolean evaluate(Object argument) {
				Account potentialChild = (Account) argument;
				String potentialParent = potentialChild.getOwner();
				return potentialParent != null && potentialParent.equals(account.getLogin());
			}
		});
	}

	/**
	 * Uses a position-cycled XOR with this class's MASK; for example, position 9 uses MASK[4] =
	 * 12. Interning makes equal results share one instance.
	 */
	private static String unscramble(final char[] source) {
		for (int counter = 0, max = source.length; max > counter; ++counter) {
			source[counter] ^= (char) MASK[counter % MASK.length];
		}
		return (new String(source)).intern();
	}


	/**
	 * Only a one-character input is changed, by XOR with 12, before unscramble applies MASK[0].
	 */
	private static char[] scramble(String sourceString) {
		final char[] source = sourceString.toCharArray();
		if (source.length == 1) {
			source[0] ^= 12;
		}
		return source;
	}
}
