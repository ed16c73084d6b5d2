/*
 * Event object carrying one integer code, set at construction and read back through getCode.
 */
package com.elrorio;

import java.util.EventObject;

public class CodeEvent extends EventObject {
	public CodeEvent(Object source, int code) {
		super(source);
		this.code = code;
	}

        private int code;

	public int getCode() {
		return code;
	}
}
