package com.elrorio;

/**
 * Receives the copies and moves a {@link FileCopier} makes.
 */
public interface FileCopierListener {

	void visit(CopyEvent event);

	void visit(MoveEvent event);

}
