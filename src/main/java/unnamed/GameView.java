/*
 * Full-screen canvas that draws the game and then each visible widget, through an offscreen image
 * when the device does not double-buffer. It turns key events into a bitmask of game actions. Each
 * paint ends by queueing the engine's run with callSerially, which keeps the frame loop going.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
	private Image buffer;
	public int keyState;
	public final GameEngine game;

	public GameView(GameEngine game) {
		// Passing false keeps key events flowing to keyPressed and keyReleased.
		super(false);
		setFullScreenMode(true);
		if (!isDoubleBuffered())
			buffer = Image.createImage(getWidth(), getHeight());
		this.game = game;
	}

	public final int getKeyStates() {
		return keyState;
	}

	public final void paint(Graphics g) {
		Graphics g2d = buffer == null ? g : buffer.getGraphics();
		if (game.started) game.render(g2d);
		// Widgets are drawn in their own coordinates and clipped to their size, and the clip is
		// reset to the full screen afterwards.
		synchronized (game) {
			Enumeration e = game.widgets.elements();
			while (e.hasMoreElements()) {
				Widget w;
				if ((w = (Widget) e.nextElement()).visible) {
					g2d.translate(w.x, w.y);
					g2d.setClip(0, 0, w.width, w.height);
					w.paint(g2d);
					g2d.translate(-w.x, -w.y);
				}
			}
		}
		g2d.setClip(0, 0, getWidth(), getHeight());
		if (buffer != null) g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		game.display.callSerially(game);
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void pointerDragged(int x, int y) {
	}

	public final void keyPressed(int keyCode) {
		int mask = keyMask(keyCode);
		keyState |= mask;
		// The key mask is updated even while a modal widget is set; only the engine callbacks are
		// skipped.
		if (game.modal != null) return;		
		game.onKeyPressed(keyCode);
	}
	
	public final void keyRepeated(int keyCode) {
		
	}
	
	public final void keyReleased(int keyCode) {
		int mask = keyMask(keyCode);
		keyState &= ~mask;
		if (game.modal != null) return;
		game.onKeyReleased();
	}

	private int keyMask(int keyCode) {
		int mask = 0;
		int action;
		if ((action = getGameAction(keyCode)) != 0) {
			// Each game action sets bit 1 << action, so several held actions can combine; a key
			// with no game action gives 0 and leaves keyState unchanged.
			mask = 1 << action;
		}
		return mask;
	}

	public final void hideNotify() {
		// Clearing the mask keeps a key from staying held across a hide. A hide during a menu
		// leaves the game unpaused.
		keyState = 0;
		if (game.inMenu) return;
		if (game.started) game.pause();
	}
}
