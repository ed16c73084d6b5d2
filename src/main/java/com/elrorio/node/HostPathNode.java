package com.elrorio.node;

/**
 * A node with host and path properties.
 */
public class HostPathNode extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a HostPathNode.
   * @param id the node id.
   */
  public HostPathNode(int id)
  {
    super(id);
  }
  
  /**
   * Constructs a HostPathNode.
   * @param p the parent node.
   * @param id the node id.
   */
  public HostPathNode(Owner p, int id)
  {
    super(p, id);
  }

  //------------------------------------------------------------------------
  //@ methods
  //------------------------------------------------------------------------
  
  /**
   * Gets the host.
   * @return the host.
   */
  public String getHost()
  {
    return _host;
  }
  
  /**
   * Gets the path.
   * @return the path.
   */
  public String getPath()
  {
    return _path;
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
   * Sets the host.
   * @param host the host.
   */
  public void setHost(String host)
  {
    _host = host;
  }
  
  /**
   * Sets the path.
   * @param path the path.
   */
  public void setPath(String path)
  {
    _path = path;
  }

  //------------------------------------------------------------------------
  //@ fields
  //------------------------------------------------------------------------

  private String _host;
  private String _path;

} // end of HostPathNode
// <<< eof
