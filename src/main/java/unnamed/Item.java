package unnamed;

/**
 * Mover with box bounds, texts and cost, level and count values.
 */
public final class Item extends Mover {
	public int hitOffsetY;
	public int hitExtraHeight;
	public int hitOffsetX;
	public int hitExtraWidth;
	public String label;
	public String detail;
	public String hint;
	public String iconName;
	public int cost;
	public int level;
	public int count;
	
}
