/*
 * Serialises GetWebConfigurationMsg under message type 10. The message has no body, so store
 * writes nothing and only compares the message's runtime class with GetWebConfigurationMsg.
 * restore builds a new message from the context and id without touching the stream. The
 * comparison's failure text is decoded once at class initialisation.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetWebConfigurationMsg$Assembler implements ManagerMsgAssembler {
    private static final String errorMessage = decode(toChars(""));


    public int getMessageType() {
        return 10;
    }


    public Class getMessageClass() {
        return GetWebConfigurationMsg.class;
    }


    public void store(final ManagerMsg message, final OutputStream outputStream) throws IOException {
        Assert.areEqual(getMessageClass(), message.getClass(), errorMessage);
    }


    public ManagerMsg restore(final ConnectionContext serviceContext, final long id, final InputStream inputStream) throws IOException {
        // Reading nothing matches store, which writes nothing.
        return new GetWebConfigurationMsg(serviceContext, id);
    }
    
    // A single-character string gets an extra XOR with the last key value.
    private static char[] toChars(String str) {
    	char[] arr = str.toCharArray();
    	// Together with decode, a lone character is XORed with 83 and then 5, a net 86.
    	if(arr.length == 1)
    		arr[0] ^= 83;
    	return arr;
    }

    // XOR-decodes a string constant with a repeating five-value key.
    private static String decode(char[] str) {

        int i = 0;
        for(int len = str.length; i < len; i++) {
        	 
        	// The key slot is i % 5, so index 9 takes the default case and is XORed with 83.
        	switch(i % 5) {
  		  		case 0: 
  		  			 str[i] ^= 5;
  		  			 break;
  		  		case 1: 
  		  			 str[i] ^= 94;
  		  			 break;
  		  		case 2: 
  		  			 str[i] ^= 49;
  		  			 break;
  		  		case 3: 
  		  			 str[i] ^= 14;
  		  			 break;
  		  		default: 
  		  			 str[i] ^= 83;
  		  			 break;
  		  	}
        	len = str.length;
        }

        return new String(str).intern();
    }
}
