/*
 * Serialises GetStatisticsMsg under message type 80, and the body is just the domain name. store
 * writes the name with ByteArrayCodec.writeString, and restore reads it back with
 * ByteArrayCodec.readString. Both calls are given the same decoded constant, so the two directions
 * must keep that argument in step. The constant is decoded once at class initialisation.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetStatisticsMsg$Assembler implements ManagerMsgAssembler {
    private static final String key = decode(toChars(""));


    public int getMessageType() {
        return 80;
    }


    public Class getMessageClass() {
        return GetStatisticsMsg.class;
    }


    public void store(final ManagerMsg message, final OutputStream outputStream) throws IOException {
        // The cast throws ClassCastException if a message of another class is passed.
        ByteArrayCodec.writeString((((GetStatisticsMsg) message).getDomainName()), key, outputStream);
    }


    public ManagerMsg restore(final ConnectionContext serviceContext, final long id, final InputStream inputStream) throws IOException {
        // Reads back the only field that store writes, then rebuilds the message around it.
        String domainName = ByteArrayCodec.readString(inputStream, key);
        return new GetStatisticsMsg(serviceContext, id, domainName);
    }

    // A single-character string gets an extra XOR with the last key value.
    private static char[] toChars(String str) {
    	char[] arr = str.toCharArray();
    	// Together with decode, a lone character is XORed with 11 and then 72, a net 67.
    	if(arr.length == 1)
    		arr[0] ^= 11;
    	return arr;
    }

    // XOR-decodes a string constant with a repeating five-value key.
    private static String decode(char[] str) {

        int i = 0;
        for(int len = str.length; i < len; i++) {
        	 
        	switch(i % 5) {
  		  		case 0: 
  		  			 str[i] ^= 72;
  		  			 break;
  		  		case 1: 
  		  			 str[i] ^= 4;
  		  			 break;
  		  		case 2: 
  		  			 str[i] ^= 85;
  		  			 break;
  		  		case 3: 
  		  			 str[i] ^= 33;
  		  			 break;
  		  		default: 
  		  			 str[i] ^= 11;
  		  			 break;
  		  	}
        	len = str.length;
        }

        return new String(str).intern();
    }
}
