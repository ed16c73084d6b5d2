/*
 * Base for web storage handlers that builds the directory listing page. createListView(WebMsg)
 * takes the connection's virtual file system and current directory, checks list permission and the
 * secure-transport requirement, then lists entries and wraps them as WebFileInfo.
 * createListView(List, WebMsg) sorts them by the session's SortOrderToken and fills a JstlView
 * with the result, the login info model, per-connection settings, the working directory and the
 * upload forms. Settings come from ConnectionContext attributes and from HTTP session attributes
 * keyed by token class names. Domain-level decisions fire requests against the context two levels
 * above the connection. A failure while listing sets an error key on the result instead of
 * propagating, so the page still renders, with an empty list.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.LinkRequest;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DeleteRequest;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMessageHandler implements UpdateHandler {
    /**
     * The logger is named by the first lookup-table entry. The static block fills that table
     * during class initialization, before any instance can exist.
     */
    protected final Logger logger = Logger.getLogger(lookupStrings[0]);

    public static boolean breakAfterFirst = false;

    /**
     * Keys for connection attributes, view model entries, the view name and log messages. The
     * static block fills it once, and every method below indexes into it by fixed position.
     */
    private static final String[] lookupStrings;

    /**
     * Static initializers run in textual order, so these fields are built before the static block.
     * That works because they only need the static helper methods.
     */
    protected static final String HTTP_SCHEME = xorString(xorChars(""));
    protected static final String HTTPS_SCHEME = xorString(xorChars(""));

    protected AbstractMessageHandler() { }

    /**
     * The characters of input are returned as an array. Only a one-character input has its
     * character XORed with a fixed constant; longer inputs come back unchanged.
     */
    private static char[] xorChars(String input) { char[] result = input.toCharArray(); if (result.length == 1) { result[0] ^= 0x67; } return result; }

    /**
     * Each character is XORed in place with a mask chosen by its position, so the array passed in
     * is overwritten. The result is interned, which makes equal keys share one String instance.
     */
    private static String xorString(char[] input) {
        char[] output = input;
        int i = 0; while (i < output.length) { output[i] = (char) (output[i] ^ getMask(i)); i++; }
        return new String(output).intern();
    }

    protected static final String LOGIN_INFO_VISIBLE = xorString(xorChars(""));

    /**
     * The masks repeat with period five. For example, index 7 gives 7 % 5 = 2 and uses the same
     * mask as index 2.
     */
    private static int getMask(int index) {
        switch (index % 5) {
            case 0: return 96;
            case 1: return 91;
            case 2: return 92;
            case 3: return 70;
            default: return 103;
        }
    }

    /**
     * Case-insensitive comparison with the scheme reported by the servlet request.
     */
    protected boolean isHttpScheme(RequestContext context) { return HTTP_SCHEME.equalsIgnoreCase(context.getRequest().getScheme()); }

    protected boolean isHttpsScheme(RequestContext context) { return HTTPS_SCHEME.equalsIgnoreCase(context.getRequest().getScheme()); }

    /**
     * Throws an unchecked SecurityException without a message. In createListView(WebMsg) it falls
     * into the Throwable branch and is reported as ERROR_IO.
     */
    protected void checkSecurity(VfsFile file, HttpServletRequest request) { if (file.isSecureAccessRequired() && !request.isSecure()) { throw new SecurityException(); } }

    /**
     * The caller's list is sorted in place, so it is reordered. Precondition: the session must
     * hold a SortOrderToken, because sortFiles reads its column without a null check.
     */
    protected JstlView createListView(List<WebFileInfo> dirList, WebMsg msg) {
        boolean __break = breakAfterFirst;
        HttpServletRequest request = msg.getRequest();
        ConnectionContext connection = msg.getConnectionContext();
        SortOrderToken tok = getSortOrderToken(request);
        // Sorting runs before the list is added to the view, so the view receives the ordered
        // list.
        sortFiles(dirList, tok);
        JstlView view = new JstlView(lookupStrings[22]);
        view.addObject(msg.getResult());
        view.addModel(createLoginInfoModel(msg));
        view.addObject(lookupStrings[24], tok);
        view.addObject(lookupStrings[18], getAutoLogoutToken(request));
        view.addObject(lookupStrings[21], getConnectionTimeout(connection));
        view.addObject(lookupStrings[19], isEmailFileDenied(connection));
        view.addObject(lookupStrings[28], isEmailServiceEnabled(connection));
        view.addObject(lookupStrings[32], isAppletUiAllowed(connection, request));
        view.addObject(lookupStrings[26], isShowButtonsShortcuts(connection));
        view.addObject(lookupStrings[20], isShowTransferType(connection));
        view.addObject(lookupStrings[31], isShowSearch(connection));
        view.addObject(lookupStrings[29], isDocumentViewerEnabled(connection));
        view.addObject(lookupStrings[25], isUseFlashUploadComponent(connection));
        // The current directory is read again here, so after a directory change the page shows the
        // new path.
        view.addObject(lookupStrings[30], getWorkingDir(connection).getPath());
        view.addObject(lookupStrings[23], dirList);
        view.addObject(lookupStrings[27], getUploadForms(connection));

        if(__break) AbstractEvent.dispatchDepth++;
        return view;
    }

    /**
     * Reads the listing of the connection's current directory and hands it to the list-building
     * overload. If any step fails, the result carries an error key and the page is built from an
     * empty list.
     */
    protected View createListView(WebMsg msg) {
        boolean __break = breakAfterFirst;
        ConnectionContext connection = msg.getConnectionContext();
        ResponseResult result = msg.getResult();
        List<FileInfo> dirListing = new ArrayList<FileInfo>();
        try {
            // The permission check and the secure-access check both run before listing, so nothing
            // is read when either fails. dirListing is assigned last, so after any exception it
            // stays the initial empty list.
            UserRoot vfs = getVFS(connection);
            VfsFile workingDir = vfs.getCurrentDirectory();
            checkListOperationPermission(connection, workingDir);
            checkSecurity(workingDir, msg.getRequest());
            dirListing = getDirListing(vfs, workingDir);
        } catch (PermissionException ex) {
            // Only PermissionException maps to access denied. Everything else, including the
            // SecurityException from checkSecurity, maps to the I/O error key.
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable ex) {
            result.setErrorKey(ERROR_IO);
        }
        // Sized to the listing, since every entry becomes exactly one WebFileInfo.
        final List<WebFileInfo> list = new ArrayList<WebFileInfo>(dirListing.size());
        Iterator<FileInfo> iterator = dirListing.iterator();
        while (true) {
            if (!iterator.hasNext()) break;
            list.add(new WebFileInfo(iterator.next()));

            if(__break) break;
        }
        return createListView(list, msg);
    }

    /**
     * Uses the connection's account-link setting and never asks to go to the home directory.
     */
    protected Map<String, Object> createLoginInfoModel(WebMsg msg) {
        return createLoginInfoModel(msg, isShowAccountLink(msg.getConnectionContext()), false);
    }

    /**
     * Precondition: the session must hold an AuthToken, whose domain and user name are read
     * directly. The map holds five entries: domain, user name, login-info visibility and the two
     * flags passed in.
     */
    protected Map<String, Object> createLoginInfoModel(WebMsg msg, boolean showAccountLink, boolean goToHomeDir) {
        ConnectionContext connection = msg.getConnectionContext();
        AuthToken tok = getAuthToken(msg.getRequest());
        Map<String, Object> set = new HashMap<String, Object>();
        set.put(lookupStrings[17], tok.getDomain());
        set.put(lookupStrings[16], tok.getUsername());
        set.put(lookupStrings[14], isLoginInfoVisible(connection));
        set.put(lookupStrings[13], showAccountLink);
        set.put(lookupStrings[15], goToHomeDir);
        return set;
    }

    protected UserRoot getVFS(ConnectionContext c) { return (UserRoot) c.getAttribute(lookupStrings[7]); }

    protected Account getAccount(ConnectionContext c) { return (Account) c.getAttribute(lookupStrings[8]); }

    /**
     * Column 1 sorts by name, 2 by size and 3 by date. Any other column keeps the incoming order,
     * which descending mode then reverses.
     */
    private void sortFiles(List<WebFileInfo> dirList, SortOrderToken tok) {
        boolean __break = breakAfterFirst;
        switch(tok.getColumn()) {
            case 1:
                Collections.sort(dirList, new WebFileInfo.FilenameComparator());

                if(!__break) break;
            case 2:
                Collections.sort(dirList, new WebFileInfo.FileSizeComparator());

                if(!__break) break;
            case 3:
                Collections.sort(dirList, new WebFileInfo.FileDateComparator());
                break;
        }

        // in descending order directories stay in front; both groups are reversed separately
        if (!tok.isAscending()) {
            // dirCount counts only the leading run of directories; the loop stops at the first
            // non-directory. For example, [dirA, dirB, f1, f2, f3] gives dirCount = 2 and becomes
            // [dirB, dirA, f3, f2, f1].
            int dirCount = 0;
            int i = 0;
            final int count = dirList.size();
            while (true) {
                if (i >= count) break;
                if (!dirList.get(i).isDirectory()) {
                    break;
                }
                dirCount++;

                if(__break) break;
                i++;
            }
            // subList returns views, so both reversals reorder dirList itself.
            Collections.reverse(dirList.subList(0, dirCount));
            Collections.reverse(dirList.subList(dirCount, dirList.size()));
        }
    }

    /**
     * Builds a DeleteRequest for the account and directory and calls check(). Callers treat a
     * PermissionException from it as access denied.
     */
    protected void checkListOperationPermission(ConnectionContext connection, VfsFile workingDir) throws PermissionException { new DeleteRequest(connection, getAccount(connection), workingDir).check(); }

    /**
     * The token is stored under its class name. getSession() creates a session when none exists.
     */
    protected AuthToken getAuthToken(HttpServletRequest request) { return (AuthToken) request.getSession().getAttribute(AuthToken.class.getName()); }

    protected void setAuthToken(HttpServletRequest request, AuthToken tok) { request.getSession().setAttribute(AuthToken.class.getName(), tok); }

    /**
     * Entries are copied into a linked list in listing order, skipping any entry whose name equals
     * CURRENT_DIR.
     */
    protected List<FileInfo> getDirListing(UserRoot vfs, VfsFile startDir) throws Exception {
        boolean __break = breakAfterFirst;
        List<FileInfo> dirListing = CollectionTools.newLinkedList();
        FileInfo[] list = listFiles(vfs, startDir);
        FileInfo[] files = list;
        int length = files.length;
        int index = 0;
        while (true) {
            if (index >= length) break;
            FileInfo each = files[index];
            if (!CURRENT_DIR.equals(each.getName())) {
                dirListing.add(each);
            }

            if(__break) break;
            index++;
        }
        return dirListing;
    }

    /**
     * The directory is listed when lookup of the normalized path finds nothing, when that file
     * keeps the original path, or when its settings allow subdirectory browsing. Only a path that
     * normalization changes, and that leads to a file forbidding subdirectory browsing, yields an
     * empty array.
     */
    protected FileInfo[] listFiles(UserRoot vfs, VfsFile startDir) throws Exception {
        VfsFile file = vfs.getFile(VirtualPathUtils.normalize(startDir.getPath()));
        if (file == null || file.getPath().equals(startDir.getPath()) || file.getSettings().isSubdirectoriesBrowsingAllowed()) {
            return vfs.listFiles(startDir.getPath());
        }
        return new FileInfo[0];
    }

    /**
     * The request is fired against the context one level above the domain context. Because of
     * short-circuit evaluation, the email-service check runs only when that request does not deny.
     */
    protected boolean isEmailFileDenied(ConnectionContext connectionContext) {
        EventContext dc = getDomainContext(connectionContext);
        return new EmailFileAllowedRequest(dc.getEnclosedContext()).fire().isDenied() || !isEmailServiceEnabled(connectionContext);
    }

    private VfsFile getWorkingDir(ConnectionContext connection) { return getVFS(connection).getCurrentDirectory(); }

    /**
     * The link request is dispatched only when the account allows email file transfer. Any
     * exception is logged as a warning and turns the feature off, so the page still renders.
     */
    private boolean isEmailServiceEnabled(ConnectionContext connection) {
        try {
            return getAccount(connection).isEmailFileTransferAllowed() && new LinkRequest(getDomainContext(connection)).dispatch().isEnabled();
        } catch (Exception e) {
            logger.log(Level.WARNING, lookupStrings[11], e);
            return false;
        }
    }

    /**
     * The decision depends on both the domain context and the current request scheme.
     */
    private Boolean isAppletUiAllowed(ConnectionContext connection, HttpServletRequest request) {
        return new GetAllowedWebUiRequest(getDomainContext(connection), request.getScheme()).fire().isAppletUiAllowed();
    }

    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest request) {
        return (AutoLogoutToken) request.getSession().getAttribute(AutoLogoutToken.class.getName());
    }

    /**
     * The session attribute is keyed by the token's class name. createListView relies on it being
     * present.
     */
    private SortOrderToken getSortOrderToken(HttpServletRequest request) {
        return (SortOrderToken) request.getSession().getAttribute(SortOrderToken.class.getName());
    }

    /**
     * Each of these flags is read from a ConnectionContext attribute through getSessionAttribute,
     * not from the HTTP session.
     */
    private Boolean isLoginInfoVisible(ConnectionContext connection) { return getSessionAttribute(connection, lookupStrings[4]); }

    private Boolean isShowAccountLink(ConnectionContext connection) { return getSessionAttribute(connection, lookupStrings[1]); }

    private Boolean isShowButtonsShortcuts(ConnectionContext connection) { return getSessionAttribute(connection, lookupStrings[12]); }

    private Boolean isShowTransferType(ConnectionContext connection) { return getSessionAttribute(connection, lookupStrings[5]); }

    private Boolean isShowSearch(ConnectionContext connection) { return getSessionAttribute(connection, lookupStrings[2]); }

    private Boolean isDocumentViewerEnabled(ConnectionContext connection) { return getSessionAttribute(connection, lookupStrings[3]); }

    private Boolean isUseFlashUploadComponent(ConnectionContext connection) { return getSessionAttribute(connection, lookupStrings[10]); }

    private Long getConnectionTimeout(ConnectionContext connection) { return getSessionAttribute(connection, lookupStrings[9]); }

    /**
     * Works on a copy, so removing entries does not change the list stored on the connection.
     * Precondition: that attribute must be present, because the copy constructor needs a non-null
     * list. A form is kept only when it is enabled and either has no group or matches the
     * account's group; if the account has no group name, every grouped form is dropped.
     */
    private List<Form> getUploadForms(ConnectionContext connection) {
        boolean __break = breakAfterFirst;
        List<Form> uploadForms = getSessionAttribute(connection, lookupStrings[6]);
        List<Form> uploadForms1 = new LinkedList<Form>(uploadForms);
        String group = getAccount(connection).getGroupName();
        Iterator<Form> iterator = uploadForms1.iterator();
        while (iterator.hasNext()) {
            Form next = iterator.next();
            if (!next.isEnabled() || (next.getGroup() != null && !next.getGroup().equals(group))) {
                iterator.remove();
            }

            if(__break) break;
        }

        return uploadForms1;
    }

    /**
     * Unchecked cast: a wrong attribute type fails with ClassCastException where the caller
     * assigns the result, not here.
     */
    private <T> T getSessionAttribute(ConnectionContext connection, String attrName) { return (T) connection.getAttribute(attrName); }

    /**
     * The domain context is two levels above the connection.
     */
    private EventContext getDomainContext(ConnectionContext connectionContext) { return connectionContext.getEnclosedContext().getEnclosedContext(); }

    static {
        // All 33 slots, 0 through 32, are assigned below. The order does not matter because each
        // entry is independent.
        String[] strings = new String[33];

  strings[31] = xorString(xorChars(""));
  strings[0] = xorString(xorChars(""));
  strings[11] = xorString(xorChars(""));
  strings[22] = xorString(xorChars(""));
  strings[16] = xorString(xorChars(""));
  strings[1] = xorString(xorChars(""));
  strings[32] = xorString(xorChars(""));
  strings[2] = xorString(xorChars(""));
  strings[28] = xorString(xorChars(""));
  strings[7] = xorString(xorChars(""));
  strings[15] = xorString(xorChars(""));
  strings[10] = xorString(xorChars(""));
  strings[6] = xorString(xorChars(""));
  strings[8] = xorString(xorChars(""));
  strings[13] = xorString(xorChars(""));
  strings[17] = xorString(xorChars(""));
  strings[3] = xorString(xorChars(""));
  strings[18] = xorString(xorChars(""));
  strings[21] = xorString(xorChars(""));
  strings[30] = xorString(xorChars(""));
  strings[24] = xorString(xorChars(""));
  strings[12] = xorString(xorChars(""));
  strings[4] = xorString(xorChars(""));
  strings[14] = xorString(xorChars(""));
  strings[9] = xorString(xorChars(""));
  strings[29] = xorString(xorChars(""));
  strings[26] = xorString(xorChars(""));
  strings[25] = xorString(xorChars(""));
  strings[27] = xorString(xorChars(""));
  strings[19] = xorString(xorChars(""));
  strings[5] = xorString(xorChars(""));
  strings[20] = xorString(xorChars(""));
  strings[23] = xorString(xorChars(""));
        lookupStrings = strings;
    }

    protected static final String CURRENT_DIR = "";
    /**
     * createListView sets these error keys. CwdMessageHandler declares private fields with the
     * same names, which hide these inside that class.
     */
    protected static final String ERROR_ACCESS_DENIED = xorString(xorChars(""));
    protected static final String ERROR_IO = xorString(xorChars(""));
}
