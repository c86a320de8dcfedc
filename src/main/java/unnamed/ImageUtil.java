/*
 * Loads an arrow image from the resources once, when the class is first used, and offers a static
 * helper that draws only a rectangular window of an image.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {
  private static Image arrowImage;

  static {
    try {
      arrowImage = Image.createImage("/arrow.png");
      Image.createImage("/semi.png");
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    arrowImage.getWidth();
    arrowImage.getHeight();
    new Hashtable();
  }

  private ImageUtil() {
  }

  /**
   * Draws the w by h part of the image that starts at (ox, oy) at screen position (x, y). The clip
   * is narrowed to the target rectangle and the image is shifted up and left by the offset, so
   * only that window shows; with x=10, ox=16, w=16 the image is drawn at -6 and its columns 16 to
   * 31 appear. The previous clip is restored afterwards so later drawing is not cut off.
   */
  public static void drawImageClipped(Graphics g, Image iimg, int x, int y, int ox, int oy, int w, int h) {
    int las_x = g.getClipX();
    int las_y = g.getClipY();
    int las_w = g.getClipWidth();
    int las_h = g.getClipHeight();
    g.clipRect(x, y, w, h);
    g.drawImage(iimg, x - ox, y - oy, Graphics.LEFT | Graphics.TOP);
    g.setClip(las_x, las_y, las_w, las_h);
  }
}
