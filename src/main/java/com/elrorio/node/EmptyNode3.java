package com.elrorio.node;

/**
 * A placeholder node.
 */
public class EmptyNode3 extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs an EmptyNode3.
   * @param id the node id.
   */
  public EmptyNode3(int id)
  {
    super(id);
  }

  /**
   * Constructs an EmptyNode3.
   * @param p the parent node.
   * @param id the node id.
   */
  public EmptyNode3(Owner p, int id)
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

} // end of EmptyNode3
// <<< eof
