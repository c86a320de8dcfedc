/*
 * Runs one HTTP request on its own thread, built from a fixed base address plus the given query.
 * It then sets the screen's replyText to one of four texts chosen by the outcome. replyText is
 * written from this thread.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Makes one HTTP request and sets replyText on the screen from the outcome.
 */
public final class UrlChecker extends Thread {
	private String baseUrl = "http://www.gamestudio.example";
	private String query = "?";
	private GameScreen game;
	
	public UrlChecker(String queryParam, GameScreen screen) {
		this.query = queryParam;
		this.game = screen;
	}
	
	public final void run() {
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(new StringBuffer().append(this.baseUrl).append(this.query).toString());
			int statusClass;
			// Codes 1xx to 3xx choose acceptedText; any other status chooses refusedText.
			if ((statusClass = connection.getResponseCode() / 100) != 1 && statusClass != 2 && statusClass != 3) {
				this.game.replyText = this.game.refusedText;
			} else {
				this.game.replyText = this.game.acceptedText;
			}
		} catch (IOException e) {
			// IO failures and refused permission both count as no connection.
			this.game.replyText = this.game.noConnectionText;
		} catch (SecurityException e) {
			this.game.replyText = this.game.noConnectionText;
		} catch (Exception e) {
			// Any other failure selects failedText.
			this.game.replyText = this.game.failedText;
		} finally {
			// The connection is closed on every path; an error while closing is only printed.
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
