package unnamed;

/**
 * Enemy: a Mover with hit box bounds, the impact splash offset, its place after a hit and the
 * power and angle changes of a hit and of a special hit.
 */
public final class Item extends Mover {
	public int hitOffsetY;
	public int hitExtraHeight;
	public int hitOffsetX;
	public int hitExtraWidth;
	public String powerChange;
	public String specialAngleChange;
	public String specialPowerChange;
	public String angleChange;
	public int splashOffsetX;
	public int splashOffsetY;
	public int hitX;
	
}
