package com.elrorio.node;

/**
 * A node with a counter
 */
public class CountedNode extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a CountedNode.
   * @param id the node id.
   */
  public CountedNode(int id)
  {
    super(id);
  }
  
  /**
   * Constructs a CountedNode.
   * @param p the parent node.
   * @param id the node id.
   */
  public CountedNode(Owner p, int id)
  {
    super(p, id);
  }

  //------------------------------------------------------------------------
  //@ methods
  //------------------------------------------------------------------------
  
  /**
   * Gets the label.
   * @return the label.
   */
  public String getLabel()
  {
    return _label;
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
   * Gets the count.
   * @return the count.
   */
  public int getCount()
  {
    return _count;
  }

  /**
   * Sets the label.
   * @param label the label.
   */
  public void setLabel(String label)
  {
    _label = label;
  }

  /**
   * Sets the count.
   * @param count the count
   */
  public void setCount(int count)
  {
    _count = count;
  }

  //------------------------------------------------------------------------
  //@ fields
  //------------------------------------------------------------------------

  private String _label;
  private int _count;

} // end of CountedNode
// <<< eof
