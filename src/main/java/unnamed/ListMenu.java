/*
 * Scrollable menu panel that stacks an optional header image, one text box and one item list
 * downward, using cursorY as the layout cursor. Each text box and list takes a percentage of the
 * panel height, capped at the space left. setAction stores a key code and update applies it once:
 * it moves the selection within a sliding window of item indices or reports the chosen item to the
 * owner's game. render draws the header, text and the current window.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu {
	private Image header;
	public ScrollingTextBox textBox;
	private int x;
	private int y;
	private String[] items;
	/**
	 * A window of consecutive indices into items; entry j holds the item shown in row j.
	 */
	private int[] visibleIndices;
	private int width;
	private int height;
	/**
	 * The row within visibleIndices, not an index into items.
	 */
	private int selectedIndex;
	private int cursorY;
	/**
	 * pendingAction keeps the last key for the text box's scroll mode until resetAction.
	 * actionCode is set back to 1 after each update, so one press moves the list once.
	 */
	private byte pendingAction;
	private byte actionCode;
	private int listHeight;
	private int listTop;
	private int itemHeight;
	public MenuBar owner;
	
	public ListMenu(int left, int top, int width, int height) {
		this.x = left;
		this.y = top;
		this.width = width;
		this.height = height;
		this.cursorY = 10;
	}
	
	public final void render(Graphics g) {
		g.translate(this.x, this.y);
		if (this.header != null) {
			g.drawImage(this.header, this.width >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		}
		if (this.textBox != null) {
			this.textBox.paint(g);
		}
		
		if (this.items != null) {
			g.setFont(GameScreen.gameFont);
			g.translate(0, this.listTop);
			
			int j = this.visibleIndices.length;
			// Rows are drawn from the bottom up, each itemHeight below the last, centred on the
			// panel width.
			while (--j >= 0) {
				if (j == this.selectedIndex) {
					GameScreen.drawOutlinedText(g, this.items[this.visibleIndices[j]], this.width >> 1, j * this.itemHeight, 16620288, 0xFFFF00, true);
				} else {
					g.setColor(0xFFFFFF);
					g.drawString(this.items[this.visibleIndices[j]], this.width >> 1, j * this.itemHeight, Graphics.TOP | Graphics.HCENTER);
				}
			}
			
			// Digit 1 is drawn when items above the window are hidden, and digit 0 when items
			// below it are hidden.
			if (this.visibleIndices[0] != 0) {
				GameScreen.drawDigit(g, 1, (this.width >> 1) - 8, this.listHeight - 10);
			}
			if (this.visibleIndices[this.visibleIndices.length - 1] != this.items.length - 1) {
				GameScreen.drawDigit(g, 0, (this.width >> 1) + 1, this.listHeight - 10);
			}
			g.translate(0, -this.listTop);
		}
		g.translate(-this.x, -this.y);
	}
	
	public final void update() {
		if (this.textBox != null) {
			this.textBox.setScrollMode(this.pendingAction);
			this.textBox.updateScroll();
		}
		
		if (this.visibleIndices != null) {
			int i;
			// Code 4 moves down. At the last row it slides the window by one; at the last item it
			// wraps. Example: 5 items, window [2,3,4], row 2 becomes window [0,1,2], row 0.
			if (this.actionCode == 4) {
				if (this.selectedIndex < this.visibleIndices.length - 1) {
					++this.selectedIndex;
				} else if (this.visibleIndices[this.visibleIndices.length - 1] != this.items.length - 1) {
					i = this.visibleIndices.length;
					while (--i >= 0) {
						++this.visibleIndices[i];
					}
				} else {
					i = this.visibleIndices.length;
					while (--i >= 0) {
						this.visibleIndices[i] = i;
					}
					this.selectedIndex = 0;
				}
			} else if (this.actionCode == 3) {
				if (this.selectedIndex > 0) {
					--this.selectedIndex;
				} else if (this.visibleIndices[0] != 0) {
					i = this.visibleIndices.length;
					while (--i >= 0) {
						--this.visibleIndices[i];
					}
				} else {
					// Moving up from the first item wraps to the end. Example: 5 items, 3 rows:
					// the offset is 2, giving window [2,3,4] with row 2 selected.
					int offset = this.items.length - this.visibleIndices.length;
					i = this.visibleIndices.length;
					while (--i >= 0) {
						this.visibleIndices[i] = i + offset;
					}
					this.selectedIndex = this.visibleIndices.length - 1;
				}
			} else if (this.actionCode == 2) {
				// Needs owner, which MenuBar.register sets.
				this.owner.game.onMenuSelect(this.visibleIndices[this.selectedIndex]);
			}
			this.actionCode = 1;
		}
	}
	
	public final void setAction(byte action) {
		this.actionCode = action;
		this.pendingAction = this.actionCode;
	}
	
	public final void resetAction() {
		this.actionCode = 1;
		this.pendingAction = this.actionCode;
	}
	
	public final void selectIndex(int index) {
		if (index > -1 && index < this.items.length) {
			if (index < this.visibleIndices.length) {
				if (this.visibleIndices[0] != 0) {
					int i = this.visibleIndices.length;
					while (--i >= 0) {
						this.visibleIndices[i] = i;
					}
				}
				this.selectedIndex = index;
			} else {
				// Indices past the first window are accepted only when they are above items.length
				// - rows. Any other index leaves the selection unchanged.
				if (index <= this.items.length - this.visibleIndices.length) {
					return;
				}
				if (this.visibleIndices[this.visibleIndices.length - 1] != this.items.length - 1) {
					int offset = this.items.length - this.visibleIndices.length;
					int i = this.visibleIndices.length;
					while (--i >= 0) {
						this.visibleIndices[i] = offset + i;
					}
				}
				// Example: 5 items, 3 rows, index 4: the window becomes [2,3,4] and the row is 3 -
				// (5 - 4) = 2.
				this.selectedIndex = this.visibleIndices.length - (this.items.length - index);
			}
		}
	}
	
	public final void clear() {
		// Needs a header to have been set. Layout restarts just below it.
		this.cursorY = this.header.getHeight() + 2;
		this.textBox = null;
		this.items = null;
		this.visibleIndices = null;
	}
	
	public final void setHeader(Image header) {
		this.header = header;
		this.cursorY += this.header.getHeight() + 2;
	}
	
	public final void setItem(int index, String text) {
		this.items[index] = text;
	}
	
	public final void addText(String text, int sizePct, int alignment, boolean scrollable) {
		if (this.textBox == null) {
			// The first call sizes and places the box; later calls only append text to it.
			int height = this.computeHeight(sizePct);
			this.textBox = new ScrollingTextBox(0, this.cursorY, this.width, height);
			this.textBox.enabled = scrollable;
			this.cursorY += height;
		}
		this.textBox.addText(text, alignment);
	}
	
	public final void setItems(String[] items, int sizePct) {
		this.items = items;
		this.listHeight = this.computeHeight(sizePct);
		this.listTop = this.cursorY;
		this.cursorY += this.listHeight;
		this.itemHeight = GameScreen.fontHeight + 6;
		this.selectedIndex = 0;
		
		int visibleCount;
		// Rows are counted in the list height, capped at the item count; at least 1.
		if ((visibleCount = this.listHeight / this.itemHeight) > this.items.length) {
			visibleCount = this.items.length;
		}
		
		// A list too short for even one row, or a single item, still shows one row. Example:
		// listHeight 100 and fontHeight 14 give itemHeight 20 and 5 rows, capped at 3 when there
		// are 3 items.
		if (visibleCount <= 0 || this.items.length == 1) {
			visibleCount = 1;
		}
		
		this.visibleIndices = new int[visibleCount];
		int i = this.visibleIndices.length;
		while (--i >= 0) {
			this.visibleIndices[i] = i;
		}
	}
	
	private int computeHeight(int percent) {
		// Example: height 200, cursorY 50 and 80% give 160, capped to the 150 left.
		int required = this.height - this.cursorY;
		int percentage = this.height * percent / 100;
		if (required < percentage) {
			percentage = required;
		}
		return percentage;
	}
}
