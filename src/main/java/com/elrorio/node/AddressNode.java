package com.elrorio.node;

/**
 * A node representing a network address.
 */
public class AddressNode extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs an AddressNode.
   * @param id the node id.
   */
  public AddressNode(int id)
  {
    super(id);
  }
  
  /**
   * Constructs an AddressNode.
   * @param p the parent node.
   * @param id the node id.
   */
  public AddressNode(Owner p, int id)
  {
    super(p, id);
  }

  //------------------------------------------------------------------------
  //@ methods
  //------------------------------------------------------------------------
  
  /**
   * Gets the address.
   * @return the address.
   */
  public String getAddress()
  {
    return _address;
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
   * Sets the address.
   * @param address the network address.
   */
  public void setAddress(String address)
  {
    _address = address;
  }

  //------------------------------------------------------------------------
  //@ fields
  //------------------------------------------------------------------------

  private String _address;

} // end of AddressNode
// <<< eof
