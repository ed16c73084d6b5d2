package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

/**
 * Panel for creating or editing a domain.
 */
public final class DomainPanel
  extends AccountPanel
{
  private static final String titleKey = decode(toXorChars(""));
  private static final String messageKey = decode(toXorChars(""));

  /**
   * Creates a panel for a new domain.
   *
   * @param ctx the event context
   */
  public DomainPanel(EventContext ctx)
  {
    super(ctx, new DomainModel(ctx, true));
    header.setText(new StringResource(this.context, titleKey).toString(), new StringResource(this.context, messageKey).toString());
  }

  /**
   * Creates a panel for an existing domain.
   *
   * @param ctx the event context
   * @param domainDescriptor the domain to edit
   */
  public DomainPanel(EventContext ctx, DomainDescriptor domainDescriptor)
  {
    super(ctx, new DomainModel(ctx, domainDescriptor));
    header.setText(new StringResource(this.context, titleKey).toString(), new StringResource(this.context, messageKey).toString());
  }

  /**
   * Returns the domain name.
   *
   * @return the domain name
   */
  public String getDomainName()
  {
    return ((DomainModel)content).getDomainName();
  }

  public void setDomainName(String name)
  {
    ((DomainModel)content).setDomainName(name);
  }

  /**
   * Returns the path.
   *
   * @return the path
   */
  public String getPath()
  {
    return ((DomainModel)content).getDescription();
  }

  public void setPath(String path)
  {
    ((DomainModel)content).setDescription(path);
  }

  /**
   * Returns the domain descriptor.
   *
   * @return the domain descriptor
   */
  public DomainDescriptor getDescriptor()
  {
    return ((DomainModel)content).getDescriptor();
  }

  public boolean isCorrect()
  {
    return ((DomainModel)content).isCorrect();
  }

  @Override
  public String toString()
  {
    return content.toString();
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x29);
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (
        i % 5 == 0 ? 0x15 :
        i % 5 == 1 ? 0x71 :
        i % 5 == 2 ? 0x1E :
        i % 5 == 3 ? 0x55 :
        0x29));
    }
    return new String(chars).intern();
  }
}
