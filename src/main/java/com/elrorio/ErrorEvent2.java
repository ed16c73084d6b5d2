package com.elrorio;

/**
 * Tells about a command sent to the server.
 */
public class ErrorEvent2 extends AbstractCommandEvent {

    private final String command;

    public ErrorEvent2(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public void dispatch(RemoteEventListener listener) {
        if (listener != null) {
            listener.onProgress(this);
        }
    }

    @Override
    public String toString() {
        return command;
    }
}
