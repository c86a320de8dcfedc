/*
 * Base of the game loop. The constructor builds the GameView canvas, asks the subclass for a
 * Controller and has it start the game, which sets started, clears paused and shows the canvas.
 * Each run waits out frameDelay, calls update unless paused, and asks for a repaint.
 * GameView.paint then queues run again through callSerially, so each frame schedules the next.
 * load and save keep a QueryString as one UTF string in record 1 of a named record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class GameEngine implements Runnable {
	public final MIDlet midlet;
	public final Display display;
	public boolean started;
	public boolean paused = true;
	public GameView canvas;
	public Controller controller;
	public Widget modal;
	public Vector widgets = new Vector();
	public boolean inMenu;
	public long frameDelay = 50;
	private long lastTick;
	
	public GameEngine(MIDlet midlet) {
		this.midlet = midlet;
		display = Display.getDisplay(this.midlet);
		canvas = new GameView(this);
		// createController runs inside this constructor, so a subclass's own constructor body and
		// field initialisers have not yet run when it is called.
		controller = createController();
		controller.startGame();
	}
	
	public final void start() {
		started = true;
		paused = false;
		controller.showCanvas();
	}

	public abstract void update();

	public abstract void render(Graphics g);

	public abstract void onKeyReleased();

	public abstract void onKeyPressed(int keyCode);

	public abstract Controller createController();

	public void pause() {
		if (!paused) paused = true;
	}

	public final void showScreen(Displayable screen) {
		display.setCurrent(screen);
		// GameView.hideNotify reads this flag: while any screen other than the canvas is current,
		// hiding the canvas does not pause the game.
		inMenu = screen != canvas;
	}

	public final void run() {
		// Only the first run finds lastTick at 0, so the first frame waits a full frameDelay from
		// now.
		if (lastTick == 0) lastTick = System.currentTimeMillis();
		while(true) {
            Thread.yield();
            // The loop yields until at least frameDelay ms (50 by default) have passed since the
            // previous frame began.
            if (System.currentTimeMillis() - lastTick >= frameDelay) 
            {
                break;
            }
        }
		lastTick = System.currentTimeMillis();
		if (!paused) update();
		synchronized (this) {
			Enumeration e = widgets.elements();
			while (e.hasMoreElements()) {
				e.nextElement();
			}
		}
		canvas.repaint();
	}

	public static QueryString load(String prefs) {
		QueryString storedData = new QueryString();
		RecordStore store = null;
		try {
			// An empty store has no record 1, so getRecord throws and an empty QueryString is
			// returned; a parse failure also leaves it empty.
			byte[] record = (store = RecordStore.openRecordStore(prefs, true)).getRecord(1);
			ByteArrayInputStream input = new ByteArrayInputStream(record);
			storedData.parse(new DataInputStream(input).readUTF());
		} catch (Exception e) {
		}
		// The store is closed whether or not its record could be read.
		try {
			if (store != null) store.closeRecordStore();
		} catch (Exception e) {
		}
		return storedData;
	}

	public static void save(String prefs, QueryString data) {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output;
			(output = new DataOutputStream(bytes)).writeUTF(data.toString());
			byte[] record = bytes.toByteArray();
			// The first record added to a new store gets id 1, so later saves overwrite that same
			// record with setRecord(1).
			if ((store = RecordStore.openRecordStore(prefs, true)).getNumRecords() < 1) {
				store.addRecord(record, 0, record.length);
			} else
				store.setRecord(1, record, 0, record.length);
		} catch (Exception e) {
		}
		try {
			if (store != null) store.closeRecordStore();
		} catch (Exception e) {
		}
	}

}
