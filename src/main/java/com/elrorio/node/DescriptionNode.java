package com.elrorio.node;

/**
 * A node with description.
 */
public class DescriptionNode extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a DescriptionNode node.
   * @param id the node id.
   */
  public DescriptionNode(int id)
  {
    super(id);
  }

  /**
   * Constructs a DescriptionNode node.
   * @param p the parent node.
   * @param id the node id.
   */
  public DescriptionNode(Owner p, int id)
  {
    super(p, id);
  }

  //------------------------------------------------------------------------
  //@ methods
  //------------------------------------------------------------------------

  @Override
  public Object accept(Visitor v, Object o)
    throws ParseException2
  {
    return v.visit(this, o);
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    this._description = description;
  }

  private String _description;
} // end of DescriptionNode
// <<< eof
