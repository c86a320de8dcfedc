package com.norlatro.j2megames;

import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class GameMidlet extends MIDlet {
	private GameScreen screen;

	public void startApp() {		
		// The screen is made on the first start only; a resume after pauseApp keeps the running
		// game.
		if (this.screen == null) this.screen = new GameScreen(this);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean bool) {
	}
}
