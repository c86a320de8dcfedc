package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class SubmitTest extends GameHarness {
	static Process server;

	@AfterClass
	public static void stopServer() {
		if (server != null) server.destroy();
	}

	static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** Opens the form from the best score screen, fills it in and gives the command of this type. */
	static void submit(String name, String number, final int type) throws Exception {
		waitForMenu(7);
		choose(text(4, 13));
		waitFor("the form", new Check() {
			public boolean holds() {
				return Display.getDisplay(game.midlet).getCurrent() instanceof Form;
			}
		});
		final Form form = (Form) Display.getDisplay(game.midlet).getCurrent();
		((TextField) form.get(0)).setString(name);
		((TextField) form.get(1)).setString(number);
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector) commands.invoke(form)) {
			final Command command = (Command) c;
			if (command.getCommandType() == type) onDisplay(new Runnable() {
				public void run() {
					game.commandAction(command, form);
				}
			});
		}
	}

	/** Waits for the reply that the game shows, then 5 returns to the best score screen. */
	static void expectReply(final String reply, long millis) throws Exception {
		waitFor("the reply " + reply, new Check() {
			public boolean holds() {
				return reply.equals(game.replyText);
			}
		}, millis);
		waitFor("the way back", new Check() {
			public boolean holds() throws Exception {
				key(FIRE);
				return state() != 8;
			}
		});
		waitForMenu(7);
	}

	@Test
	public void uploadRepliesAndCancel() throws Exception {
		int port = freePort();
		server = new ProcessBuilder("java", "stubs/ScoreServer.java", Integer.toString(port)).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		assertTrue(out.readLine().contains("listening"));
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(freePort()));
		restartWith("-42;");
		toMainMenu();
		choose(text(4, 2) + "*");

		// a failed connection is told at once, before the 5 s wait for a reply ends
		submit("Ann", "555", Command.OK);
		expectReply(text(5, 9), 3000);
		submit("Ann", "555", Command.CANCEL);
		waitForMenu(7);
		HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		refusing.createContext("/", e -> {
			e.sendResponseHeaders(503, -1);
			e.close();
		});
		refusing.start();
		System.setProperty("http.proxyPort", Integer.toString(refusing.getAddress().getPort()));
		submit("Ann", "555", Command.OK);
		expectReply(text(5, 8), 10000);
		refusing.stop(0);
		assertEquals("-42;", record());
		System.setProperty("http.proxyPort", Integer.toString(port));
		// a number with "+", "#" and "*" goes whole into the query, so the score arrives
		submit("Ann", "+55#5*", Command.OK);
		expectReply(text(5, 7), 10000);
		assertEquals("score 42 from Ann", out.readLine());
		assertEquals("42;Ann", record());
		assertEquals(text(4, 14), items()[0]);
	}
}
