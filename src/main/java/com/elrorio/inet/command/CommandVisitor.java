/*
 * Double-dispatch target: each concrete command's accept calls the visit overload that matches its
 * own type, so handlers need no casts.
 */
package com.elrorio.inet.command;

public interface CommandVisitor  {
	public abstract void visit(NamedCommand command);
	public abstract void visit(TaggedCommand command);
	public abstract void visit(ReadCommand command);
	public abstract void visit(WriteCommand command);
	public abstract void visit(ModeCommand command);
}
