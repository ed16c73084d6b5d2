package com.elrorio.node;

/**
 * A node with a key and a value.
 */
public class KeyValueNode2 extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a KeyValueNode2.
   * @param id the node id.
   */
  public KeyValueNode2(int id)
  {
    super(id);
  }
  
  /**
   * Constructs a KeyValueNode2.
   * @param p the parent node.
   * @param id the node id.
   */
  public KeyValueNode2(Owner p, int id)
  {
    super(p, id);
  }

  //------------------------------------------------------------------------
  //@ methods
  //------------------------------------------------------------------------
  
  /**
   * Gets the key.
   * @return the key.
   */
  public String getKey()
  {
    return _key;
  }

  /**
   * Gets the value.
   * @return the value.
   */
  public String getValue()
  {
    return _value;
  }
  
  /**
   * Sets the key.
   * @param key the key.
   */
  public void setKey(String key)
  {
    _key = key;
  }

  /**
   * Sets the value.
   * @param value the value.
   */
  public void setValue(String value)
  {
    _value = value;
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

  //------------------------------------------------------------------------
  //@ fields
  //------------------------------------------------------------------------

  private String _key;
  private String _value;

}
// <<< eof
