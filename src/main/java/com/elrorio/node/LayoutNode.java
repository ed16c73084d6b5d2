package com.elrorio.node;

/**
 * A linked node with integer values and a text.
 */
public class LayoutNode
{
  public int start;

  /**
   * Gets the string representation.
   * @return the string representation.
   */
  @Override
  public String toString()
  {
    return text;
  }

  public static final LayoutNode create(int type)
  {
    switch(type)
    {
      default:
        return new LayoutNode();
    }
  }

  public int end;

  public int width;
  public int height;
  public int level;

  public String text;

  public LayoutNode left;

  public LayoutNode right;
}
// <<< eof
