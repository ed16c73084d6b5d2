/*
 * A request that names a path, a target and a label, with a recursive flag that defaults to true,
 * and is handed to a RequestHandler through accept. The account, group and user root are not known
 * at construction; setContext fills them in later. onNotHandled turns a request no handler took
 * into a RequestNotHandledException.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public class PathRequest implements Request<RequestHandler> {
    private final String path;
    private final String target;
    private final String label;
    private final boolean recursive;
    /**
     * Account, group and entry stay null until setContext is called.
     */
    private Account account;
    private Group group;
    private UserRoot entry;

    /**
     * Built once at class load; each entry is the label that toString puts in front of a field.
     */
    private static final String[] strings = {
            PathRequest.decodeString(PathRequest.encodeChars("")),
            PathRequest.decodeString(PathRequest.encodeChars("")),
            PathRequest.decodeString(PathRequest.encodeChars("")),
            PathRequest.decodeString(PathRequest.encodeChars("")),
            PathRequest.decodeString(PathRequest.encodeChars("")),
            PathRequest.decodeString(PathRequest.encodeChars("")),
            PathRequest.decodeString(PathRequest.encodeChars(""))};

    public PathRequest(String path, String target, String label,
                       boolean recursive) {
        // Path, target and label are each passed to Assert.notNull before they are stored;
        // recursive is a primitive and needs no check.
        Assert.notNull(path);
        this.path = path;
        Assert.notNull(target);
        this.target = target;
        Assert.notNull(label);
        this.label = label;
        this.recursive = recursive;
    }

    public PathRequest(String path, String target, String label) {
        this(path, target, label, true);
    }

    public boolean accept(com.elrorio.inet.RequestHandler handler, EventContext context)
            throws RequestException {
        // The handler's boolean result is passed straight back to the caller, with no processing
        // here.
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        // Always throws, and the exception carries this request.
        throw new RequestNotHandledException(this);
    }

    public String getPath() {
        return path;
    }

    public String getTarget() {
        return target;
    }

    public String getLabel() {
        return label;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public Account getAccount() {
        return account;
    }

    public Group getGroup() {
        return group;
    }

    public UserRoot getEntry() {
        return entry;
    }

    public void setContext(Account account, Group group, UserRoot entry) {
        // Only group may be null; account and entry are each passed to Assert.notNull.
        Assert.notNull(account);
        this.account = account;
        this.group = group;
        Assert.notNull(entry);
        this.entry = entry;
    }

    @Override
    public String toString() {
        // Puts each of the seven fields after a table label, with a single quote after each of the
        // three strings and a closing brace at the end. Context fields that were never set print
        // as null.
        return strings[6] + path + '\''
                + strings[1] + target + '\''
                + strings[0] + label + '\''
                + strings[4] + recursive
                + strings[5] + account
                + strings[3] + group
                + strings[2] + entry + '}';
    }

    /**
     * Only a one-char string is changed, by the last key char; longer strings pass through
     * unchanged.
     */
    private static char[] encodeChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] = (char) (a[0] ^ 'a');
        }
        return a;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5, which changes the
     * caller's array, then returns the interned string.
     */
    private static String decodeString(char[] source) {
        char[] a = source;
        for (int i = 0, j = a.length; j > i; i++) {
            a[i] = (char) (a[i] ^ switch (i % 5) {
                case 0: {
                    yield '\030';
                }
                case 1: {
                    yield '|';
                }
                case 2: {
                    yield '8';
                }
                case 3: {
                    yield 'O';
                }
                default: {
                    yield 'a';
                }
            });
        }
        return new String(a).intern();
    }
}
