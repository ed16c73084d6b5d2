package com.elrorio.node;

/**
 * An empty node.
 */
public class BlankNode extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a BlankNode.
   * @param id the node id.
   */
  public BlankNode(int id)
  {
    super(id);
  }
  
  /**
   * Constructs a BlankNode.
   * @param p the parent node.
   * @param id the node id.
   */
  public BlankNode(Owner p, int id)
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

} // end of BlankNode
// <<< eof
