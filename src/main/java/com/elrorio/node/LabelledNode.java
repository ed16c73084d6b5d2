package com.elrorio.node;

/**
 * A node with a label.
 */
public class LabelledNode extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a LabelledNode.
   * @param id the node id.
   */
  public LabelledNode(int id)
  {
    super(id);
  }
  
  /**
   * Constructs a LabelledNode.
   * @param p the parent node.
   * @param id the node id.
   */
  public LabelledNode(Owner p, int id)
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
   * Gets the value.
   * @return the value of the node.
   */
  public String getValue()
  {
    return _value;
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
   * Sets the value.
   * @param value the value of the node.
   */
  public void setValue(String value)
  {
    _value = value;
  }

  //------------------------------------------------------------------------
  //@ fields
  //------------------------------------------------------------------------

  private String _label;
  private String _value;

} // end of LabelledNode
// <<< eof
