/*
 * Range command with the same data as ReadCommand, but dispatched to visit(WriteCommand) so
 * visitors can tell writes from reads.
 */
package com.elrorio.inet.command;

import com.elrorio.inet.util.connection.Connection;

public final class WriteCommand extends RangeCommand {
 
 public WriteCommand(Connection connection,String name,long offset,long length) {
  super(connection, name, offset, length);
 }
 
 @Override
 public void accept(CommandVisitor visitor) {
  visitor.visit(this);
 }

}
