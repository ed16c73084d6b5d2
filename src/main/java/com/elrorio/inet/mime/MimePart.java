package com.elrorio.inet.mime;

/**
 * A part of a MIME message that carries a name (the name parameter of its
 * content type), as ImapClient looks parts up by name.
 */
public interface MimePart {

	/**
	 * Returns the name of this part.
	 * @return the part name, or null if the part has none
	 */
	String getName();
}
