package unnamed;

public class Mover {
	public int originX;
	public int originY;
	public int x;
	public int y;
	public int frameY;
	public int width;
	public int height;
	public int frameX;
	public int frame;
	public byte state;
	public int frameCount;
	
	/**
	 * frameX and frameY are the offset of the shown frame inside the image sheet.
	 */
	public final void setPlacement(int left, int top, int frameX, int frameY, int width, int height) {
		this.originX = left;
		this.originY = top;
		this.x = this.originX;
		this.y = this.originY;
		this.frameX = frameX;
		this.frameY = frameY;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Always clears frame and frameX, whichever axes are reset.
	 */
	public final void resetPosition(boolean resetX, boolean resetY) {
		if (resetX) this.x = this.originX;
		if (resetY) this.y = this.originY;
		this.frame = 0;
		this.frameX = 0;
	}
}
