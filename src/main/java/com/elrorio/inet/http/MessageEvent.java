package com.elrorio.inet.http;

import java.util.EventObject;

public class MessageEvent extends EventObject {


    private String text;


/** Creates a new Message event.
* @param source The source of this event.
* @param text The text of this event.
*/
public MessageEvent(Object source, String text) {
    
    super(source);
    this.text = text;
}


/**
 * Returns the text of this event.
 * @return The text of this event.
 */
public String getText() {
    return text;
}
}
