package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.util.Map;

public interface Action2 {

    /**
     * Obtains description of specified action
     *
     * @return description of specified action
     */
    String getDescription();

    /**
     * Obtains <code>Action2</code> property descriptors
     * @return descriptors of this action
     */
    PropertyDescriptor[] getPropertyDescriptors();

    /**
     * Checks if <code>Action2</code> should be logged.
     * 
     * @return <code>true</code> if <code>Action2</code> should be logged or <code>false</code> otherwise
     */
    boolean isLogAction();

    /**
     * Sets flag which determines whether <code>Action2</code> should be logged or not.
     *
     * @param logAction <code>true</code> if <code>Action2</code> should be logged or <code>false</code> otherwise
     */
    void setLogAction(boolean logAction);

    String getTriggerName();

    String getResultMessage();

    boolean isSuccess();

    void setEventContext(Map<String, Object> eventContext);

    void execute(EventContext domain, String eventName) throws ActionException;
}
