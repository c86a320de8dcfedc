package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Makes one HTTP request and sets typedName on the screen from the outcome.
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
			// Codes 1xx to 3xx choose secretCode; any other status chooses aboutText.
			if ((statusClass = connection.getResponseCode() / 100) != 1 && statusClass != 2 && statusClass != 3) {
				this.game.typedName = this.game.aboutText;
			} else {
				this.game.typedName = this.game.secretCode;
			}
		} catch (IOException e) {
			this.game.typedName = this.game.nameHintText;
		} catch (SecurityException e) {
			this.game.typedName = this.game.nameHintText;
		} catch (Exception e) {
			this.game.typedName = this.game.infoText;
		} finally {
			// The connection is closed on every path that opened it.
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
