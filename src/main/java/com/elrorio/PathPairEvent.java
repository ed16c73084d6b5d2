/*
 * Event holding a source and target path, delivered to a listener through its onPathPair callback.
 */
package com.elrorio;

public class PathPairEvent extends AbstractCommandEvent {

    private String source;
    private String target;

    /**
     * The first argument goes to the superclass as the event origin; the field named source holds
     * sourcePath.
     */
    public PathPairEvent(Object source, String sourcePath, String targetPath) {
        super(source);
        this.source = sourcePath;
        this.target = targetPath;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public void dispatch(RemoteEventListener listener) {
        // A null listener is silently skipped.
        if (listener != null) {
            listener.onPathPair(this);
        }
    }
}
