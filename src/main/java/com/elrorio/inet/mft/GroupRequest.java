/*
 * Asks GroupRequestHandler implementations to resolve a group by name. The handler's result comes
 * back through setGroup, which rejects null. onNotHandled throws RequestNotHandledException when
 * no handler took the request.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public final class GroupRequest implements Request<GroupRequestHandler> {


    private final String name;

    /**
     * Null until a handler calls setGroup.
     */
    private Group group;


    public GroupRequest(String name) {
        // The name is not checked and may be null.
        this.name = name;
    }


    public boolean accept(GroupRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }


    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }


    public String getName() {
        return name;
    }


    public Group getGroup() {
        return group;
    }


    public void setGroup(Group group) {
        Assert.notNull(group);
        this.group = group;
    }


    @Override
    public String toString() {
        // A null name or an unset group prints as "null".
        return s[1] + name + '\'' + s[0] + group + '}';
    }


    /**
     * XORs each char in place with a five-value repeating key, then interns the result.
     */
    private static String decodeString(char[] chars) {  // one part of deobfuscating constant string values
        for (int i = 0, l = chars.length; i < l; i++)
            chars[i] ^=
                i % 5 == 0 ? (char) 0x16 :
                (i % 5 == 1 ? (char) 0x4c :
                (i % 5 == 2 ? (char) 0x14 :
                (i % 5 == 3 ? (char) 0x77 : (char) 0x5e)));
        return new String(chars).intern();
    }


    private static char[] decodeChars(String str) {  // other part: single-character strings get an extra xor
        char[] chars = str.toCharArray();
        // A one-character input gets one extra XOR before decodeString applies its key.
        if (chars.length == 1) chars[0] ^= (char) 0x5e;
        return chars;
    }

    /**
     * toString uses s[0] and s[1], so two entries are needed.
     */
    private static final String [] s = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};


}
