/*
 * Serves the add and edit forms for an account's virtual paths. On connection it registers itself
 * for both message types. Each request first merges the posted path order into the managed
 * account's descriptors. A POST with the save parameter then validates the form and appends or
 * replaces a descriptor built from the form fields. The merged list is written back to the
 * account, and the handler either redirects or re-renders a JSTL form carrying the result, login
 * info, resource names and permissions.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.GetResourcesRequest;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.transport.web.accounts.validator.VirtualPathValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Edit messages are passed to the add-path helpers getRestrictDir, isAllowProxyMapping and
 * getDescriptor, which compiles only because EditVirtualPathMsg is assignable to
 * AddVirtualPathMsg, so both forms share the same field accessors.
 */
public class ManageVirtualPathsHandler extends AccountMessageHandler implements AddVirtualPathMsg.Handler, EditVirtualPathMsg$Handler {

    /**
     * Request parameter names for the cancel and save buttons; only their presence in a POST
     * matters (see isCancel and isSave).
     */
    private static final String PARAM_CANCEL;
    private static final String PARAM_SAVE;
    /**
     * Redirect target, connection attribute keys, view names and model keys, set once by the
     * static initializer; each index has a fixed use below.
     */
    private static final String[] strings;

    static {
        // Every constant goes through toChars and then decode before it is stored, and the array
        // must cover the ten indexes the handler reads.
        String[] values = new String[10];
        PARAM_CANCEL = decode(toChars(""));
        PARAM_SAVE = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        values[3] = decode(toChars(""));
        values[4] = decode(toChars(""));
        values[5] = decode(toChars(""));
        values[6] = decode(toChars(""));
        values[7] = decode(toChars(""));
        values[8] = decode(toChars(""));
        values[9] = decode(toChars(""));
        strings = values;
    }

    /**
     * Binds this handler to the connection for both messages and records each message class under
     * its attribute key; an add or edit message can reach this handler only after this has run on
     * that connection.
     */
    public void handle(ConnectionEvent2 event) {
        ConnectionContext context = event.getConnection();
        context.setAttribute(strings[1], AddVirtualPathMsg.class);
        context.bind(AddVirtualPathMsg.class, this);
        context.setAttribute(strings[2], EditVirtualPathMsg.class);
        context.bind(EditVirtualPathMsg.class, this);
    }

    /**
     * Handles the add form; the account's resources are reset to the merged order even when the
     * request only displays the form.
     */
    public void handle(AddVirtualPathMsg msg) {
        View view;
        ResponseResult result = msg.getResult();
        Account account = getManagedAccount(msg);
        // Reorders and prunes the stored descriptors to match the paths posted by the page, so
        // removals or reordering done there take effect even without saving.
        List descriptors = mergeResources(msg.getActualPaths(), account.getResources());

        if (isSave(msg)) {
            // Validation checks against the account's current resources and the logged-in
            // administrator's restrict dir and mapping flag; errors go into result, which later
            // fills the re-rendered form.
            new VirtualPathValidator(account.getLogin(), account.getResources(), getRestrictDir(msg), isAllowProxyMapping(msg)).validate((WebMsg) msg, result);
            if (result.isSuccess()) {
                VirtualFileDescriptor descriptor = getDescriptor(msg);
                descriptors.add(descriptor);
            }
        }
        // Written back on every request, including cancel and failed validation, so the merged
        // order replaces the stored one.
        account.setResources((VirtualFileDescriptor[]) descriptors.toArray(new VirtualFileDescriptor[descriptors.size()]));

        // Cancel or a successful save leaves the form through a redirect; a failed save or a
        // non-POST request shows the form again with the result's messages.
        if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
            view = new RedirectView(strings[0]);
            if (AccountMsg.counter != 0) {
                view = createAddView(getAccount(msg.getConnectionContext()).getAdministration(), msg);
            }
        } else {
            view = createAddView(getAccount(msg.getConnectionContext()).getAdministration(), msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Same flow as adding, except that the descriptor whose path equals the submitted path is
     * replaced in place; if none matches, a valid save leaves the list as merged.
     */
    public void handle(EditVirtualPathMsg msg) {
        View view;

        int cnt = AccountMsg.counter;

        ResponseResult result = msg.getResult();
        Account account = getManagedAccount(msg);
        List descriptors = mergeResources(msg.getActualPaths(), account.getResources());

        // Looked up after merging, so the index refers to the reordered list that is stored below.
        int index = indexOfPath(msg.getPath(), descriptors);

        if (isSave(msg)) {
            new VirtualPathValidator(account.getLogin(), account.getResources(), getRestrictDir(msg), isAllowProxyMapping(msg)).validate((WebMsg) msg, result);
            if (result.isSuccess() && index != -1) {
                VirtualFileDescriptor descriptor = getDescriptor(msg);
                descriptors.set(index, descriptor);
            }
        }
        account.setResources((VirtualFileDescriptor[]) descriptors.toArray(new VirtualFileDescriptor[descriptors.size()]));

        if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
            view = new RedirectView(strings[0]);
            if (cnt != 0) {
                AbstractEvent.dispatchDepth++;
                VirtualFileDescriptor descriptor = (index != -1) ? (VirtualFileDescriptor) descriptors.get(index) : null;
                view = createEditView(descriptor, getAccount(msg.getConnectionContext()).getAdministration(), msg);
            }
        } else {
            // After a failed save this is still the old, unmodified entry, so the form shows the
            // stored values next to the error messages.
            VirtualFileDescriptor descriptor = (index != -1) ? (VirtualFileDescriptor) descriptors.get(index) : null;
            view = createEditView(descriptor, getAccount(msg.getConnectionContext()).getAdministration(), msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * The add form starts from default AccessPermissions and exposes the administrator's restrict
     * dir, or null when the logged-in account has no administration.
     */
    private View createAddView(DomainAdministration administration, AddVirtualPathMsg msg) {
        return createView(strings[6], new AccessPermissions(), administration, msg)
                .addObject(strings[5], administration != null ? administration.getRestrictDir() : null);
    }

    private View createEditView(VirtualFileDescriptor descriptor, DomainAdministration administration, EditVirtualPathMsg msg) {
        return createView(strings[4], descriptor.getAccessPermissions(), administration, msg)
                .addObject(strings[3], descriptor);
    }

    /**
     * Shared model for both forms: login info, the response result, the resource-mapping flag
     * (Boolean.FALSE without administration), the domain's resource names and the permissions to
     * display.
     */
    private View createView(String viewName, AccessPermissions permissions, DomainAdministration administration, AccountMsg msg) {
        View view = new JstlView(viewName);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(strings[9], administration != null ? administration.isAllowResourceMapping() : Boolean.FALSE);
        view.addObject(strings[8], getResourceNames(msg.getDomain()));
        view.addObject(strings[7], permissions);
        return view;
    }

    /**
     * Linear search comparing paths with equals; returns the first match's position, or -1 when no
     * descriptor has the path.
     */
    private int indexOfPath(String path, List list) {
        int cnt = AccountMsg.counter;
        for (int i = 0; i < list.size(); i++) {
            VirtualFileDescriptor descriptor = (VirtualFileDescriptor) list.get(i);
            if (descriptor.getPath().equals(path))
                return i;
            if (cnt != 0) {
                break;
            }
        }
        return -1;
    }

    /**
     * Read from the logged-in account rather than the managed one, so the administrator's
     * restriction applies to paths it creates for others; null means there is no administration.
     */
    private String getRestrictDir(AddVirtualPathMsg msg) {
        Account account = getAccount(msg.getConnectionContext());
        return account.getAdministration() != null
                ? account.getAdministration().getRestrictDir() : null;
    }

    /**
     * True only when the logged-in account has an administration that allows resource mapping.
     */
    private boolean isAllowProxyMapping(AddVirtualPathMsg msg) {
        Account account = getAccount(msg.getConnectionContext());
        return account.getAdministration() != null
                && account.getAdministration().isAllowResourceMapping();
    }


    /**
     * Fires a GetResourcesRequest for the domain and collects the descriptor names in the order
     * returned.
     */
    private List<String> getResourceNames(Domain domain) {
        int cnt = AccountMsg.counter;
        List result = new ArrayList();
        GetResourcesRequest request = new GetResourcesRequest(domain);
        ResourceDescriptor[] descriptors = request.fire().getDescriptors();
        for (int i = 0; i < descriptors.length; i++) {
            ResourceDescriptor descriptor = descriptors[i];
            result.add(descriptor.getName());
            if (cnt != 0) {
                break;
            }
        }
        return result;
    }


    /**
     * Only a POST counts, so a GET that carries the parameter just shows the form.
     */
    private boolean isCancel(AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        return requestContext.isPostMethod() &&
                requestContext.getParameter(PARAM_CANCEL) != null;
    }

    private boolean isSave(AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        return requestContext.isPostMethod() &&
                requestContext.getParameter(PARAM_SAVE) != null;
    }

    /**
     * Copies the descriptors into a new list and, when actualPaths is given, drops each descriptor
     * whose path is not posted and swaps the others toward their posted position. Example: stored
     * [/a, /b] and posted [/b, /a]: at i=0, /a is found at 1 and swapped, giving [/b, /a]; at i=1,
     * /a is already at 1. A null actualPaths keeps the stored order.
     */
    private List<VirtualFileDescriptor> mergeResources(String[] actualPaths, VirtualFileDescriptor[] descriptors) {
        int cnt = AccountMsg.counter;
        List<VirtualFileDescriptor> list = new ArrayList<VirtualFileDescriptor>(Arrays.asList(descriptors));
        if (actualPaths == null) {
            return list;
        }
        List pathList = Arrays.asList(actualPaths);
        for (int i = 0; i < list.size(); i++) {
            VirtualFileDescriptor descriptor = list.get(i);
            int index = pathList.indexOf(descriptor.getPath());
            if (index == -1) {
                // Removal shifts later elements left, so i steps back to examine the element that
                // moved into this slot.
                list.remove(i--);
                if (cnt == 0) {
                    continue;
                }
            }
            if (index != i)
                Collections.swap(list, i, index);
            if (cnt != 0) {
                break;
            }
        }
        return list;
    }

    /**
     * Builds a new descriptor from the form fields; callers append it or put it in place of the
     * edited entry.
     */
    private VirtualFileDescriptor getDescriptor(AddVirtualPathMsg msg) {
        // The submitted path is resolved against the virtual root so that relative input becomes
        // absolute; a path that resolves to the root itself gets a separator appended.
        String path = VirtualPathUtils.resolve(
                VirtualPathUtils.rootPath(), msg.getPath());
        if (path.equals(VirtualPathUtils.rootPath())) {
            path += VirtualPathUtils.separator();
        }

        // Both descriptor kinds receive this one permission object, filled from the form's ten
        // flags.
        AccessPermissions accessPermissions = new AccessPermissions();
        accessPermissions.setFileDownloadingAllowed(msg.isFileDownloadingAllowed());
        accessPermissions.setFileUploadingAllowed(msg.isFileUploadingAllowed());
        accessPermissions.setFileAppendingAllowed(msg.isFileAppendingAllowed());
        accessPermissions.setFileDeletionAllowed(msg.isFileDeletionAllowed());
        accessPermissions.setFileRenamingAllowed(msg.isFileRenamingAllowed());
        accessPermissions.setFileListingAllowed(msg.isFileListingAllowed());
        accessPermissions.setDirectoryMakingAllowed(msg.isDirectoryMakingAllowed());
        accessPermissions.setDirectoryDeletionAllowed(msg.isDirectoryDeletionAllowed());
        accessPermissions.setDirectoriesListingAllowed(msg.isDirectoriesListingAllowed());
        accessPermissions.setSubdirectoriesBrowsingAllowed(msg.isSubdirectoriesBrowsingAllowed());

        // A real path maps the virtual path onto a local location with create, index, secured and
        // denied options; otherwise it maps onto a named remote resource, and those options are
        // not set.
        if (msg.isRealPath()) {
            VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor();
            descriptor.setPath(path);
            descriptor.setRealPath(msg.getRealPath());
            descriptor.setCreateIfNotExists(msg.isCreateIfNotExists());
            descriptor.setIndexable(msg.isIndexable());
            descriptor.setAccessPermissions(accessPermissions);
            descriptor.setSecured(msg.isSecured());
            descriptor.setDenied(msg.isDenied());
            return descriptor;
        } else {
            VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
            descriptor.setAccessPermissions(accessPermissions);
            descriptor.setName(msg.getResource());
            descriptor.setPath(path);
            return descriptor;
        }
    }

    /**
     * A one-character input has that character XORed with a fixed value before decode; empty and
     * longer inputs pass through unchanged.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys chosen by its position modulo 5, and the
        // result is interned so that equal constants share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
