/*
 * Serves the web pages for listing, adding, editing and deleting user accounts in a domain. On
 * each connection, handle(ConnectionEvent2) binds this one object as the handler for four message
 * types. Each message handler uses isFormSubmission to see which form button was posted. It
 * applies changes through setupAccount, setupResources or deleteUser, and dispatches an
 * AccountEvent2 or TextEvent to carry them out. It then renders a redirect, an internal forward or
 * a JSTL view. Adding, editing and deleting are gated on the logged-in account having a
 * DomainAdministration.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.AccountEvent2;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.TextEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.accounts.validator.UserValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.collections.FilterIterator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The class has no instance fields, so the single bound object keeps no per-request state between
 * the messages it handles.
 */
public class ManageUsersHandler extends AccountMessageHandler implements ManageUsersMsg.Handler, AddUserMsg.Handler, EditUserMsg.Handler, DeleteUserMsg.Handler {

    /**
     * These are the names of posted form parameters. isFormSubmission treats a button as pressed
     * when its name is present as a parameter or equals the value of the PARAM_ACTION parameter.
     */
    private static final String PARAM_ACTION;
    private static final String PARAM_CANCEL;
    private static final String PARAM_SAVE;
    private static final String PARAM_ADD_PATH;
    private static final String PARAM_EDIT_PATH;
    private static final String PARAM_ADD_USER;
    private static final String PARAM_DELETE_USER;

    /**
     * UserValidator and setupAccount share this format, so an expiration date that passes
     * validation is parsed with the same pattern when it is stored.
     */
    private static final SimpleDateFormat DATE_FORMAT;

    /**
     * Eighteen strings, addressed only by index, that serve as view targets, model keys and
     * connection attribute names.
     */
    private static final String[] TEXTS;

    /**
     * Registers the handler for one connection: each of the four message classes is stored under
     * its own attribute name and bound to this object, so later messages of those types reach the
     * matching handle method.
     */
    public void handle(ConnectionEvent2 event) {
        ServiceContext serviceContext = event.getConnection();
        serviceContext.setAttribute(TEXTS[6], ManageUsersMsg.class);
        serviceContext.bind(ManageUsersMsg.class, this);
        serviceContext.setAttribute(TEXTS[7], AddUserMsg.class);
        serviceContext.bind(AddUserMsg.class, this);
        serviceContext.setAttribute(TEXTS[4], EditUserMsg.class);
        serviceContext.bind(EditUserMsg.class, this);
        serviceContext.setAttribute(TEXTS[5], DeleteUserMsg.class);
        serviceContext.bind(DeleteUserMsg.class, this);
    }

    public void handle(ManageUsersMsg msg) {
        View view;

        // An add-user press returns at once with a redirect and skips building the account list.
        if (isAddUser(msg)) {
            view = new RedirectView(TEXTS[12]);

            view.render(msg.getRequest(), msg.getResponse());
            msg.setHandled();
            return;
        }

        // A delete press is forwarded internally rather than redirected, keeping the posted
        // request. Any other request clears the account held for editing and rebuilds the list of
        // accounts the logged-in user may manage.
        if (isDeleteUser(msg)) {
            view = new InternalResourceView(TEXTS[13]);
        } else {
            removeManagedAccount(msg);
            Account account = getAccount(msg.getServiceContext());
            view = createManageUsersView(getManagedAccounts(msg.getDomain(), account), msg);
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(AddUserMsg msg) {
        View view;
        // Drops any previously selected managed account before the add form is processed.
        removeManagedAccount(msg);

        ResponseResult result = msg.getResult();
        Domain domain = msg.getDomain();
        Account account = getAccount(msg.getServiceContext());
        DomainAdministration administration = account.getAdministration();

        // Users can be created only by an account with a DomainAdministration, and only on a
        // posted save. A failed validation leaves the result unsuccessful, so the form is shown
        // again with that result.
        if (administration != null && isSave(msg)) {
            new UserValidator(account, DATE_FORMAT).validate(msg, result);

            if (result.isSuccess()) {
                // The new user gets one resource that maps the virtual root to the submitted root
                // path, with a new AccessPermissions.
                VirtualLocalFileDescriptor resource =
                        new VirtualLocalFileDescriptor(
                                VirtualPathUtils.separator(),
                                new AccessPermissions(),
                                msg.getRootPath(),
                                true
                        );

                Account userAccount = new Account(
                        msg.getUsername(),
                        msg.getLogin(),
                        msg.getPassword().toCharArray(),
                        new VirtualFileDescriptor[] { resource },
                        null
                );
                // Recording the creator's login as owner is what lets getOwnedAccounts, and so
                // recursive deletion, find this account later.
                userAccount.setOwner(account.getLogin());

                // Quotas are written only when the administration does not share quotas. For
                // example, isShareQuotas true gives allowedQuotaSetting false, and all three quota
                // fields are left untouched.
                setupAccount(userAccount, msg, administration, !administration.isShareQuotas());
                new AccountEvent2(domain, userAccount).dispatch();
            }
        }

        // Cancel, or a save whose result is successful, redirects. A failed save or a plain
        // request shows the add form again.
        if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
            view = new RedirectView(TEXTS[3]);
        } else {
            view = createAddUserView(account, msg);
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(EditUserMsg msg) {
        View view;
        ResponseResult result = msg.getResult();
        Account account = getAccount(msg.getServiceContext());
        Account managedAccount = getManagedAccount(msg);
        DomainAdministration administration = account.getAdministration();

        if (administration != null && isSave(msg)) {
            new UserValidator(account, DATE_FORMAT).validate(msg, result);

            if (result.isSuccess()) {
                // Quotas may be set unless they are shared and the editor also owns the account.
                // Shared quotas plus ownership give false; shared quotas on a non-owned managed
                // account give true.
                setupAccount(managedAccount, msg, administration, !administration.isShareQuotas() || !account.isOwnerOf(managedAccount));
                setupResources(managedAccount, msg);
                new AccountEvent2(msg.getDomain(), managedAccount).dispatch();

                // Editing one's own account also passes the updated account to setAccount, so the
                // logged-in account kept in the service context reflects the new values.
                if (account.equals(managedAccount)) {
                    setAccount(managedAccount, msg.getServiceContext());
                }
            }
        }

        // A finished edit clears the held account before redirecting, so a later request starts
        // without it.
        if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
            removeManagedAccount(msg);
            view = new RedirectView(TEXTS[3]);

            view.render(msg.getRequest(), msg.getResponse());
            msg.setHandled();
            return;
        }

        // Add-path and edit-path presses are both forwarded internally. Add-path renders and
        // returns here, while edit-path falls through to the shared render step.
        if (isAddPath(msg)) {
            view = new InternalResourceView(TEXTS[10]);

            view.render(msg.getRequest(), msg.getResponse());
            msg.setHandled();
            return;
        }

        if (isEditPath(msg)) {
            view = new InternalResourceView(TEXTS[11]);
        } else {
            view = createEditUserView(account, msg);
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(DeleteUserMsg msg) {
        Account account = getAccount(msg.getServiceContext());
        String[] logins = msg.getLogins();

        DomainAdministration administration = account.getAdministration();

        // Deletion needs an administration and a submitted login array. Each login must be
        // non-blank and among the accounts the caller may manage; any other login is ignored.
        if (administration != null && logins != null) {
            Domain domain = msg.getDomain();
            boolean deleteOwnedAccounts = msg.isDeleteOwnedAccounts();
            // The set is computed once before the loop, so it reflects the accounts as they stood
            // before any deletion in this request.
            Set<String> managedLogins = getManagedLogins(domain, account);

            for (String login : logins) {
                if (StringTools.isValidString(login) && managedLogins.contains(login)) {
                    deleteUser(domain, login, deleteOwnedAccounts);
                }
            }
        }

        View view = new RedirectView(TEXTS[3]);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Dispatches a TextEvent carrying the login. When asked, it repeats this for every account
     * whose owner is that login, recursing through each level of ownership. For example, if A owns
     * B and B owns C, deleting A also handles B and then C.
     */
    private void deleteUser(Domain domain, String login, boolean deleteOwnedAccounts) {
        TextEvent event = new TextEvent(domain, login);
        event.dispatch();

        if (deleteOwnedAccounts) {
            // Owned accounts are looked up after this login's TextEvent has been dispatched, by
            // reading the domain's accounts again.
            Iterator ownedAccounts = getOwnedAccounts(domain, login);

            while (ownedAccounts.hasNext()) {
                Account ownedAccount = (Account) ownedAccounts.next();

                deleteUser(domain, ownedAccount.getLogin(), deleteOwnedAccounts);
            }
        }
    }

    /**
     * Copies form fields onto the account. Group, phone authentication and quotas change only when
     * the administration or allowedQuotaSetting permits; otherwise their old values stay.
     */
    private void setupAccount(Account account, AddUserMsg msg, DomainAdministration administration, boolean allowedQuotaSetting) {
        account.setUsername(msg.getUsername());
        account.setEmailAddress(msg.getEmail());
        account.setPhone(getPhone(msg));

        if (administration.isAllowGroupAssignment()) {
            // When group assignment is allowed, unchecking assign-to-group clears the group by
            // storing null.
            account.setGroupName(msg.isAssignToGroup() ? msg.getGroupName() : null);
        }

        // A date that fails to parse is stored as no expiration instead of aborting the save.
        try {
            account.setExpirationDate(msg.isExpiresOnDate() ? msg.getExpirationDate(DATE_FORMAT) : null);
        } catch(ParseException e) {
            account.setExpirationDate(null);
        }

        account.setEnabled(msg.isEnabled());
        account.setSecured(msg.isSecured());
        account.setPasswordChangingAllowed(msg.isAllowedPasswordChange());
        account.setEmailFileTransferAllowed(msg.isEnabledEmailFileTransfer());

        if (administration.isAllowSetPhoneAuth()) {
            account.setUsePhoneAuthentication(msg.isUsePhoneAuthentication());
        }

        if (allowedQuotaSetting) {
            // Each quota is replaced by a new Quota when enabled and set to null when disabled.
            // For example, uploads disabled with downloads enabled clears the uploads quota and
            // builds a downloads quota from the submitted byte limit and reset period.
            account.setUploadsQuota(msg.isUploadsQuotaEnabled() ? new Quota(msg.getMaxUploadsBytes(), msg.getUploadsResetPeriod()) : null);
            account.setDownloadsQuota(msg.isDownloadsQuotaEnabled() ? new Quota(msg.getMaxDownloadsBytes(), msg.getDownloadsResetPeriod()) : null);
            account.setTransfersQuota(msg.isTransfersQuotaEnabled() ? new Quota(msg.getMaxTransfersBytes(), msg.getTransfersResetPeriod()) : null);
        }
    }

    /**
     * The list page model holds the login info, the request result and the managed accounts.
     */
    protected View createManageUsersView(Collection managedAccounts, AccountMsg msg) {
        View view = new JstlView(TEXTS[9]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(TEXTS[8], managedAccounts);
        return view;
    }

    /**
     * The add form gets the domain's sorted group names and the logged-in account, alongside the
     * login info and the result.
     */
    private View createAddUserView(Account account, AddUserMsg msg) {
        View view = new JstlView(TEXTS[0]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(TEXTS[1], getDomainGroupNames(msg.getDomain()));
        view.addObject(TEXTS[2], account);
        return view;
    }

    /**
     * The edit form adds the edited account's quota and directory monitors to the same entries the
     * add form uses.
     */
    private View createEditUserView(Account account, AddUserMsg msg) {
        Domain domain = msg.getDomain();
        Account managedAccount = getManagedAccount(msg);
        View view = new JstlView(TEXTS[15]);

        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(TEXTS[1], getDomainGroupNames(msg.getDomain()));
        view.addObject(TEXTS[2], account);
        view.addObject(TEXTS[17], "");
        view.addObject(TEXTS[16], getAccountQuota(managedAccount, domain));
        view.addObject(TEXTS[14], getDirectoryMonitors(managedAccount, domain));
        return view;
    }

    private boolean isAddUser(AccountMsg msg) {
        return isFormSubmission(PARAM_ADD_USER, msg);
    }

    private boolean isDeleteUser(AccountMsg msg) {
        return isFormSubmission(PARAM_DELETE_USER, msg);
    }

    private boolean isAddPath(AccountMsg msg) {
        return isFormSubmission(PARAM_ADD_PATH, msg);
    }

    private boolean isEditPath(AccountMsg msg) {
        return isFormSubmission(PARAM_EDIT_PATH, msg);
    }

    private boolean isSave(AccountMsg msg) {
        return isFormSubmission(PARAM_SAVE, msg);
    }

    private boolean isCancel(AccountMsg msg) {
        return isFormSubmission(PARAM_CANCEL, msg);
    }

    /**
     * Only POST requests count. For example, a GET that carries the save parameter is never
     * treated as a save.
     */
    private boolean isFormSubmission(String name, AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        return requestContext.isPostMethod() && (requestContext.getParameter(name) != null || name.equals(requestContext.getParameter(PARAM_ACTION)));
    }

    /**
     * The result always contains the owner itself. With no administration that is all it holds;
     * with manage-non-owned, every domain account is added; otherwise only the accounts the owner
     * owns are added.
     */
    private Set getManagedAccounts(Domain domain, Account ownerAccount) {
        Set accounts = new HashSet();
        accounts.add(ownerAccount);

        DomainAdministration administration = ownerAccount.getAdministration();

        for (Account checkedAccount : getDomainAccounts(domain)) {
            if ((administration != null && (administration.isManageNonOwned() || ownerAccount.isOwnerOf(checkedAccount)))) {
                accounts.add(checkedAccount);
            }
        }

        return accounts;
    }

    /**
     * This login set is what handle(DeleteUserMsg) uses to restrict which logins may be deleted.
     */
    private Set<String> getManagedLogins(Domain domain, Account ownerAccount) {
        Set<String> logins = new HashSet<>();

        for (Object managedAccount : getManagedAccounts(domain, ownerAccount)) {
            logins.add(((Account) managedAccount).getLogin());
        }

        return logins;
    }

    /**
     * A TreeSet gives unique group names in natural string order.
     */
    private Set<String> getDomainGroupNames(Domain domain) {
        Set<String> groupNames = new TreeSet<>();

        for (Group group : new GroupsEvent(domain).dispatch().getGroups()) {
            groupNames.add(group.getName());
        }

        return groupNames;
    }

    /**
     * Each call dispatches a fresh AccountsEvent, so callers see the domain's accounts as they are
     * at that moment.
     */
    private Account[] getDomainAccounts(Domain domain) {
        return new AccountsEvent(domain).dispatch().getAccounts();
    }

    /**
     * Lazily filters the domain's accounts to those whose owner equals the given login. Because
     * equals is called on owner, an account with a null owner never matches.
     */
    private Iterator getOwnedAccounts(Domain domain, final String owner) {
        Iterator accounts = ArrayIterator.iterator(getDomainAccounts(domain));
        return FilterIterator.adapt(accounts, new FilterValidator() {
            public boolean isValid(Object o) {
                Account account = (Account) o;
                return owner.equals(account.getOwner());
            }
        });
    }

    // Drops resources whose paths are no longer submitted and moves the rest to the submitted positions
    private void setupResources(Account account, EditUserMsg msg) {
        // A mutable copy is needed because the loop removes and swaps entries. The account keeps
        // its old array until setResources is called.
        List resources = new ArrayList(Arrays.asList(account.getResources()));
        List paths = Arrays.asList(msg.getPaths());

        // Example: resources [A, B, C] with submitted paths [B, A]. A moves to index 1, giving [B,
        // A, C]; A then matches index 1; C is not submitted and is removed, leaving [B, A].
        for (int i = 0; i < resources.size(); i++) {
            VirtualFileDescriptor resource = (VirtualFileDescriptor) resources.get(i);

            int index = paths.indexOf(resource.getPath());

            if (index == -1) {
                // Decrementing i stops the element that slides into this slot from being skipped.
                resources.remove(i--);
                continue;
            }

            if (index != i) {
                Collections.swap(resources, i, index);
            }
        }

        account.setResources((VirtualFileDescriptor[]) resources.toArray(new VirtualFileDescriptor[resources.size()]));
    }

    static {
        // Every constant passes through toChars and then decode. This runs once when the class
        // loads, before any handler method can read the constants.
        PARAM_CANCEL = decode(toChars(""));
        PARAM_ADD_PATH = decode(toChars(""));
        PARAM_ACTION = decode(toChars(""));
        PARAM_DELETE_USER = decode(toChars(""));
        PARAM_SAVE = decode(toChars(""));
        PARAM_ADD_USER = decode(toChars(""));
        PARAM_EDIT_PATH = decode(toChars(""));
        String[] texts = new String[18];
        texts[0] = decode(toChars(""));
        texts[1] = decode(toChars(""));
        texts[2] = decode(toChars(""));
        texts[3] = decode(toChars(""));
        texts[4] = decode(toChars(""));
        texts[5] = decode(toChars(""));
        texts[6] = decode(toChars(""));
        texts[7] = decode(toChars(""));
        texts[8] = decode(toChars(""));
        texts[9] = decode(toChars(""));
        texts[10] = decode(toChars(""));
        texts[11] = decode(toChars(""));
        texts[12] = decode(toChars(""));
        texts[13] = decode(toChars(""));
        texts[14] = decode(toChars(""));
        texts[15] = decode(toChars(""));
        texts[16] = decode(toChars(""));
        texts[17] = decode(toChars(""));
        TEXTS = texts;
        // The date pattern goes through the same two steps before the shared format is built.
        DATE_FORMAT = new SimpleDateFormat(decode(toChars("")));
    }

    // First step of decoding the obfuscated string constants
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 13;
        }
        return chars;
    }

    // Second step of decoding the obfuscated string constants
    private static String decode(char[] chars) {
        // Each char is XORed with key entry i % 5, so the key repeats every five characters.
        // intern returns the pooled String instance for the result.
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (new int[] { 90, 34, 52, 106, 13 })[i % 5];
        }
        return new String(chars).intern();
    }
}
