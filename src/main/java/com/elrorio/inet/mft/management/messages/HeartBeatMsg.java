/*
 * Message with no payload beyond the context and id kept by ManagerMsg. createOutgoing takes its
 * id from a GetIdRequest fired on the context. The assembler rebuilds incoming copies from a given
 * id. accept dispatches to a HeartBeatMsg$Handler, and getName and getParametersString read a
 * two-entry table decoded once at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class HeartBeatMsg extends ManagerMsg {
    private static final String[] names = {decode(toChars("")),
            decode( toChars(""))};


    public static HeartBeatMsg createOutgoing(final ConnectionContext serviceContext) {
        return new HeartBeatMsg(serviceContext, new GetIdRequest(serviceContext).fire().getId());
    }

    public HeartBeatMsg(final ConnectionContext serviceContext, final long id) {
        super(serviceContext, id);
    }


    @Override
    public String getName() {
        return names[0];
    }


    @Override
    public String getParametersString() {
        return names[1] + id;
    }


    /**
     * A handler that does not implement HeartBeatMsg$Handler makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(final EventHandler eventHandler) {
        ((HeartBeatMsg$Handler) eventHandler).handle(this);
    }
    
    // A single-character string gets an extra XOR with the last key value.
    private static char[] toChars(String str) {
    	char[] arr = str.toCharArray();
    	// Together with decode, a lone character is XORed with 40 and then 80, a net 120.
    	if(arr.length == 1)
    		arr[0] ^= 40;
    	return arr;
    }

    // XOR-decodes a string constant with a repeating five-value key.
    private static String decode(char[] str) {

        int i = 0;
        for(int len = str.length; i < len; i++) {
        	 
        	switch(i % 5) {
  		  		case 0: 
  		  			 str[i] ^= 80;
  		  			 break;
  		  		case 1: 
  		  			 str[i] ^= 95;
  		  			 break;
  		  		case 2: 
  		  			 str[i] ^= 41;
  		  			 break;
  		  		case 3: 
  		  			 str[i] ^= 87;
  		  			 break;
  		  		default: 
  		  			 str[i] ^= 40;
  		  			 break;
  		  	}
        	len = str.length;
        }

        // intern lets equal decoded strings share one instance across the table.
        return new String(str).intern();
    }
}
