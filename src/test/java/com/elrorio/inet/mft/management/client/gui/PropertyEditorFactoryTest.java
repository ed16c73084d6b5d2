package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.MemoField;

import org.junit.Before;
import org.junit.Test;

/**
 * The editor factories of the trigger action properties answer PropertyEditEvent with the editor of the field type.
 */
public class PropertyEditorFactoryTest {

    private EventContext context;

    @Before
    public void setUp() {
        System.setProperty("java.awt.headless", "true");
        context = new CommonEventContext();
        new MemoEditorFactory(context);
        new BooleanFieldPanelFactory(context);
    }

    @Test
    public void memoPropertyIsEditedInATextArea() {
        PropertyEditor editor = new PropertyEditEvent(context,
                new PropertyDescriptor("body", false, new MemoField())).dispatch().getEditor();
        assertTrue(editor instanceof MemoFieldEditor);
        assertEquals("body", editor.getName());
        editor.setValue("first line\nsecond line");
        assertEquals("first line\nsecond line", editor.getValue());
    }

    @Test
    public void booleanPropertyStartsAtItsDefault() {
        PropertyEditor editor = new PropertyEditEvent(context,
                new PropertyDescriptor("overwrite", false, new BooleanField(true))).dispatch().getEditor();
        assertTrue(editor instanceof BooleanEditor);
        assertEquals("true", editor.getValue());
        editor.setValue("false");
        assertEquals("false", editor.getValue());
    }

    @Test(expected = VerificationException.class)
    public void requiredPropertyLeftEmptyFailsVerification() throws Exception {
        new PropertyEditEvent(context,
                new PropertyDescriptor("body", true, new MemoField())).dispatch().getEditor().verify();
    }
}
