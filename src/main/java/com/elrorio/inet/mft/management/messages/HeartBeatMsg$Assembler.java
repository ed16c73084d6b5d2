/*
 * Serialises HeartBeatMsg under message type 5. The message has no body. store writes nothing and
 * only compares the message's runtime class with HeartBeatMsg, and restore creates a new message
 * from the context and id without reading the stream. The comparison's failure text is decoded
 * once at class initialisation.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HeartBeatMsg$Assembler implements ManagerMsgAssembler {
    /**
     * Decoded once and used only as the failure text of the class check in store.
     */
    private static final String errorMessage = decode(toChars(""));


    public int getMessageType() {
        return 5;
    }


    public Class getMessageClass() {
        return HeartBeatMsg.class;
    }


    public void store(final ManagerMsg message, final OutputStream outputStream) throws IOException {
        Assert.areEqual(getMessageClass(), message.getClass(), errorMessage);
    }


    public ManagerMsg restore(final ConnectionContext serviceContext, final long id, final InputStream inputStream) throws IOException {
        return new HeartBeatMsg(serviceContext, id);
    }
    
    // A single-character string gets an extra XOR with the last key value.
    private static char[] toChars(String str) {
    	char[] arr = str.toCharArray();
    	// Together with decode, a lone character is XORed with 87 and then 61, a net 106.
    	if(arr.length == 1)
    		arr[0] ^= 87;
    	return arr;
    }

    // XOR-decodes a string constant with a repeating five-value key.
    private static String decode(char[] str) {

        int i = 0;
        for(int len = str.length; i < len; i++) {
        	 
        	// The key slot is i % 5, so index 3 takes case 3 and is XORed with 44.
        	switch(i % 5) {
  		  		case 0: 
  		  			 str[i] ^= 61;
  		  			 break;
  		  		case 1: 
  		  			 str[i] ^= 58;
  		  			 break;
  		  		case 2: 
  		  			 str[i] ^= 46;
  		  			 break;
  		  		case 3: 
  		  			 str[i] ^= 44;
  		  			 break;
  		  		default: 
  		  			 str[i] ^= 87;
  		  			 break;
  		  	}
        	len = str.length;
        }

        return new String(str).intern();
    }
}
