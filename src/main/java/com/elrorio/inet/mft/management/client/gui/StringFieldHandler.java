/*
 * Gives a StringFieldEditor to edit events whose property field type is a StringField, and leaves
 * every other event untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.StringField;

public class StringFieldHandler
    extends AbstractEventSubscriber {

  public StringFieldHandler(EventContext context) {
    super(context);
  }

  public void handleEdit(PropertyEditEvent event) {
    if (event.getProperty().getFieldType() instanceof StringField) {
      event.setEditor(new StringFieldEditor(context, event.getProperty()));
    }
  }
}
