/*
 * Event carrying one text value; dispatch forwards it to the listener's onRename and ignores a
 * null listener.
 */
package com.elrorio;

public class StringEvent extends AbstractCommandEvent {
    private String text;

    public StringEvent (Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public void dispatch(RemoteEventListener listener) {
        if (listener == null) {
            return;
        }
        listener.onRename (this);
    }
}
