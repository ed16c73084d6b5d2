package com.elrorio.node;

/**
 * A text node.
 */
public class TextNode2 extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a TextNode2.
   * @param id the node id.
   */
  public TextNode2(int id)
  {
    super(id);
  }

  /**
   * Constructs a TextNode2.
   * @param p the parent node.
   * @param id the node id.
   */
  public TextNode2(Owner p, int id)
  {
    super(p, id);
  }

  /**
   * Accepts a visitor.
   * @param v the visitor.
   * @param o the data object.
   * @return the result of the visitor acceptance.
   */
  @Override
  public Object accept(Visitor v, Object o)
    throws ParseException2
  {
    return v.visit(this, o);
  }

  /**
   * Gets the text.
   * @return the text.
   */
  public String getText()
  {
    return _text;
  }

  //------------------------------------------------------------------------
  //@ methods
  //------------------------------------------------------------------------

  /**
   * Sets the text.
   * @param text the text.
   */
  public void setText(String text)
  {
    _text = text;
  }

  //------------------------------------------------------------------------
  //@ fields
  //------------------------------------------------------------------------

  String _text;

} // end of TextNode2
// <<< eof
