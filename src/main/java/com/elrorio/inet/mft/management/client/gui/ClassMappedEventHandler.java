package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Supplies the editors of workflow actions that have their own editor class (registered per action class); the
 * editor classes have a constructor (EventContext, boolean editable).
 */
public class ClassMappedEventHandler implements ActionEditorFactory.Handler {

    private final EventContext context;
    private final Map editorClasses;

    public ClassMappedEventHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.editorClasses = new HashMap();
        this.context.bind(ActionEditorFactory.class, this);
    }

    public void register(Class actionClass, Class editorClass) {
        Assert.notNull(actionClass);
        Assert.notNull(editorClass);
        editorClasses.put(actionClass, editorClass);
    }

    public void handle(ActionEditorFactory request) {
        Class editorClass = (Class) editorClasses.get(request.getActionClass());
        if (editorClass == null) {
            return;
        }
        try {
            Constructor constructor = editorClass.getConstructor(new Class[] {EventContext.class, Boolean.TYPE});
            request.setEditor((AbstractVerifiablePanel) constructor.newInstance(
                    new Object[] {context, Boolean.valueOf(request.isEditable())}));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
