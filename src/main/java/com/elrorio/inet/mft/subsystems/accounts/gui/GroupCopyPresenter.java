/*
 * Contract for copying a group under a new name checked against the given groups, signalling a
 * backed-out copy with CancellationException.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.CancellationException;

public interface GroupCopyPresenter {

    Group copy(Group group, Group[] groups) throws CancellationException;

}
