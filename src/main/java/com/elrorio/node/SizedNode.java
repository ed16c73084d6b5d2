package com.elrorio.node;

/**
 * A node with size.
 */
public class SizedNode extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a SizedNode node.
   * @param id the node id.
   */
  public SizedNode(int id)
  {
    super(id);
  }

  /**
   * Constructs a SizedNode node.
   * @param p the parent node.
   * @param id the node id.
   */
  public SizedNode(Owner p, int id)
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

  public int getSize()
  {
    return _size;
  }

  public void setSize(int size)
  {
    this._size = size;
  }

  private int _size;

} // end of SizedNode
// <<< eof
