package com.elrorio.node;

/**
 * A node with token.
 */
public class TokenNode extends Node
{
  //------------------------------------------------------------------------
  //! Constructors
  //------------------------------------------------------------------------

  /**
   * Constructs a TokenNode node.
   * @param id the node id.
   */
  public TokenNode(int id)
  {
    super(id);
  }

  /**
   * Constructs a TokenNode node.
   * @param p the parent node.
   * @param id the node id.
   */
  public TokenNode(Owner p, int id)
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

  public String getToken()
  {
    return _token;
  }

  public String getSecret()
  {
    return _secret;
  }

  public void setToken(String token)
  {
    this._token = token;
  }

  public void setSecret(String secret)
  {
    this._secret = secret;
  }

  private String _token;
  private String _secret;
} // end of TokenNode
// <<< eof
