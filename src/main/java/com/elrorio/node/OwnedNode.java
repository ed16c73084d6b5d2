package com.elrorio.node;

/**
 * A node with owner.
 */
public class OwnedNode extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a OwnedNode node.
   * @param id the node id.
   */
  public OwnedNode(int id)
  {
    super(id);
  }

  /**
   * Constructs a OwnedNode node.
   * @param p the parent node.
   * @param id the node id.
   */
  public OwnedNode(Owner p, int id)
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

  public String getOwner()
  {
    return _owner;
  }

  public void setOwner(String owner)
  {
    this._owner = owner;
  }

  private String _owner;
} // end of OwnedNode
// <<< eof
