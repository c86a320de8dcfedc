package com.norlatro.j2megames;

import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class GameMidlet extends MIDlet {

	public void startApp() {		
		// The screen object is not kept here; it is reachable only through what it registers with
		// the display.
		new GameScreen(this);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean bool) {
	}
}
