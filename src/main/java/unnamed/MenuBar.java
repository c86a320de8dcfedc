/*
 * Menu overlay with a state machine: panels slide shut in state 1 to state 4 and slide open in
 * state 2 to state 3. Only when state 3 is reached does it draw the active ListMenu and pass keys
 * to it. Lists are registered under string ids, and show picks which one is active. update must
 * not run before show has set a list, since it always updates activeList.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuBar {
	private Image leftIcon;
	private Image centerIcon;
	private Image leftButton;
	private Image rightButton;
	private int leftIconX;
	private int barY;
	private int barHeight;
	private int screenWidth;
	private int screenHeight;
	private static int barWidth = 3;
	private int scrollOffset;
	private static int scrollStep = 8;
	public byte state; // 1 = closing, 4 = closed, 2 = opening, 3 = open and showing the active list
	public int buttonInset;
	public int buttonY;
	public int padding;
	public int hintY;
	public int barContentWidth;
	public int maxHeight;
	public ListMenu activeList;
	private Hashtable lists = new Hashtable();
	public GameScreen game;
	
	public MenuBar(int width, int height, GameScreen screen) {
		this.screenWidth = width;
		this.screenHeight = height;
		this.game = screen;
		this.leftIcon = GameScreen.loadImage(67108865);
		this.centerIcon = GameScreen.loadImage(67108866);
		this.leftButton = GameScreen.loadImage(67108867);
		this.rightButton = GameScreen.loadImage(67108868);
		this.barHeight = this.leftIcon.getHeight();
		// The left icon ends at the screen centre, where the centre icon begins.
		this.leftIconX = (this.screenWidth >> 1) - this.leftIcon.getWidth();
		// Subtraction binds before the shift, so the bar is centred vertically. Example: screen
		// 320 and bar 120 give 100.
		this.barY = this.screenHeight - this.barHeight >> 1;
		this.buttonInset = this.leftIconX + 25;
		this.padding = 15;
		this.buttonY = this.barY + this.padding;
		// The content spans between the two button insets.
		this.barContentWidth = this.screenWidth - (this.buttonInset << 1);
		this.maxHeight = 180;
		this.hintY = this.buttonY + 50;
		this.state = 1;
		// Starting at half the width in the closing state means the first update finds the offset
		// at the threshold and goes straight to state 4.
		this.scrollOffset = this.barContentWidth >> 1;
	}
	
	public final void update() {
		int halfWidth = this.barContentWidth >> 1;
		int threshold = halfWidth - scrollStep;
		
		// Closing: slide the panels towards the middle
		if (this.state == 1) {
			// Example: halfWidth 60 gives threshold 52. An offset of 50 steps to 58, and the next
			// update snaps it to 60 and sets state 4.
			if (this.scrollOffset < threshold) {
				this.scrollOffset += scrollStep;
			} else {
				this.scrollOffset = halfWidth;
				this.state = 4;
			}
		}
		// Opening: slide the panels back to the edges
		else if (this.state == 2) {
			// A step can take the offset below 0. State 3 is reached on the following update.
			if (this.scrollOffset > 0) {
				this.scrollOffset -= scrollStep;
			} else {
				this.state = 3;
			}
		}
		this.activeList.update();
	}
	
	public final void render(Graphics g) {
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		// The clip stays on the bar for the rest of the frame, so the active list is clipped to
		// the bar too.
		g.setClip(0, this.barY, this.screenWidth, this.barHeight);
		g.setColor(0xFFFF00);
		g.fillRect(0, 0, this.screenWidth, this.barY);
		g.setColor(0);
		g.fillRect(0, this.barY, this.screenWidth, this.barHeight);
		
		if (this.state != 3) {
			g.setColor(0x3E623B);
			// Each panel is scrollOffset - 3 wide and grows from its button inset toward the
			// centre, with a 3-pixel darker strip on its inner edge. At halfWidth the two panels
			// meet.
			int rightAccent = this.scrollOffset - barWidth;
			g.fillRect(this.buttonInset + rightAccent, this.buttonY, barWidth, this.barHeight - this.padding);
			g.fillRect(this.screenWidth - this.buttonInset - this.scrollOffset, this.buttonY, barWidth, this.barHeight - this.padding);
			g.setColor(0xAEF192);
			g.fillRect(this.buttonInset, this.buttonY, rightAccent, this.barHeight - this.padding);
			g.fillRect(this.screenWidth - this.buttonInset - rightAccent, this.buttonY, rightAccent, this.barHeight - this.padding);
		}
		
		g.drawImage(this.leftButton, this.buttonInset, this.buttonY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.rightButton, this.screenWidth - this.buttonInset, this.buttonY, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(this.leftIcon, this.leftIconX, this.barY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.centerIcon, this.screenWidth >> 1, this.barY, Graphics.TOP | Graphics.LEFT);
		
		if (this.state == 3) {
			this.activeList.render(g);
		}
	}
	
	public final void handleKey(byte key) {
		// Keys reach the list only while it is open. A release always resets it, so no action is
		// left pending.
		if (this.activeList != null && this.state == 3) {
			this.activeList.setAction(key);
		}
	}
	
	public final void handleRelease(byte key) {
		if (this.activeList != null) {
			this.activeList.resetAction();
		}
	}
	
	public final void register(String id, ListMenu list) {
		// An id keeps its first list; later registrations under it are ignored and their owner is
		// not set.
		if (!this.lists.containsKey(id)) {
			list.owner = this;
			this.lists.put(id, list);
		}
	}
	
	public final void show(String id) {
		ListMenu list;
		// An unknown id keeps the current list.
		if ((list = (ListMenu) this.lists.get(id)) != null) {
			this.activeList = list;
		}
	}
}
