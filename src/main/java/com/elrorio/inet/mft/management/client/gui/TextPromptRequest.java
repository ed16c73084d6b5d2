/*
 * Wraps a TextRequest in a ManagedTask whose title comes from the titleKey resource. A caller
 * constructs it, calls open to run the task, then reads the text with getResult, for example new
 * TextPromptRequest(ctx, text, rows).open().getResult().
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TextRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class TextPromptRequest extends ManagedTask {

    private static final String titleKey = decodeString(prepareChars(""));


    public TextPromptRequest(EventContext eventContext, String text, int rows) {
        super(eventContext, new StringResource(eventContext, titleKey).toString(), new TextRequest(eventContext, text, rows));
    }

    public TextPromptRequest open() throws Throwable {
        start();
        // assertSuccess runs after start, and open returns this only if neither call throws.
        assertSuccess();

        return this;
    }


    public String getResult() {
        // The cast holds because the constructor always passes a TextRequest as the task.
        return ((TextRequest)task).getResult();
    }
// Decodes an obfuscated string constant.
private static char[] prepareChars(String input){char[] c=input.toCharArray();if(c.length==1){c[0]=(char)(c[0]^26);}return c;}
private static String decodeString(char[] c1){int n=c1.length;for(int i=0;n>i;i++){switch(i%5){case 0:c1[i]=(char)(c1[i]^104);break;case 1:c1[i]=(char)(c1[i]^84);break;case 2:c1[i]=(char)(c1[i]^79);break;case 3:c1[i]=(char)(c1[i]^50);break;default:c1[i]=(char)(c1[i]^26);}}return new String(c1).intern();}

}
