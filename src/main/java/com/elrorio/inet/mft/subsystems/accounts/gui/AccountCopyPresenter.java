package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.CancellationException;

/**
 * Creates a new copy of an existing account.
 */
public interface AccountCopyPresenter {

    Account copy(Account source, Account[] accounts) throws CancellationException;
}
