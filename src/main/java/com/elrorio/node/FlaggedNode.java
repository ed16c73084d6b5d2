package com.elrorio.node;

/**
 * A node with a flag and a name.
 */
public class FlaggedNode extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a FlaggedNode.
   * @param id the node id.
   */
  public FlaggedNode(int id)
  {
    super(id);
  }
  
  /**
   * Constructs a FlaggedNode.
   * @param p the parent node.
   * @param id the node id.
   */
  public FlaggedNode(Owner p, int id)
  {
    super(p, id);
  }

  //------------------------------------------------------------------------
  //@ methods
  //------------------------------------------------------------------------
  
  /**
   * Gets the name.
   * @return the name.
   */
  public String getName()
  {
    return _name;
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
   * Gets the enabled status.
   * @return true if enabled, false otherwise.
   */
  public boolean isEnabled()
  {
    return _enabled;
  }

  /**
   * Sets the name.
   * @param name the name.
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * Sets the enabled status.
   * @param enabled true to enable, false otherwise.
   */
  public void setEnabled(boolean enabled)
  {
    _enabled = enabled;
  }

  //------------------------------------------------------------------------
  //@ fields
  //------------------------------------------------------------------------

  private String _name;
  private boolean _enabled;

} // end of FlaggedNode
// <<< eof
