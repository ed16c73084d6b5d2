package com.elrorio.node;

/**
 * A node with credential.
 */
public class CredentialNode extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a CredentialNode node.
   * @param id the node id.
   */
  public CredentialNode(int id)
  {
    super(id);
  }

  /**
   * Constructs a CredentialNode node.
   * @param p the parent node.
   * @param id the node id.
   */
  public CredentialNode(Owner p, int id)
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

  public String getUser()
  {
    return _user;
  }

  public void setUser(String user)
  {
    this._user = user;
  }

  public String getPassword()
  {
    return _password;
  }

  public void setPassword(String password)
  {
    this._password = password;
  }

  private String _user;
  private String _password;
} // end of CredentialNode
// <<< eof
