package com.elrorio.node;

/**
 * A node with comments.
 */
public class CommentNode2 extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a CommentNode2.
   * @param id the node id.
   */
  public CommentNode2(int id)
  {
    super(id);
  }

  /**
   * Constructs a CommentNode2.
   * @param p the parent node.
   * @param id the node id.
   */
  public CommentNode2(Owner p, int id)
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
  
  /**
   * Gets the comment.
   * @return the comment.
   */
  public String getComment()
  {
    return _comment;
  }

  //------------------------------------------------------------------------
  //@ methods
  //------------------------------------------------------------------------

  /**
   * Sets the comment.
   * @param comment the comment.
   */
  public void setComment(String comment)
  {
    _comment = comment;
  }

  //------------------------------------------------------------------------
  //@ fields
  //------------------------------------------------------------------------

  private String _comment;

} // end of CommentNode2
// <<< eof
