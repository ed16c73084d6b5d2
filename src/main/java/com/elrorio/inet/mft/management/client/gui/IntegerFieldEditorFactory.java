/*
 * An event subscriber that, for a property edit event, sets an IntegerFieldPanel as the editor
 * only when the property's field type is an IntegerField. For any other field type it leaves the
 * event untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.IntegerField;

public class IntegerFieldEditorFactory extends AbstractEventSubscriber {

  public IntegerFieldEditorFactory(EventContext context) {
    super(context);
  }

  public void handleEdit(PropertyEditEvent event) {
    if (event.getProperty().getFieldType() instanceof IntegerField){
      // The panel gets the same property object, so edits apply to the property carried by the
      // event.
      event.setEditor(new IntegerFieldPanel(context, event.getProperty()));
    }
  }

}
