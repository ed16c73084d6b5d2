/*
 * Exception subtype that adds no members to AbstractProtocolException.
 */
package com.elrorio.inet;

public class DomainPanel extends AbstractProtocolException
{
}
