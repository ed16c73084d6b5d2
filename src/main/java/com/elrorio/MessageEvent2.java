/*
 * Event carrying title, message and detail text; dispatch hands it to the listener's onPath and
 * does nothing for a null listener.
 */
package com.elrorio;

public class MessageEvent2 extends AbstractCommandEvent {
    private String title;
    private String message;
    private String detail;

    public MessageEvent2(Object source, String title, String message, String detail) {
        super(source);

        this.title   = title;
        this.message = message;
        this.detail  = detail;
    }

    public String getDetail() {
        return detail;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void dispatch(RemoteEventListener listener) {
        if (listener != null) {
            listener.onPath(this);
        }
    }
}
