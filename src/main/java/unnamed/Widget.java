package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Rectangle and visibility of a widget that GameView.paint draws, translated and clipped to it.
 */
public abstract class Widget {
	public int x, y;
	public int width;
	public int height;
	public boolean visible = true;

	public abstract void paint(Graphics g);
}
