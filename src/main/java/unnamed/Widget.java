package unnamed;

/**
 * Rectangle and visibility used to set the clip during GameView.paint.
 */
public abstract class Widget {
	public int x, y;
	public int width;
	public int height;
	public boolean visible = true;
}
