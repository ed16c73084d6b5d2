package com.elrorio.node;

/**
 * A code node.
 */
public class CodeNode extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a CodeNode.
   * @param id the node id.
   */
  public CodeNode(int id)
  {
    super(id);
  }

  /**
   * Constructs a CodeNode.
   * @param p the parent node.
   * @param id the node id.
   */
  public CodeNode(Owner p, int id)
  {
    super(p, id);
  }

  //------------------------------------------------------------------------
  //@  methods
  //------------------------------------------------------------------------

  @Override
  public Object accept(Visitor v, Object o)
    throws ParseException2
  {
    return v.visit(this, o);
  }

  public String getCode()
  {
    return _code;
  }

  public void setCode(String code)
  {
    _code = code;
  }

  //------------------------------------------------------------------------
  //@ fields
  //------------------------------------------------------------------------

  private String _code;

} // end of CodeNode
// <<< eof
