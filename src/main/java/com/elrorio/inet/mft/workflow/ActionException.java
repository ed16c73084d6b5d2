/*
 * A checked exception that carries the Action2 that failed, along with an optional message and
 * cause. AbstractAction.execute throws it around any Exception from a subclass.
 */
package com.elrorio.inet.mft.workflow;

public class ActionException extends Exception {

    /**
     * No null check is made, so getAction returns whatever was passed in.
     */
    private final Action2 action;

    public ActionException(Action2 action) {
        this.action = action;
    }

    public ActionException(String s, Action2 action) {
        super(s);
        this.action = action;
    }

    public ActionException(String s, Throwable throwable, Action2 action) {
        super(s, throwable);
        this.action = action;
    }

    public ActionException(Throwable throwable, Action2 action) {
        super(throwable);
        this.action = action;
    }

    public Action2 getAction() {
        return action;
    }
}
