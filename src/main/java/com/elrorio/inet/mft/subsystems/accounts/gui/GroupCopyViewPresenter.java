/*
 * Drives a GroupCopyView to get a new name and returns a copy of the source group under that name.
 * copy loads the view, shows it with this object as listener and, once the view returns control,
 * either throws CancellationException or builds the copy. While the view is open, onSubmit
 * validates the name against the supplied groups and closes the view only when the name passes,
 * showing an error otherwise, while onCancel marks cancellation and closes the view.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;

public class GroupCopyViewPresenter implements GroupCopyPresenter, GroupCopyView.Listener {
    public static boolean countingEnabled;

    private final GroupCopyView view;
    public static boolean toggled = false;

    public GroupCopyViewPresenter(GroupCopyView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public Group copy(Group source, Group[] groups) throws CancellationException {
        view.setGroups(groups);
        // Clearing the name keeps text from an earlier copy out of the field when the same view is
        // reused.
        view.setName("");
        // Depends on setVisible returning only after the view is closed, as the modal dialog does;
        // the cancelled flag and the name are read afterwards.
        view.setVisible(this);
        if (view.isCancelled()) {
            throw new CancellationException();
        }
        return copy(source, view.getName());
    }

    @Override
    public void onSubmit(GroupCopyView view) {
        try {
            validate(view);
            // Reset to false before closing, so a cancel from an earlier run does not turn this
            // submit into a CancellationException.
            view.setCancelled(false);
            view.setUnvisible();
        } catch (BadLoginException e) {
            view.showBadNameError();
        } catch (NameExistsException e) {
            view.showNameExistsError(view.getName());
        }
    }

    @Override
    public void onCancel(GroupCopyView view) {
        view.setCancelled(true);
        view.setUnvisible();
    }

    /**
     * The entered name goes on the new Group built from source; source itself is never passed to
     * setName.
     */
    private Group copy(Group source, String name) {
        Group copy = new Group(source);
        copy.setName(name);
        return copy;
    }

    private void validate(GroupCopyView view)
            throws BadLoginException, NameExistsException {
        // A name made only of spaces, such as "   ", trims to length 0 and is rejected as blank.
        if (view.getName().trim().length() == 0) {
            throw new BadLoginException();
        }
        // Any non-null search result means some group's name equals the entered text exactly, case
        // included.
        if (Algorithms.find(view.getGroups(), new NameExists(view.getName())) != null) {
            throw new NameExistsException();
        }
    }

    private static class BadLoginException extends Exception { }

    private static class NameExists extends UnaryPredicate<Group> {

        private final String name;

        private NameExists(String name) {
            this.name = name;
        }

        @Override
        public boolean evaluate(Group object) {
            return object.getName().equals(name);
        }

    }

    private static class NameExistsException extends Exception { }

}
