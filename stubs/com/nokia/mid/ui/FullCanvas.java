/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.FullCanvas, which no
 * registry serves: a Canvas that covers the whole screen, as on a Nokia phone.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	/**
	 * Unlike Nokia's class, this stub defines no other key constants.
	 */
	public static final int KEY_SOFTKEY2 = -7; // right soft key

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
