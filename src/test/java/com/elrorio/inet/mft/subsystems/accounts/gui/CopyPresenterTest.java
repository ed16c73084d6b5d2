package com.elrorio.inet.mft.subsystems.accounts.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Copying an account or a group: the dialog stays open until the new name is neither blank nor taken.
 */
public class CopyPresenterTest {

    /** Plays a user who types the given names one after another and presses OK each time. */
    private static final class TypingView implements AccountCopyView, GroupCopyView {
        final List<String> errors = new ArrayList<String>();
        private final Iterator<String> typed;
        private String name;
        private boolean visible;
        private boolean cancelled = true;
        private Account[] accounts;
        private Group[] groups;

        TypingView(String... typed) {
            this.typed = Arrays.asList(typed).iterator();
        }

        public void setVisible(AccountCopyView.Listener listener) {
            for (visible = true; visible; ) {
                name = typed.next();
                listener.onSubmit(this);
            }
        }

        public void setVisible(GroupCopyView.Listener listener) {
            for (visible = true; visible; ) {
                name = typed.next();
                listener.onSubmit(this);
            }
        }

        public void setUnvisible() { visible = false; }
        public String getLogin() { return name; }
        public void setLogin(String login) { name = login; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public boolean isCancelled() { return cancelled; }
        public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
        public Account[] getAccounts() { return accounts; }
        public void setAccounts(Account[] accounts) { this.accounts = accounts; }
        public Group[] getGroups() { return groups; }
        public void setGroups(Group[] groups) { this.groups = groups; }
        public void showBadLoginError() { errors.add("blank"); }
        public void showLoginExistsError(String login) { errors.add("taken " + login); }
        public void showBadNameError() { errors.add("blank"); }
        public void showNameExistsError(String name) { errors.add("taken " + name); }
    }

    private static Account account(String login) {
        return new Account("Full " + login, login, new char[0], new VirtualFileDescriptor[0], null);
    }

    @Test
    public void accountCopyTakesOnlyAFreeLoginAndKeepsTheRest() throws Exception {
        Account source = account("alice");
        source.setEmailAddress("alice@example.org");
        TypingView view = new TypingView("bob", " ", "carol");

        Account copy = new AccountCopyViewPresenter(view).copy(source, new Account[] {source, account("bob")});

        assertEquals(Arrays.asList("taken bob", "blank"), view.errors);
        assertEquals("carol", copy.getLogin());
        assertEquals("alice@example.org", copy.getEmailAddress());
        assertEquals("alice", source.getLogin());
    }

    @Test
    public void groupCopyRefusesATakenName() throws Exception {
        Group source = new Group("staff", new VirtualFileDescriptor[0]);
        TypingView view = new TypingView("staff", "staff2");

        Group copy = new GroupCopyViewPresenter(view).copy(source, new Group[] {source});

        assertEquals(Arrays.asList("taken staff"), view.errors);
        assertEquals("staff2", copy.getName());
        assertNotSame(source, copy);
    }
}
