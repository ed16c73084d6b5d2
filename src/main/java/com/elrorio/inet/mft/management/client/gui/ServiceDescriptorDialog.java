/*
 * Dialog for defining a new service descriptor or editing an existing one. The one-argument
 * constructor offers a composite chooser over the transport service descriptors that
 * DescriptorBuilder finds. The two-argument constructor shows an existing descriptor through
 * ServiceDescriptorPanelWrapper, using the result of a dispatched ServiceEvent. In both cases
 * getDescriptor() reads the result back from the content panel as a ServiceEditor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class ServiceDescriptorDialog extends StandardDialog
{

    private static final String title;
    private static final String nameKey = decode(toChars(""));
    private static final String descriptionKey = decode(toChars(""));
    private static final String hintKey;
    private static final String titleKey;

    static
    {
      titleKey = decode(toChars(""));
      title = decode(toChars(""));
      hintKey = decode(toChars(""));
    }
    
    public ServiceDescriptorDialog(EventContext context)
    {
      super
      (
        null,
        new StringResource(context, title).toString(),
        new CompositeService
        (
          context,
          new StringResource(context, nameKey).toString(),
          new StringResource(context, descriptionKey).toString(),
          new StringResource(context, hintKey).toString(),         
          new DescriptorBuilder(context, "", TransportServiceDescriptor.class).build().getDescriptors(),
          true
        ),
        context
      );
      // Both constructors clear the inherited packed flag and then fix the size: 450 by 450 here,
      // 450 by 400 when editing.
      packed = false;
      setSize(450, 450);
    }

    public ServiceDescriptorDialog(EventContext context, ServiceDescriptor descriptor)
    {
      super
      (
        null,
        "",
        new ServiceDescriptorPanelWrapper
        (
          context,
          new StringResource(context, nameKey).toString(),
          new StringResource(context, descriptionKey).toString(),
          new ServiceEvent(context, "", descriptor).dispatch().getResult()
        ),
        context
      );
      // The title is set only after super, because its argument, content.toString(), needs the
      // content panel that the super call installs. The super call itself receives an empty title.
      setTitle(new StringResource(context, titleKey).toString(content.toString()));
      packed = false;
      setSize(450, 400);
    }

    public ServiceDescriptor getDescriptor()
    {
      // The cast relies on the content panel implementing ServiceEditor; any other panel makes
      // this throw ClassCastException.
      return ((ServiceEditor)content).getServiceDescriptor();
    }

    private static char[] toChars(String s)
    {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
        // 0x61 matches decode's key where i % 5 == 4.
        chars[0] ^= 0x61;
      }
      return chars;
    }

    // Reverses the XOR masking of a string constant.
    private static String decode(char[] chars)
    {
      int length = chars.length;
      for (int i = 0; length > i; i++) {
        char c = chars[i];
        int key;
        switch (i % 5) {
          case 0:
            key = 59;
            break;
          case 1:
            key = 112;
            break;
          case 2:
            key = 43;
            break;
          case 3:
            key = 3;
            break;
          default:
            key = 97;
            break;
        }
        chars[i] = (char) (c ^ key);
      }
      return new String(chars).intern();
    }

}
