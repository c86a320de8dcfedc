package unnamed;

/**
 * Mover with box bounds, texts and cost, level and count values.
 */
public final class Item extends Mover {
	public int boxY;
	public int boxHeight;
	public int boxX;
	public int boxWidth;
	public String label;
	public String detail;
	public String hint;
	public String iconName;
	public int cost;
	public int level;
	public int count;
	
}
