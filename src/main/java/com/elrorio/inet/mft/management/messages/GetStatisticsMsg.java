/*
 * Message that carries a domain name on top of the context and id kept by ManagerMsg.
 * createOutgoing takes its id from a GetIdRequest fired on the context. The assembler rebuilds
 * incoming copies from a given id and the domain name read from the stream. accept dispatches to a
 * GetStatisticsMsg$Handler, and the display strings come from a table decoded once at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetStatisticsMsg extends ManagerMsg {
    /**
     * Set once in the constructor after the Assert.notNull check, and written by the assembler as
     * the whole message body.
     */
    private final String domainName;
    private static final String[] names = {decode(toChars("")),
            decode(toChars(""))};


    public static GetStatisticsMsg createOutgoing(final ConnectionContext serviceContext, final String domainName) {
        return new GetStatisticsMsg(serviceContext, new GetIdRequest(serviceContext).fire().getId(), domainName);
    }

    public GetStatisticsMsg(final ConnectionContext serviceContext, final long id, final String domainName) {
        super(serviceContext, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }


    public String getDomainName() {
        return domainName;
    }


    @Override
    public String getName() {
        return names[0];
    }


    @Override
    public String getParametersString() {
        // Only the id is appended here, and the domain name is not part of this string.
        return names[1] + id;
    }


    @Override
    protected void accept(final EventHandler eventHandler) {
        ((GetStatisticsMsg$Handler) eventHandler).handle(this);
    }
    
    // A single-character string gets an extra XOR with the last key value.
    private static char[] toChars(String str) {
    	char[] arr = str.toCharArray();
    	if(arr.length == 1)
    		arr[0] ^= 87;
    	return arr;
    }

    // XOR-decodes a string constant with a repeating five-value key.
    private static String decode(char[] str) {

        int i = 0;
        for(int len = str.length; i < len; i++) {
        	 
        	// The key slot is i % 5, so index 6 takes case 1 and is XORed with 23.
        	switch(i % 5) {
  		  		case 0: 
  		  			 str[i] ^= 33;
  		  			 break;
  		  		case 1: 
  		  			 str[i] ^= 23;
  		  			 break;
  		  		case 2: 
  		  			 str[i] ^= 66;
  		  			 break;
  		  		case 3: 
  		  			 str[i] ^= 120;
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
