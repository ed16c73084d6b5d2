/*
 * Passive view for the group-copy step: the presenter pushes the group list and name in, shows the
 * view with itself as Listener, then reads the name and cancelled flag back; each callback carries
 * the view that raised it.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;

public interface GroupCopyView {

    void setVisible(Listener listener);

    void setUnvisible();

    String getName();

    void setName(String name);

    boolean isCancelled();

    void setCancelled(boolean cancelled);

    Group[] getGroups();

    void setGroups(Group[] groups);

    void showBadNameError();

    void showNameExistsError(String name);

    interface Listener {

        void onSubmit(GroupCopyView view);

        void onCancel(GroupCopyView view);

    }

}
