/*
 * Forwards start and show-canvas requests to its GameScreen, which starts the game and puts its
 * canvas on the display.
 */
package unnamed;

public final class Controller {
	private GameScreen game;
	
	public Controller(GameScreen screen) {
		this.game = screen;
	}
	
	public final void startGame() {
		this.game.start();
	}
	
	public final void showCanvas() {
		this.game.showScreen(this.game.canvas);
	}
}
