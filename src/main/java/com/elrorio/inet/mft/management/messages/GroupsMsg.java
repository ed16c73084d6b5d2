/*
 * Message that carries an array of Group objects on top of the context and id kept by ManagerMsg.
 * It has no createOutgoing factory, so callers supply the id to the constructor, as the assembler
 * does when restoring. accept dispatches to a GroupsMsg$Handler, and the display strings come from
 * a table decoded once at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GroupsMsg extends ManagerMsg {
    private final Group[] groups;
    private static final String[] names = {decode(toChars("")), decode(toChars(""))};


    public GroupsMsg(final ConnectionContext serviceContext, final long id, final Group[] groups) {
        super(serviceContext, id);
        Assert.notNull((groups));
        this.groups = groups;
    }


    /**
     * Returns the stored array itself, so element changes made by a caller are visible through
     * this message.
     */
    public Group[] getGroups() {
        return groups;
    }


    @Override
    public String getName() {
        return names[1];
    }


    @Override
    public String getParametersString() {
        // Only the id is appended, and the groups do not appear in this string.
        return names[0] + id;
    }


    @Override
    protected void accept(final EventHandler eventHandler) {
        ((GroupsMsg$Handler) eventHandler).handle(this);
    }
    
    // A single-character string gets an extra XOR with the last key value.
    private static char[] toChars(String str) {
    	char[] arr = str.toCharArray();
    	if(arr.length == 1)
    		arr[0] ^= 55;
    	return arr;
    }

    // XOR-decodes a string constant with a repeating five-value key.
    private static String decode(char[] str) {

        int i = 0;
        for(int len = str.length; i < len; i++) {
        	 
        	switch(i % 5) {
  		  		case 0: 
  		  			 str[i] ^= 48;
  		  			 break;
  		  		case 1: 
  		  			 str[i] ^= 53;
  		  			 break;
  		  		case 2: 
  		  			 str[i] ^= 69;
  		  			 break;
  		  		case 3: 
  		  			 str[i] ^= 54;
  		  			 break;
  		  		default: 
  		  			 str[i] ^= 55;
  		  			 break;
  		  	}
        	len = str.length;
        }

        return new String(str).intern();
    }
}
