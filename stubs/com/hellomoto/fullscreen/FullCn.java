/*
 * Stand-in for the phone maker's full-screen Canvas, which no registry serves. It is a plain MIDP
 * Canvas that hands key presses and releases to KEYPRESSED/KEYRELEASED, with the navigation keys
 * as the game's code expects them: 1 up, 6 down, 2 left, 5 right, 20 fire, 21 left soft, 22 right
 * soft. Any other code (digits, clear) passes as it comes.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
	public void KEYPRESSED(int keyCode) {
	}

	public void KEYRELEASED(int keyCode) {
	}

	protected void keyPressed(int keyCode) {
		KEYPRESSED(toGameCode(keyCode));
	}

	protected void keyReleased(int keyCode) {
		KEYRELEASED(toGameCode(keyCode));
	}

	private static int toGameCode(int keyCode) {
		switch (keyCode) {
		case -1: return 1;
		case -2: return 6;
		case -3: return 2;
		case -4: return 5;
		case -5: return 20;
		case -6: return 21;
		case -7: return 22;
		default: return keyCode;
		}
	}
}
