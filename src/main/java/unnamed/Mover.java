package unnamed;

public class Mover {
	public int originX;
	public int originY;
	public int x;
	public int y;
	public int duration;
	public int width;
	public int height;
	public int timer;
	public int step;
	public byte state;
	public int delay;
	
	/**
	 * The last four arguments are stored shifted: w into timer, h into duration, dur into width
	 * and pause into height.
	 */
	public final void setPlacement(int left, int top, int w, int h, int dur, int pause) {
		this.originX = left;
		this.originY = top;
		this.x = this.originX;
		this.y = this.originY;
		this.timer = w;
		this.duration = h;
		this.width = dur;
		this.height = pause;
	}
	
	/**
	 * Always clears step and timer, whichever axes are reset.
	 */
	public final void resetPosition(boolean resetX, boolean resetY) {
		if (resetX) this.x = this.originX;
		if (resetY) this.y = this.originY;
		this.step = 0;
		this.timer = 0;
	}
}
