/*
 * Wraps one media player built from a resource pack whose three-letter header names the audio
 * format. When the media API is missing or the player cannot be created, player stays null and
 * play and stop do nothing.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
  private Player player;
  private static boolean supported;

  static {
    supported = false;
    try {
      Class obj = Class.forName("javax.microedition.media.Manager");
      if (obj != null) {
        supported = true;
      }
    }
    catch (ClassNotFoundException e) {
    }
  }

  public SoundPlayer(int id) {
    if (!supported) {
      return;
    }

    // The header is compared in lower case. An unknown header passes an empty MIME type, and any
    // exception leaves player null.
    try {
      ResourcePack pack = new ResourcePack(id);
      String headerStr = new String(pack.header);
      headerStr = headerStr.toLowerCase();
      String mime = "";
      if (headerStr.compareTo("wav") == 0) {
        mime = "audio/x-wav";
      }
      else if (headerStr.compareTo("mid") == 0) {
        mime = "audio/midi";
      }
      else if (headerStr.compareTo("mp3") == 0) {
        mime = "audio/mpeg";
      }
      else if (headerStr.compareTo("ton") == 0) {
        mime = "audio/x-tone-seq";
      }

      player = Manager.createPlayer(pack.openStream(), mime);
    }
    catch (IOException e) {
      player = null;
    }
    catch (Exception e) {
      player = null;
    }
  }

  /**
   * A loop of 0 becomes -1, which the media API treats as endless looping. Other values are passed
   * unchanged, and exceptions are printed.
   */
  public final void play(final int loop) {
    int _loop = loop;
    if (_loop == 0) {
      _loop = -1;
    }
    try {
      if (player != null) {
        player.setLoopCount(_loop);
        player.start();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void stop() {
    try {
      if (player != null) {
        player.stop();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
