/*
 * Keeps a scrolling list of fixed-height rows, built from wrapped text and images, with one x
 * offset per row. Callers append content, pick a mode with setScrollMode, then call updateScroll
 * and paint once per frame; updateScroll moves the vertical offset scrollY, and paint draws the
 * rows from that offset inside the padded view. An image row holds its key into the image table,
 * and "<BR>" rows are blank spacers.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingTextBox {
  public int originX;
  public int originY;

  private int paddingX;
  private int paddingY;

  private int viewWidth;
  private int viewHeight;
  private int contentHeight;

  private int align;
  private int scrollY;
  private int[] lineOffsets = new int[0];
  private int scrollMode;
  private String[] lines = new String[0];
  public boolean enabled = true;
  public boolean reverse = false;
  private Hashtable images = new Hashtable();

  public int clipX;
  public int clipY;
  public int clipWidth;
  public int clipHeight;

  /**
   * Two pixels of padding on each side shrink the view, so w=100 gives viewWidth 96.
   */
  public ScrollingTextBox(int x, int y, int w, int h) {
    this.originX = x;
    this.originY = y;
    this.paddingX = 2;
    this.viewWidth = w - (this.paddingX << 1);
    this.paddingY = 2;
    this.viewHeight = h - (this.paddingY << 1);
  }

  public final void addImage(String key, Image image) {
    if (!images.containsKey(key)) {
      images.put(key, image);
    }

    // blank lines reserve the image's height; line 1 carries the image key
    int number = image.getHeight() / GameScreen.fontHeight;
    String[] value = new String[number + 2];
    for (int i = 0; i < value.length; i++) {
      if (i == 1) {
        value[i] = key;
      }
      else {
        value[i] = "<BR>";
      }
    }
    int[] offs = new int[value.length];
    appendLines(value, offs);
  }

  /**
   * Wraps text to the view width and restarts scrolling with the content just below the view.
   * Align 0 is left, 1 centre and 2 right, and any other value leaves the offsets at zero. When
   * viewWidth is 96 and a line is 40 wide, centre gives 28 and right gives 56.
   */
  public final void addText(String text, int align) {
    String[] lines = GameScreen.wrapText(text, viewWidth, GameScreen.gameFont);
    this.align = align;
    this.scrollY = viewHeight;

    int[] offs = new int[lines.length];
    switch (this.align) {
      case 0:
        for (int i = 0; i < lines.length; i++) {
          offs[i] = 0;
        }
        break;
      case 1:
        for (int i = 0; i < lines.length; i++) {
          offs[i] = (viewWidth - GameScreen.gameFont.stringWidth(lines[i])) >> 1;
        }
        break;
      case 2:
        for (int i = 0; i < lines.length; i++) {
          offs[i] = viewWidth - GameScreen.gameFont.stringWidth(lines[i]);
        }
        break;
    }

    appendLines(lines, offs);
  }

  /**
   * Grows the row and offset arrays in step so that lineOffsets[i] always belongs to lines[i].
   * contentHeight counts every row, spacers included.
   */
  private void appendLines(String[] lines, int[] offsets) {
    String[] combined = new String[this.lines.length + lines.length];
    System.arraycopy(this.lines, 0, combined, 0, this.lines.length);
    System.arraycopy(lines, 0, combined, this.lines.length, lines.length);
    this.lines = combined;
    this.contentHeight = this.lines.length * GameScreen.fontHeight;

    int[] combinedOffs = new int[lineOffsets.length + offsets.length];
    System.arraycopy(lineOffsets, 0, combinedOffs, 0, lineOffsets.length);
    System.arraycopy(offsets, 0, combinedOffs, lineOffsets.length, offsets.length);
    lineOffsets = combinedOffs;
  }

  /**
   * Mode 3 selects the fast downward scroll and mode 4 the fast upward scroll. Any other mode
   * selects the slow upward scroll. Calls are ignored while the box is disabled.
   */
  public final void setScrollMode(byte mode) {
    if (!enabled) {
      return;
    }

    switch (mode) {
      case 3:
        scrollMode = 1;
        break;
      case 4:
        scrollMode = 2;
        break;
      default:
        scrollMode = 0;
        break;
    }
  }

  public final void updateScroll() {
    // Mode 0 moves the content up one pixel per call. Without reverse it stops when the content's
    // bottom reaches the view's bottom, or when scrollY reaches 0 if the content is shorter than
    // the view. With viewHeight 100 and contentHeight 240, it stops at -140. With reverse, content
    // that has left the top is restarted below the view.
    switch (scrollMode) {
      case 0:
        if (reverse) {
          if ((contentHeight + scrollY) < 0) {
            scrollY = viewHeight;
          }
          else {
            scrollY--;
          }
        }
        else if ((contentHeight + scrollY) > (contentHeight < viewHeight ? contentHeight : viewHeight)) {
          scrollY--;
        }
        break;
      // Mode 1 moves the content down 5 pixels per call. Without reverse it stops once scrollY is
      // no longer negative. With reverse, content that has dropped below the view jumps back to
      // just above it.
      case 1:
        if (reverse) {
          if (viewHeight < scrollY) {
            scrollY = (-contentHeight);
          }
          else {
            scrollY += 5;
          }
        }
        else if (scrollY < 0) {
          scrollY += 5;
        }
        break;
      // Mode 2 moves the content up 5 pixels per call until its bottom reaches the view's bottom,
      // and with reverse it wraps like mode 0.
      case 2:
        if (reverse) {
          if ((contentHeight + scrollY) < 0) {
            scrollY = viewHeight;
          }
          else {
            scrollY -= 5;
          }
        }
        else if ((viewHeight - scrollY) < contentHeight) {
          scrollY -= 5;
        }
        break;
    }
  }

  public final void scrollToBottom() {
    this.scrollY = viewHeight;
  }

  public final void scrollToTop() {
    this.scrollY = 0;
  }

  /**
   * Shifts the origin into the padded area and saves the caller's clip in the public fields. It
   * then replaces the clip with the view, so rows partly outside are cut.
   */
  public final void paint(Graphics g) {
    g.translate(originX, originY);
    g.translate(paddingX, paddingY);
    clipX = g.getClipX();
    clipY = g.getClipY();
    clipWidth = g.getClipWidth();
    clipHeight = g.getClipHeight();
    g.setClip(0, 0, viewWidth, viewHeight);

    int y = scrollY;
    // Rows above the view are still visited and drawn clipped. The loop ends at the first row that
    // starts below the view.
    for (int i = 0; i < lines.length && y < viewHeight; i++) {
      if (lines[i].equals("<BR>")) {
        y += GameScreen.fontHeight;
        continue;
      }

      if (images.containsKey(lines[i])) {
        g.drawImage((Image) images.get(lines[i]), viewWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
      }
      else {
        g.setFont(GameScreen.gameFont);
        g.setColor(0xFFFFFF);
        g.drawString(lines[i], lineOffsets[i], y, Graphics.LEFT | Graphics.TOP);
      }
      y += GameScreen.fontHeight;
    }

    // The clip and the translations are undone in reverse order, which leaves the caller's
    // Graphics as it was.
    g.setClip(clipX, clipY, clipWidth, clipHeight);
    g.translate(-paddingX, -paddingY);
    g.translate(-originX, -originY);
  }
}
