/*
 * Command event holding text; dispatch forwards it to the listener's onLength callback and ignores
 * a null listener.
 */
package com.elrorio;

public class TextEvent extends AbstractCommandEvent {
        private String text;

	public TextEvent(Object source, String text) {
		super(source);
		this.text = text;

	}

    @Override
	public void dispatch(RemoteEventListener l)
	{
		if (l != null)
		{
			l.onLength(this);
		}
	}

	public String getText() {
		return text;
	}

}
