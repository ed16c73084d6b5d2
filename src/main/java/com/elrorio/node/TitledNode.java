package com.elrorio.node;

/**
 * A node with title/subtitle.
 */
public class TitledNode extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a TitledNode.
   * @param id the node id.
   */
  public TitledNode(int id)
  {
    super(id);
  }
  
  /**
   * Constructs a TitledNode.
   * @param p the parent node.
   * @param id the node id.
   */
  public TitledNode(Owner p, int id)
  {
    super(p, id);
  }

  //------------------------------------------------------------------------
  //@ methods
  //------------------------------------------------------------------------
  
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
   * Gets the subtitle.
   * @return the subtitle.
   */
  public String getSubtitle()
  {
    return _subtitle;
  }

  /**
   * Gets the title.
   * @return the title.
   */
  public String getTitle()
  {
    return _title;
  }

  /**
   * Sets the subtitle.
   * @param subtitle the subtitle.
   */
  public void setSubtitle(String subtitle)
  {
    _subtitle = subtitle;
  }
  
  /**
   * Sets the title.
   * @param title the title.
   */
  public void setTitle(String title)
  {
    _title = title;
  }

  //------------------------------------------------------------------------
  //@ fields
  //------------------------------------------------------------------------

  private String _title;
  private String _subtitle;
  
} // end of TitledNode
// <<< eof
