/*
 * Runs the whole game on one canvas: update() advances a byte state machine once per tick, and
 * render() draws whichever state is current, with both working on the shared fields below. Startup
 * loads images and saved settings, shows a splash and a colour-cycling title, then hands control
 * to a MenuBar whose registered ListMenus are switched by setting state 4 or 7 together with a
 * nextState key. Play, state 6, has its own mode machine: a swing gauge picks a direction and a
 * power gauge picks the strength, then the player flies and bounces while hits on six enemy
 * sprites apply parsed parameter strings to angle and power until the run stops. A finished run
 * can save a new best and send it through a UrlChecker, with the reply shown in state 8. Key
 * presses only set inputCode, which update() reads and then resets, so each press is acted on in a
 * single tick.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameEngine implements CommandListener {

    /**
     * Saved settings. Key "0" holds the best as "score;name"; loadSettings reads it back, and the
     * result and upload steps write it.
     */
    private QueryString prefs;
    /**
     * Best distance as it stood before the current run. Its absolute value is compared with
     * flightMeters to decide whether the results menu offers submitting a new record.
     */
    private int bestDistance;
    /**
     * Best distance in metres. It is negative while a new record has been saved locally but not
     * yet accepted by an upload.
     */
    private int score;
    private String playerName;
    /**
     * Top-level state read by update() and render(): 0 load, 1 splash, 2 title, 3 intro picture, 4
     * and 7 menu transitions, 5 stage loading, 6 play, 8 upload wait, 9 exit, 12 sound options, 14
     * name form, 15 quick restart.
     */
    private byte state;
    /**
     * Key of the last menu shown (1, 7, 9 or 11), or -1 before any menu has been shown. Cancel,
     * the back items and the options screen return to it.
     */
    private byte lastState;
    /**
     * Target of a menu transition. While state is 4 or 7 it names the menu to show next or, for 2,
     * 10, 12, 14 and 15, the state to enter. onMenuSelect rewrites it from the chosen item.
     */
    private byte nextState;
    /**
     * Last key decoded by onKeyPressed: 2 confirm, 3 to 6 the four directions, 7 pause. update()
     * sets it back to 1 at the end of every tick.
     */
    private byte inputCode;

    private static byte MODE_POWER;
    private static byte MODE_SWING;
    private static byte MODE_FLIGHT;
    private static byte MODE_HIT;
    private static byte MODE_SPECIAL;
    private static byte MODE_RESULT;
    private static byte MODE_CLOUDS;
    private static byte MODE_BONUS;
    /**
     * Play sub-mode while state is 6. It holds one of the MODE_ values assigned in the static
     * block.
     */
    private byte mode;

    private static byte STATUS_ACTIVE;
    private static byte STATUS_STOPPED;
    private long swingStartTime;
    private long blinkTime;
    /**
     * Current step of MODE_SPECIAL, 1 to 4. resetFlightState and the final step both put it back
     * to 1.
     */
    private byte subState;

    /**
     * Power-gauge phase: 0 hidden, 2 cycling through its frames, 1 locked on aimIndex. tryHitEnemy
     * starts the cycling, and update() locks it after 1.5 s.
     */
    private byte aimPhase;
    /**
     * Gauge frame drawn while aimPhase is not 0. tryHitEnemy pairs each enemy index with one value
     * of it.
     */
    private int aimIndex;

    private Image splashImage;
    private Image titleImage;
    private Image introImage;
    private Image skyImage;
    private Image groundImage;
    private Image dustImage;
    private Image trailImage;
    private Image shadowImage;
    private Image iconImage;
    private Image playerImage;
    private Image cursorImage;
    private Image farBgImage;
    private Image nearBgImage;
    private Image launcherImage;
    private Image aimImage;
    private Image bonusImage;
    private Image powerGaugeImage;
    private static Image bannerImage;
    private static Image digitsImage;

    /**
     * Index into enemies of the mover that gets pushed right on every step. loadStage sets it to
     * 2.
     */
    private int platformIndex;
    private Mover farBg;
    private Mover nearBg;
    private Mover topCloud;
    private Mover bottomCloud;
    private Mover bonusSprite;
    private Mover powerSprite;
    private Mover player;
    private Mover cursorSprite;
    private Mover[] birds;
    private Mover[] bushes;
    private Mover[] enemies;
    private Mover[] rocks;
    private Image[] sprites;
    private Image[] enemyImages;
    private Item[] enemySprites;
    /**
     * y from the previous flight step while the player is above cloudTopY, used to tell rising
     * from falling when counting bonusMeters.
     */
    private int lastPlayerY;
    /**
     * Vertical launch speed: angle times an angleTable entry, over 128. A negative value moves the
     * player up, because screen y grows downward.
     */
    private int velocityUp;
    /**
     * Launch power. The power gauge runs it between 0 and 100, launching stores it negated, and
     * applyEnemyParams keeps it between -100 and -5. A bounce moves it 8 closer to 0.
     */
    private int angle;
    /**
     * Horizontal pixels per flight step. player.x grows by this much, and every scrolling layer
     * moves left by a fraction of it.
     */
    private int scrollSpeed;
    /**
     * x where the power ran out. Once the player is more than two scrollSpeed steps past it, the
     * run stops.
     */
    private int launchX;
    /**
     * Step count along the current arc. Bounces and hits reset it to 1, so a fresh parabola starts
     * from where the player is.
     */
    private int flightTicks;
    private int boundaryX;
    private int rightLimit;
    /**
     * Fourteen rising entries on a 128 scale. Index i gives the vertical share and index
     * length-1-i the horizontal share of a launch.
     */
    private int[] angleTable;
    /**
     * Direction picked on the swing gauge, an index from 0 to 13 into angleTable.
     */
    private int angleIndex;
    private int screenHeight;
    private int screenWidth;
    private int centerX;
    private int centerY;
    /**
     * A player above this y is not drawn and counts bonusMeters instead. It is the sky image
     * height less 18.
     */
    private int cloudTopY;
    private int groundY;
    /**
     * Added to launchY in updateFlight, so an arc restarted by a hit continues from the player's
     * current height. It is cleared when the player comes back down to launchY.
     */
    private int slideOffset;
    /**
     * Lowest y the player reaches: groundY less the player's height.
     */
    private int launchY;
    /**
     * Screen x at which the player is drawn once its world x passes it, so from there the world
     * scrolls instead of the player moving.
     */
    private int homeX;
    private int launcherY;
    private int aimY;
    public static Font gameFont;
    public static int fontHeight;
    /**
     * Distance shown on screen and compared with the best, in metres.
     */
    private int flightMeters;
    /**
     * Counter shown next to the dust image while the player is above cloudTopY.
     */
    private int bonusMeters;
    /**
     * Holds half the title image height for drawTitle, and is later reused by drawDelayedText as a
     * blink counter.
     */
    private int splashHeight;
    private int titleX;
    private int titleY;
    private int bonusOffsetX;
    private int bonusOffsetY;
    private int iconHalfWidth;
    private int iconHeight;
    private int colorIndex;
    /**
     * Shared step counter: the loading step in loadStage, the icon count in drawWaitScreen, the
     * ticks of state 15 and the wait animation of state 8.
     */
    private int subCounter;
    private boolean movingUp;
    /**
     * One-shot flag. It is set before entering a step whose setup must run once, and that setup
     * clears it.
     */
    private boolean needsInit;
    /**
     * Enemy sprite index of the latest collision. The hit and special modes act on this sprite.
     */
    private int hitIndex;
    private long birdSpawnTime;
    private long bushSpawnTime;
    private long enemySpawnTime;
    private long rockSpawnTime;
    /**
     * Time the gauge last started cycling or locked. MODE_SPECIAL also measures its 1 s confirm
     * window from it.
     */
    private long aimLockTime;
    /**
     * Time of the last collision or bonus approach step. The hit splash, MODE_HIT and updateBonus
     * time their 300 and 600 ms delays from it.
     */
    private long lastCollisionTime;
    private long lastStepTime;
    private long now;
    private long stateStartTime;
    private String bestDistanceLabel;
    private String noRecordText;
    private String newRecordText;
    private String scoreText;
    private String pressKeyText;
    private String loadingText;
    private String playText;
    private String sendingText;
    public String acceptedText;
    public String refusedText;
    public String noConnectionText;
    public String failedText;
    private Random random;
    public String replyText;
    private String fieldSeparator;
    /**
     * First character of an enemy change string: deltaMarker means adjust by the number that
     * follows, and absoluteMarker means keep the current value. Any other first character makes
     * the whole string an absolute value.
     */
    private char absoluteMarker;
    private char deltaMarker;
    private StringBuffer textBuffer;
    private TextTable strings;
    private MenuBar scene;
    private SoundPlayer soundPlayer;
    private boolean soundStarted;
    private boolean firstRun;
    private boolean introPending;
    /**
     * x positions of the five progress icons. They are created only when the screen is wider than
     * 100 pixels.
     */
    private int[] iconX;
    public ResourcePack[] resourceEntries;
    public byte[] imageBytes;
    /**
     * Enemy sprite that updateEnemyAI is currently sending in, or -1 before the first pick of a
     * run.
     */
    private int targetIndex;
    /**
     * Start and end of the swing direction line and the top of the power bar. startRound and the
     * swing confirm set them, and render rewrites the end points every frame.
     */
    private int lineX;
    private int lineBaseY;
    private int lineEndX;
    private int lineEndY;
    private int gaugeWidth;
    private int gaugeHeight;
    private static final int[] RAINBOW_COLORS;
    /**
     * Scroll offsets of the two tiled background strips. drawScene draws nearBgImage at
     * farBgOffset and farBgImage at nearBgOffset.
     */
    private int farBgOffset;
    private int nearBgOffset;
    /**
     * Sky gradient from initGradient: the pixel height of each colour row, and one RGB triple per
     * row.
     */
    public int gradientStep;
    public int[][] gradientColors;
    private static int BUTTON_COUNT;
    private boolean soundOn;
    private int buttonWidth;
    private int buttonHeight;
    private int buttonY;
    private String rightOptionText;
    private String leftOptionText;
    private int[] buttonX;
    private int textColorOn;
    private int textColorOff;
    private TextField pnumberField;
    private TextField nameField;
    private long uploadStartTime;
    public UrlChecker uploader;

    public GameScreen(MIDlet midlet) {
        super(midlet);
        // -1 means no menu has been shown yet, so leaving the options screen falls back to the
        // main menu.
        this.lastState = -1;
        // The first play goes through the staged loading of state 5, and later plays go through
        // the shorter restart of state 15.
        this.firstRun = true;
        // The intro picture is shown only after the first visit to the options screen.
        this.introPending = true;
        this.fieldSeparator = ";";
        this.absoluteMarker = 'x';
        this.deltaMarker = 'a';
        this.soundOn = false;
        this.textColorOn = 16759296;
        this.textColorOff = 5723991;
        this.replyText = "";
        gameFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        fontHeight = gameFont.getHeight();
        // State 0 makes the first update() lay out the screen and load resources, which needs the
        // canvas size.
        this.state = 0;
        this.textBuffer = new StringBuffer();
        this.random = new Random();
        this.strings = new TextTable();
        try {
            // The table stays loaded until loadResources copies the remaining texts out of it and
            // drops it.
            this.strings.loadTable(50331653);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.loadingText = this.strings.getString(0);
    }

    private void layoutScreen() {
        this.screenWidth = super.canvas.getWidth();
        this.screenHeight = super.canvas.getHeight();
        this.centerX = this.screenWidth >> 1;
        this.centerY = this.screenHeight >> 1;
        // rightLimit and boundaryX bound the enemies in updateEnemyAI: a target left of rightLimit
        // is replaced, and a sprite left of boundaryX is recycled. boundaryX is -65, or 10 less
        // than rightLimit when rightLimit is not above -65, so it always lies left of rightLimit.
        // Example: width 240 gives 40 and -65, and width 128 gives -72 and -82.
        this.rightLimit = this.screenWidth - 200;
        this.boundaryX = -65 < this.rightLimit ? -65 : this.rightLimit - 10;
    }

    /**
     * Reads one resource by id and decodes it as an image. On a read error it prints a message and
     * returns null, so a caller can receive a null image.
     */
    public static Image loadImage(int idx) {
        try {
            ResourcePack entry = new ResourcePack(idx);
            return Image.createImage(entry.body, 0, entry.body.length);
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("loadImage(").append(idx).append(") error!").toString());
            return null;
        }
    }

    private void loadSettings() {
        this.prefs = GameEngine.load("BlKmpg");
        this.textBuffer.setLength(0);
        this.textBuffer.append(this.prefs.get("0"));
        if (this.textBuffer.toString().equals("")) {
            this.textBuffer.append("0;");
        }

        // Stored settings use the format "score;name". An empty record becomes "0;" so a first
        // run parses as score 0 with an empty name.
        int idx = this.textBuffer.toString().indexOf(this.fieldSeparator);
        // The stored value must contain the separator; without it indexOf returns -1 and substring
        // throws.
        this.score = Integer.parseInt(this.textBuffer.toString().substring(0, idx));
        // bestDistance starts equal to the stored score and keeps its sign, so an unconfirmed
        // record stays negative.
        this.bestDistance = this.score;
        this.playerName = this.textBuffer.toString().substring(idx + 1);

        this.angleTable = new int[]{13, 26, 39, 52, 64, 75, 85, 95, 103, 110, 116, 121, 125, 127};

        // Each stop is {row, red, green, blue}. The last stop's row sets the table size, here 0x50
        // + 1 = 81 rows, each drawn 10 pixels tall.
        int[][] initGrad = new int[][]{
                {0, 0xFF, 0xFF, 0xFF},
                {20, 0x00, 0xCC, 0xFF},
                {0x50, 0x00, 0x00, 0x66},
        };
        this.initGradient(initGrad, 10);
    }

    private void loadResources() {
        try {
            // Entries of pack 0 are used by position. Pack 2 entries further down are found
            // through entryIndex.
            this.resourceEntries = ResourcePack.loadAll(0);
            this.imageBytes = this.resourceEntries[3].body;
            this.skyImage = Image.createImage(imageBytes, 0, imageBytes.length);
            this.topCloud = new Mover();
            int skyHeight = this.skyImage.getHeight();
            // The top cloud starts one image height above the screen and the bottom cloud just
            // below it. MODE_CLOUDS slides both of them in.
            this.topCloud.setPlacement(0, -skyHeight, 0, 0, this.skyImage.getWidth(), skyHeight);
            this.cloudTopY = skyHeight - 18;

            this.imageBytes = this.resourceEntries[2].body;
            this.groundImage = Image.createImage(imageBytes, 0, imageBytes.length);
            this.bottomCloud = new Mover();
            int groundHeight = this.groundImage.getHeight();
            this.bottomCloud.setPlacement(0, this.screenHeight, 0, 0, this.groundImage.getWidth(), this.groundImage.getHeight());

            imageBytes = this.resourceEntries[4].body;
            this.dustImage = Image.createImage(imageBytes, 0, imageBytes.length);
            // groundY leaves the ground image height plus 10 pixels at the bottom of the screen.
            // launchY, launcherY, aimY and the enemy placement are all measured from it.
            this.groundY = this.screenHeight - groundHeight - 10;

            imageBytes = this.resourceEntries[7].body;
            this.splashImage = Image.createImage(imageBytes, 0, imageBytes.length);

            imageBytes = this.resourceEntries[8].body;
            this.titleImage = Image.createImage(imageBytes, 0, imageBytes.length);

            imageBytes = this.resourceEntries[9].body;
            this.introImage = Image.createImage(imageBytes, 0, imageBytes.length);

            imageBytes = this.resourceEntries[5].body;
            bannerImage = Image.createImage(imageBytes, 0, imageBytes.length);

            imageBytes = this.resourceEntries[1].body;
            this.iconImage = Image.createImage(imageBytes, 0, imageBytes.length);
            this.iconHalfWidth = this.iconImage.getWidth() >> 1;
            this.iconHeight = this.iconImage.getHeight();

            imageBytes = this.resourceEntries[0].body;
            this.launcherImage = Image.createImage(imageBytes, 0, imageBytes.length);
            // The launcher picture and the power picture both end 55 pixels above groundY.
            this.launcherY = this.groundY - 55 - this.launcherImage.getHeight();

            imageBytes = this.resourceEntries[6].body;
            this.aimImage = Image.createImage(imageBytes, 0, imageBytes.length);
            this.aimY = this.groundY - 55 - this.aimImage.getHeight();

            // Five icons share a 100-pixel strip centred on the screen. Example: halfWidth 12
            // gives gap (100 - 60) / 5 = 8, so the icons start at centerX - 50, -30, -10, 10 and
            // 30.
            if (this.screenWidth > 100) {
                this.iconX = new int[5];
                int gap = (100 - this.iconHalfWidth * 5) / 5;

                for (int i = 0; i < 5; ++i) {
                    this.iconX[i] = this.centerX - 50 + (gap + this.iconHalfWidth) * i;
                }
            }

            digitsImage = loadImage(67108864);

            this.resourceEntries = ResourcePack.loadAll(2);
            imageBytes = this.resourceEntries[entryIndex(33554436)].body;
            this.cursorImage = Image.createImage(imageBytes, 0, imageBytes.length);

            imageBytes = this.resourceEntries[entryIndex(33554433)].body;
            this.powerGaugeImage = Image.createImage(imageBytes, 0, imageBytes.length);

            // The menu and status texts are copied into fields here because the table is released
            // below.
            if (this.strings != null) {
                this.playText = this.strings.getString(1);
                this.sendingText = this.strings.getString(2);
                this.acceptedText = this.strings.getString(7);
                this.refusedText = this.strings.getString(8);
                this.noConnectionText = this.strings.getString(9);
                this.failedText = this.strings.getString(10);
                this.pressKeyText = this.strings.getString(3);
                this.bestDistanceLabel = this.strings.getString(4);
                this.noRecordText = this.strings.getString(5);
                this.newRecordText = this.strings.getString(6);
            }

            // The raw bytes, the pack and the table are not kept once the images have been built.
            this.strings = null;
            this.imageBytes = null;
            this.resourceEntries = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void update() {
        // now is read once per tick, so every timer in this tick compares against the same time.
        this.now = System.currentTimeMillis();
        switch (this.state) {
            case 0:
                // layoutScreen has to run first, because loadResources places sprites using
                // screenHeight and centerX.
                this.layoutScreen();
                this.loadResources();
                this.needsInit = true;
                this.stateStartTime = this.now;
                this.state = 1;
                break;
            case 1:
                if (this.needsInit) {
                    this.needsInit = false;
                    this.splashHeight = this.titleImage.getHeight() >> 1;
                    // Shift binds looser than subtraction, so this is (canvas width - image width)
                    // / 2, which centres the image.
                    this.titleX = super.canvas.getWidth() - this.titleImage.getWidth() >> 1;
                    this.titleY = super.canvas.getHeight() - this.titleImage.getHeight() >> 1;
                    // loadSettings must run before startMenu, because the menu labels depend on
                    // the sign of score.
                    this.loadSettings();
                    this.startMenu();
                }

                // && binds tighter than ||, so confirm is ignored for the first 300 ms, and after
                // 2 s the splash ends by itself.
                if (this.now - this.stateStartTime > 300L && this.inputCode == 2 || this.now - this.stateStartTime > 2000L) {
                    this.stateStartTime = this.now;
                    this.state = 2;
                }
                break;
            case 2:
                // Advances one colour per tick and wraps after the seventh, so the title's rainbow
                // rows shift by one each tick.
                this.colorIndex = (this.colorIndex + 1) % RAINBOW_COLORS.length == 0 ? 0 : this.colorIndex + 1;
                if (this.now - this.stateStartTime > 100L && this.inputCode == 2 || this.now - this.stateStartTime > 2000L) {
                    this.stateStartTime = this.now;
                    this.state = 4;
                    // nextState 3 shows the menu registered under "3". When the scene later
                    // reports state 3, the sound options screen, state 12, opens.
                    this.nextState = 3;
                    this.scene.state = 4;
                }
                break;
            case 3:
                // Confirm on the intro picture opens the main menu.
                if (this.inputCode == 2) {
                    this.state = 4;
                    this.nextState = 1;
                    this.scene.state = 4;
                }
                break;
            case 4:
            case 7:
                // Callers set scene.state to 4 together with state and nextState, so this branch
                // acts on the next tick. It ends by setting scene.state to 2.
                if (this.scene.state == 4) {
                    // nextState 2 starts a game: the first one loads the stage in state 5, and
                    // later ones restart in state 15.
                    if (this.nextState == 2) {
                        this.subCounter = 0;
                        this.state = this.firstRun ? (byte) 5 : (byte) 15;
                        this.firstRun = false;
                    } else if (this.nextState == 15) {
                        this.subCounter = 0;
                        this.state = 15;
                    } else if (this.nextState == 1) {
                        // Showing the main menu stops any music and rewrites item 2, so the "*"
                        // follows the current sign of score.
                        if (this.soundPlayer != null) {
                            this.soundPlayer.stop();
                        }

                        this.lastState = this.nextState;
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(1);
                        this.scene.show(this.textBuffer.toString());
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(this.scoreText);
                        if (this.score < 0) {
                            this.textBuffer.append("*");
                        }

                        this.scene.activeList.setItem(2, this.textBuffer.toString());
                        this.textBuffer.setLength(0);
                    } else if (this.nextState == 9) {
                        // Menu 9 is the pause menu. Music is stopped only when sound is on, and
                        // soundStarted is cleared, so flight starts the music again after
                        // resuming.
                        if (this.soundPlayer != null && this.soundOn) {
                            this.soundPlayer.stop();
                            this.soundStarted = false;
                        }

                        this.lastState = this.nextState;
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(9);
                        this.scene.show(this.textBuffer.toString());
                    } else if (this.nextState == 11) {
                        // Results menu. It shows the previous best, then either the new-record or
                        // the no-record text with this run's distance, then the choices.
                        // onMenuSelect maps item numbers with the same newRecord test.
                        this.lastState = 11;
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(11);
                        this.scene.show(this.textBuffer.toString());
                        this.scene.activeList.clear();
                        this.scene.activeList.addText(this.bestDistanceLabel, 50, 1, true);
                        this.scene.activeList.textBox.enabled = false;
                        this.scene.activeList.textBox.reverse = true;
                        this.textBuffer.setLength(0);
                        // bestDistance still holds the previous best here, because MODE_RESULT
                        // copies score into it before score is updated.
                        this.textBuffer.append(Math.abs(this.bestDistance)).append("m");
                        this.scene.activeList.textBox.addText(this.textBuffer.toString(), 1);

                        try {
                            this.strings = new TextTable();
                            this.strings.loadTable(50331652);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        this.textBuffer.setLength(0);
                        this.textBuffer.append(this.flightMeters).append("m");
                        ListMenu resultList;
                        int lastSlot;
                        String[] choices;
                        // Example: a previous best of -120 and a run of 150 m take the else branch
                        // and get four choices. A run of exactly 120 m does not beat it and gets
                        // three.
                        if (Math.abs(this.bestDistance) >= this.flightMeters) {
                            this.scene.activeList.textBox.addText(this.noRecordText, 1);
                            this.scene.activeList.textBox.addText(this.textBuffer.toString(), 1);
                            resultList = this.scene.activeList;
                            choices = new String[3];
                            choices[0] = this.strings.getString(12);
                            choices[1] = this.strings.getString(0);
                            lastSlot = 2;
                        } else {
                            this.scene.activeList.textBox.addText(this.newRecordText, 1);
                            this.scene.activeList.textBox.addText(this.textBuffer.toString(), 1);
                            resultList = this.scene.activeList;
                            choices = new String[4];
                            choices[0] = this.strings.getString(13);
                            choices[1] = this.strings.getString(12);
                            choices[2] = this.strings.getString(0);
                            lastSlot = 3;
                        }

                        // Both lists end with the same string; lastSlot is its position in either
                        // one.
                        choices[lastSlot] = this.strings.getString(5);
                        resultList.setItems(choices, 100);
                        this.strings = null;
                    } else if (this.nextState == 5) {
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(5);
                        this.scene.show(this.textBuffer.toString());
                        this.textBuffer.setLength(0);
                        this.scene.activeList.textBox.scrollToBottom();
                    } else if (this.nextState == 4) {
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(4);
                        this.scene.show(this.textBuffer.toString());
                        this.textBuffer.setLength(0);
                        this.scene.activeList.textBox.scrollToBottom();
                    } else if (this.nextState == 3) {
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(3);
                        this.scene.show(this.textBuffer.toString());
                        this.textBuffer.setLength(0);
                    } else if (this.nextState == 8) {
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(8);
                        this.scene.show(this.textBuffer.toString());
                        this.textBuffer.setLength(0);
                        // Menu 8 opens with its second item selected. In onMenuSelect its first
                        // item sets state 9, which ends the MIDlet, and any other item returns to
                        // lastState.
                        this.scene.activeList.selectIndex(1);
                    } else if (this.nextState == 7) {
                        // Score menu. It shows the absolute best, and a negative, unconfirmed
                        // score adds a first choice that leads to the name form through nextState
                        // 12.
                        this.lastState = 7;
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(7);
                        this.scene.show(this.textBuffer.toString());
                        this.scene.activeList.clear();
                        this.scene.activeList.addText(this.bestDistanceLabel, 50, 1, true);
                        this.scene.activeList.textBox.enabled = false;
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(Math.abs(this.score)).append("m");
                        this.scene.activeList.textBox.addText(this.textBuffer.toString(), 1);
                        this.scene.activeList.textBox.enabled = false;

                        try {
                            this.strings = new TextTable();
                            this.strings.loadTable(50331652);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        ListMenu scoreList;
                        String[] choices;
                        int lastSlot;
                        // Example: score -150 gives two choices, and onMenuSelect sends item 0 to
                        // 12. Score 150 gives one choice, and item 0 goes back to the main menu.
                        if (this.score < 0) {
                            scoreList = this.scene.activeList;
                            choices = new String[2];
                            choices[0] = this.strings.getString(13);
                            lastSlot = 1;
                        } else {
                            scoreList = this.scene.activeList;
                            choices = new String[1];
                            lastSlot = 0;
                        }

                        choices[lastSlot] = this.strings.getString(14);
                        scoreList.setItems(choices, 100);
                        this.strings = null;
                    } else if (this.nextState == 12) {
                        // 12 and 14 enter states directly: 14 shows the name form and 3 shows the
                        // intro picture.
                        this.state = 14;
                    } else if (this.nextState == 14) {
                        this.state = 3;
                    }

                    this.scene.state = 2;
                } else if (this.nextState == 3 && this.scene.state == 3) {
                    this.state = 12;
                    if (this.soundOn) {
                        this.soundPlayer.play(0);
                    }
                } else if (this.nextState == 10 && this.scene.state == 2) {
                    this.state = 6;
                }
                break;
            case 5:
                // loadStage does one step per tick and returns true after the last, so the wait
                // screen is redrawn between steps.
                if (this.loadStage()) {
                    this.startRound();
                }
                break;
            case 6:
                if (this.mode == MODE_FLIGHT) {
                    // While the player still moves, flight, enemy targeting and scrolling run in
                    // that order. updateEnemyAI can switch the mode to MODE_HIT or MODE_SPECIAL
                    // within this tick.
                    if (this.player.state != STATUS_STOPPED) {
                        this.updateFlight();
                        this.updateEnemyAI();
                        this.updateEnemies();
                    } else {
                        this.mode = MODE_RESULT;
                        this.needsInit = true;
                    }

                    // The gauge cycles only after the player has passed the screen centre. For 1.5
                    // s it shows a new frame each tick, then it locks on a random frame, which
                    // tryHitEnemy compares with the next enemy hit.
                    if (this.player.x > this.centerX && this.aimPhase == 2) {
                        if (this.now - this.aimLockTime < 1500L) {
                            aimIndex = this.aimIndex < this.powerSprite.frameCount - 1 ? this.aimIndex + 1 : 0;
                        } else {
                            this.aimPhase = 1;
                            this.aimIndex = Math.abs(this.random.nextInt() % this.powerSprite.frameCount);
                            this.aimLockTime = this.now;
                        }
                    }
                } else if (this.mode == MODE_HIT) {
                    // In hit mode the hit reaction begins once the enemy is marked hit (state
                    // 3). After 600 ms the mode returns to flight.
                    if (this.enemySprites[this.hitIndex].state == 3) {
                        // beginEnemyHit moves the enemy to state 4, so this pair runs once per
                        // hit. advanceHit then ends the run for enemy 4, or applies the enemy's
                        // normal parameters.
                        this.beginEnemyHit();
                        this.advanceHit();
                    }

                    // updateFlight is not called in this mode, so the player holds still until
                    // these 600 ms have passed.
                    if (this.now - this.lastCollisionTime > 600L) {
                        this.mode = MODE_FLIGHT;
                    }
                } else if (this.mode == MODE_SPECIAL) {
                    // Sub-state 1 blinks the cursor every 70 ms and gives 1 s to press confirm.
                    // Sub-state 2 holds for 800 ms. Sub-state 3 plays the enemy's special effect.
                    // Sub-state 4 applies the enemy's second parameter set and returns to flight.
                    if (this.subState == 1) {
                        if (this.now - this.blinkTime > 70L) {
                            this.blinkTime = this.now;
                            this.cursorSprite.frame = (this.cursorSprite.frame + 1) % this.cursorSprite.frameCount;
                        }

                        if (this.now - this.aimLockTime < 1000L) {
                            // During the window, only enemies other than 3 get their hit
                            // animation; enemy 3 starts its own sequence in sub-state 2.
                            if (this.hitIndex != 3 && this.enemySprites[this.hitIndex].state == 3) {
                                this.beginEnemyHit();
                            }

                            // Confirm inside the window moves to sub-state 2 and freezes the
                            // cursor on its last frame.
                            if (this.inputCode == 2) {
                                this.subState = 2;
                                this.cursorSprite.frame = this.cursorSprite.frameCount - 1;
                                this.blinkTime = this.now;
                            }
                        } else {
                            // Missing the 1 s window falls back to an ordinary hit: MODE_HIT with
                            // the enemy's normal parameters.
                            if (this.hitIndex != 3) {
                                this.beginEnemyHit();
                            }

                            this.mode = MODE_HIT;
                            this.advanceHit();
                        }
                    } else if (this.subState == 2) {
                        if (this.now - this.blinkTime > 800L) {
                            this.blinkTime = this.now;
                            // Enemies 1 and 3 have an extra animation step, sub-state 3. The
                            // others go straight to sub-state 4 and apply their special
                            // parameters.
                            if (this.hitIndex == 1 || this.hitIndex == 3) {
                                this.subState = 3;
                                if (this.hitIndex == 3) {
                                    // Enemy 3 is placed just left of where the player is drawn,
                                    // and its 2.8 s swing timer starts.
                                    this.player.y = this.player.originY;
                                    this.enemySprites[this.hitIndex].x = 5 + this.homeX - this.enemySprites[this.hitIndex].width;
                                    this.enemySprites[this.hitIndex].frame = 2;
                                    this.enemySprites[this.hitIndex].state = 2;
                                    this.swingStartTime = this.now;
                                }
                            } else {
                                this.subState = 4;
                                // Enemy 4 carries the player: the player jumps to the enemy's y,
                                // and slideOffset makes the next arc start from there.
                                if (this.hitIndex == 4) {
                                    this.enemySprites[this.hitIndex].frame = 2;
                                    this.enemySprites[this.hitIndex].frameX = this.enemySprites[this.hitIndex].frame * this.enemySprites[this.hitIndex].width;
                                    this.slideOffset = this.enemySprites[this.hitIndex].y - this.launchY;
                                    this.player.y = this.enemySprites[this.hitIndex].y;
                                }
                            }
                        }
                    } else if (this.subState == 3) {
                        if (this.now - this.blinkTime > 70L) {
                            this.blinkTime = this.now;
                            if (this.hitIndex == 1) {
                                // Enemy 1 runs the bonus approach toward the player's drawn
                                // position, every 70 ms, until updateBonus reports it finished.
                                if (this.updateBonus(this.homeX, this.player.y)) {
                                    this.subState = 4;
                                }
                            } else if (this.hitIndex == 3) {
                                // Enemy 3 cycles frames 2 to last for 2.8 s, one frame per 70 ms
                                // tick, while the decorations keep scrolling.
                                if (this.now - this.swingStartTime < 2800L) {
                                    int nextStep = this.enemySprites[this.hitIndex].frame;
                                    nextStep = nextStep < this.enemySprites[this.hitIndex].frameCount - 1 ? nextStep + 1 : 2;
                                    this.enemySprites[this.hitIndex].frame = nextStep;
                                    this.enemySprites[this.hitIndex].frameX = this.enemySprites[this.hitIndex].frame * this.enemySprites[this.hitIndex].width;
                                } else {
                                    this.beginEnemyHit();
                                    this.subState = 4;
                                }

                                this.updateEnemies();
                            }
                        }

                        // Meanwhile the player steps its animation and moves 80 pixels every 50
                        // ms, which adds 2.5 m per step to the distance computed below.
                        if (this.hitIndex == 3 && this.subState == 3 && this.now - this.lastStepTime > 50L) {
                            this.lastStepTime = this.now;
                            this.player.frameX = (this.player.frameX + this.player.width) % this.playerImage.getWidth();
                            this.player.x += 80;
                        }
                    } else if (this.subState == 4) {
                        // The mode is still MODE_SPECIAL at this point, so applyEnemyParams reads
                        // the special change strings.
                        this.applyEnemyParams();
                        this.subState = 1;
                        this.mode = MODE_FLIGHT;
                    }
                } else if (this.mode == MODE_RESULT) {
                    if (this.needsInit) {
                        this.needsInit = false;
                        this.bestDistance = this.score;
                        this.aimPhase = 0;
                        // A new best is stored as a negative number. The sign marks a record that
                        // has not yet been confirmed. Menus add "*" to the score label while score
                        // < 0, and only an accepted upload in state 8 turns it positive. This
                        // save writes only the score and separator, so the stored name part is
                        // left empty.
                        if (this.flightMeters > Math.abs(this.score)) {
                            this.score = -this.flightMeters;
                            this.textBuffer.setLength(0);
                            this.textBuffer.append(this.score).append(this.fieldSeparator);
                            this.prefs.put("0", this.textBuffer.toString());
                            GameEngine.save("BlKmpg", this.prefs);
                        }
                    }

                    // The platform mover keeps drifting right after the run. Once it leaves the
                    // right edge it becomes idle.
                    if (this.enemies[this.platformIndex].state == 2) {
                        this.enemies[this.platformIndex].x += 10;
                        if (this.enemies[this.platformIndex].x > this.screenWidth) {
                            this.enemies[this.platformIndex].state = 1;
                        }
                    }

                    // Confirm on the result screen opens results menu 11.
                    if (this.inputCode == 2) {
                        this.state = 4;
                        this.nextState = 11;
                        this.scene.state = 4;
                    }
                } else if (this.mode == MODE_CLOUDS) {
                    // The top cloud moves down 2 pixels and the bottom cloud up 1 pixel per tick
                    // until both rest at the screen edges. Then the bonus sprite approaches.
                    boolean topDone = false;
                    boolean bottomDone = false;

                    if (this.topCloud.y < 0) {
                        this.topCloud.y += 2;
                    } else {
                        this.topCloud.y = 0;
                        topDone = true;
                    }

                    if (this.bottomCloud.y > this.screenHeight - this.bottomCloud.height) {
                        this.bottomCloud.y--;
                    } else {
                        bottomDone = true;
                    }

                    if (topDone && bottomDone) {
                        this.mode = MODE_BONUS;
                    }
                } else if (this.mode == MODE_BONUS && this.updateBonus(this.player.x, this.player.y)) {
                    this.mode = MODE_FLIGHT;
                }

                // Swing mode sweeps angleIndex one step per 50 ms from one end of the table to the
                // other and back. Confirm freezes it and switches to the power gauge.
                if (this.mode == MODE_SWING) {
                    if (this.now - this.lastStepTime > 50L) {
                        this.lastStepTime = this.now;
                        if (this.movingUp) {
                            if (this.angleIndex < this.angleTable.length - 1) {
                                ++this.angleIndex;
                            } else {
                                this.movingUp = false;
                            }
                        } else if (this.angleIndex > 0) {
                            --this.angleIndex;
                        } else {
                            this.movingUp = true;
                        }
                    }

                    if (this.inputCode == 2) {
                        // The power bar is 4 pixels wider than the power picture and travels over
                        // its height less 5.
                        this.gaugeWidth = this.aimImage.getWidth() + 4;
                        this.gaugeHeight = this.aimImage.getHeight() - 5;
                        this.lineX = this.player.x - 2;
                        this.movingUp = true;
                        this.mode = MODE_POWER;
                    }
                } else if (this.mode == MODE_POWER) {
                    // The power value climbs by 8 per 50 ms, turns, and falls by 8. Tracing it, 96
                    // becomes 104 and 4 becomes -4 for one step before the turn clamps them to 100
                    // and 0.
                    if (this.now - this.lastStepTime > 50L) {
                        this.lastStepTime = this.now;
                        if (this.movingUp) {
                            if (this.angle < 100) {
                                this.angle += 8;
                            } else {
                                this.angle = 100;
                                this.movingUp = false;
                            }
                        } else if (this.angle > 0) {
                            this.angle -= 8;
                        } else {
                            this.angle = 0;
                            this.movingUp = true;
                        }
                    }

                    if (this.inputCode == 2) {
                        // A confirm below 5 still launches with power 5. Example: confirming at 64
                        // stores -64.
                        if (this.angle < 5) {
                            this.angle = -5;
                        } else {
                            this.angle = -this.angle;
                        }

                        // Example: power -60 at angleIndex 5 (entries 75 and 103) gives velocityUp
                        // -4500 >> 7 = -36 and scrollSpeed -(-6180 >> 7) = 49, since the shift
                        // rounds negative values down.
                        this.velocityUp = this.angle * this.angleTable[this.angleIndex] >> 7;
                        this.scrollSpeed = -(this.angle * this.angleTable[this.angleTable.length - 1 - this.angleIndex] >> 7);
                        this.mode = MODE_CLOUDS;
                    }
                }

                // With sound on, the music starts once when flight begins and stops on the result
                // screen.
                if (this.soundOn) {
                    if (this.mode == MODE_FLIGHT) {
                        if (!this.soundStarted && this.soundPlayer != null) {
                            this.soundPlayer.play(0);
                            this.soundStarted = true;
                        }
                    } else if (this.mode == MODE_RESULT && this.soundPlayer != null) {
                        this.soundPlayer.stop();
                        this.soundStarted = false;
                    }
                }

                if (this.mode == MODE_FLIGHT || this.mode == MODE_SPECIAL) {
                    // Distance is pixels travelled divided by 32. Example: player.x - originX =
                    // 640 gives 20m. This overwrites the per-step increment made in updateFlight
                    // while the mode is flight or special.
                    this.flightMeters = this.player.x - this.player.originX >> 5;
                }

                // '#' in any play mode opens pause menu 9.
                if (this.inputCode == 7) {
                    this.state = 7;
                    this.nextState = 9;
                    this.scene.state = 4;
                }
                break;
            case 8:
                if (this.replyText.length() > 0) {
                    // The reply has to match acceptedText, and needsInit makes the confirm happen
                    // once per entry. It stores the absolute score together with playerName in the
                    // "score;name" format that loadSettings reads.
                    if (this.replyText.equals(this.acceptedText) && this.needsInit) {
                        this.needsInit = false;
                        int absScore = Math.abs(this.score);
                        this.bestDistance = absScore;
                        this.score = absScore;
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(this.score).append(this.fieldSeparator).append(this.playerName);
                        this.prefs.put("0", this.textBuffer.toString());
                        this.textBuffer.setLength(0);
                        GameEngine.save("BlKmpg", this.prefs);
                        this.subCounter = 5;
                    }

                    if (this.now - this.lastStepTime >= 2000L && this.inputCode == 2) {
                        this.replyText = "";
                        this.state = 4;
                        // After a reply and a 2 s guard, confirm returns to the menu the name form
                        // came from. Coming from results menu 11, it shows score menu 7 instead.
                        this.nextState = (byte) (this.lastState == 11 ? 7 : this.lastState);
                        this.scene.state = 4;
                    }
                } else {
                    // While waiting for the upload, the icon counter cycles 0..5 every 200 ms.
                    // After 5 s the "could not connect" text takes the place of a reply.
                    if (this.now - this.lastStepTime > 200L) {
                        this.lastStepTime = this.now;
                        this.subCounter = this.subCounter < 5 ? this.subCounter + 1 : 0;
                        if (this.now - this.uploadStartTime > 5000L) {
                            // The no-connection text is treated like a reply from here on, so the
                            // accept check fails and the prompt appears.
                            this.replyText = this.noConnectionText;
                        }
                    }

                    this.needsInit = true;
                }
                break;
            case 9:
                // Ends the application through the MIDlet API.
                this.midlet.notifyDestroyed();
                break;
            case 10:
            case 11:
            case 13:
            default:
                break;
            case 12:
                // Left turns sound off and right turns it on. The player is created on first use,
                // and the preview starts at once.
                if (this.inputCode == 5) {
                    if (this.soundOn) {
                        this.soundOn = false;
                        if (this.soundPlayer != null) {
                            this.soundPlayer.stop();
                        }
                    }
                } else if (this.inputCode == 6) {
                    if (!this.soundOn) {
                        this.soundOn = true;
                        if (this.soundPlayer == null) {
                            this.soundPlayer = new SoundPlayer(83886080);
                        }

                        this.soundPlayer.play(0);
                    }
                } else if (this.inputCode == 2) {
                    // The first confirm goes to the intro picture. Later confirms go back to
                    // the last menu, or to the main menu if there was none.
                    if (this.introPending) {
                        this.introPending = false;
                        this.state = 4;
                        this.nextState = 14;
                    } else {
                        this.nextState = (byte) (this.lastState < 0 ? 1 : this.lastState);
                        this.state = 4;
                    }

                    this.scene.state = 1;
                    if (this.soundPlayer != null) {
                        this.soundPlayer.stop();
                    }
                }
                break;
            case 14:
                this.showNameForm();
                break;
            case 15:
                // Resets the round on the first tick, then counts up to 5 so the wait screen shows
                // one more icon each tick, then starts the round.
                if (this.subCounter == 0) {
                    this.resetRound();
                } else if (this.subCounter >= 5) {
                    this.startRound();
                    break;
                }

                ++this.subCounter;
        }

        // The decoded key is consumed here, so a press that no state used is not seen again on the
        // next tick.
        this.inputCode = 1;
    }

    /**
     * Puts the player on the launcher in swing mode. The launcher height becomes the length of the
     * swing line, which starts 3 pixels inside the launcher's lower-left corner. Clearing
     * soundStarted makes the music start when flight begins.
     */
    private void startRound() {
        this.gaugeHeight = this.launcherImage.getHeight();
        this.lineX = this.player.x + 3;
        this.lineBaseY = this.launcherY + this.gaugeHeight - 3;
        this.state = 6;
        this.mode = MODE_SWING;
        this.subCounter = 0;
        if (this.soundOn) {
            this.soundStarted = false;
        }
    }

    /**
     * Scrolls the decorations by fractions of scrollSpeed: at 48, birds move 6, bushes 8, ground
     * movers 24, rocks 32 and the finished bonus 48 pixels per step. New decorations wake only
     * after the player's world x passes the screen width: at most one bird and one bush per
     * second, and one ground mover and one rock per 800 ms, and only when the randomly picked slot
     * is idle.
     */
    private void updateEnemies() {
        int idx;
        if (this.player.x > this.screenWidth) {
            if (this.now - this.birdSpawnTime > 1000L) {
                this.birdSpawnTime = this.now;
                idx = Math.abs(this.random.nextInt() % this.birds.length);
                if (this.birds[idx].state == 1) {
                    this.birds[idx].state = 2;
                }
            }
            if (now - this.bushSpawnTime > 1000L) {
                this.bushSpawnTime = this.now;
                idx = Math.abs(this.random.nextInt() % this.bushes.length);
                if (this.bushes[idx].state == 1) {
                    this.bushes[idx].state = 2;
                }
            }

            if (this.now - this.enemySpawnTime > 800L) {
                this.enemySpawnTime = this.now;
                this.random.setSeed(System.currentTimeMillis());
                idx = Math.abs(this.random.nextInt() % this.enemies.length);
                if (this.enemies[idx].state == 1) {
                    this.enemies[idx].state = 2;
                }
            }

            if (this.now - this.rockSpawnTime > 800L) {
                this.rockSpawnTime = this.now;
                idx = Math.abs(this.random.nextInt() % this.rocks.length);
                if (this.rocks[idx].state == 1) {
                    this.rocks[idx].state = 2;
                }
            }
        }

        // Any mover fully past the left edge goes back to idle, state 1, and is reset, ready to be
        // woken again.
        for (idx = this.birds.length; --idx >= 0; ) {
            if (this.birds[idx].state == 2) {
                this.birds[idx].x -= this.scrollSpeed >> 3;
                if (this.birds[idx].x < -this.birds[idx].width) {
                    this.birds[idx].state = 1;
                    this.birds[idx].resetPosition(true, true);
                }
            }
        }
        for (idx = this.bushes.length; --idx >= 0; ) {
            if (this.bushes[idx].state == 2) {
                this.bushes[idx].x -= this.scrollSpeed / 6;
                if (this.bushes[idx].x < -this.bushes[idx].width) {
                    this.bushes[idx].state = 1;
                    this.bushes[idx].resetPosition(true, true);
                }
            }
        }

        // Each strip's offset moves left by its own fraction of scrollSpeed. The near strip
        // returns to 0 after passing a full image width, and drawRepeatedImage tiles from the
        // offset rightward, so the row stays covered.
        this.farBgOffset = this.farBgOffset <= -this.nearBg.width ? this.farBgOffset - this.scrollSpeed / 5 % this.nearBg.width : this.farBgOffset - this.scrollSpeed / 5;
        this.nearBgOffset = this.nearBgOffset < -this.farBg.width ? 0 : this.nearBgOffset - (this.scrollSpeed >> 1);

        for (idx = this.enemies.length; --idx >= 0; ) {
            if (this.enemies[idx].state == 2) {
                this.enemies[idx].x -= this.scrollSpeed >> 1;
                // The platform mover also gains 10 pixels a step, so it moves right whenever
                // scrollSpeed / 2 is below 10. Example: scrollSpeed 10 gives -5 + 10 = +5. It is
                // recycled at either edge.
                if (idx == this.platformIndex) {
                    this.enemies[idx].x += 10;
                }

                if (this.enemies[idx].x < -this.enemies[idx].width || idx == this.platformIndex && this.enemies[idx].x > this.screenWidth) {
                    this.enemies[idx].state = 1;
                    this.enemies[idx].resetPosition(true, true);
                }
            }
        }

        for (idx = this.rocks.length; --idx >= 0; ) {
            if (this.rocks[idx].state == 2) {
                this.rocks[idx].x -= (this.scrollSpeed << 1) / 3;
                if (this.rocks[idx].x < -this.rocks[idx].width) {
                    this.rocks[idx].state = 1;
                    this.rocks[idx].resetPosition(true, true);
                }
            }
        }

        // The bonus scrolls away only once it has finished (state 4) and the player is past homeX,
        // moving at full scrollSpeed like the enemies.
        if (this.bonusSprite.state == 4 && this.player.x > this.homeX) {
            this.bonusSprite.x -= this.scrollSpeed;
            if (this.bonusSprite.x < -this.bonusSprite.width) {
                this.bonusSprite.state = 1;
                this.bonusSprite.frameX = 0;
                this.bonusSprite.resetPosition(true, true);
            }
        }
    }

    /**
     * Moves the six enemy sprites at full scrollSpeed, animates those in their hit state, tests
     * each for a collision and keeps one enemy being sent in. Sprites are visited from index 5
     * down. The first collision ends the loop, so one hit is handled per step, and lower-indexed
     * sprites skip their move for that step.
     */
    private void updateEnemyAI() {
        int idx;
        int pick;
        for (idx = 6; --idx >= 0; ) {
            if (this.enemySprites[idx].state != 1) {
                this.enemySprites[idx].x -= this.scrollSpeed;
                if (this.enemySprites[idx].x < this.boundaryX) {
                    this.enemySprites[idx].state = 1;
                    this.enemySprites[idx].resetPosition(true, true);
                } else {
                    if (this.enemySprites[idx].state == 4) {
                        boolean frameChanged = false;
                        switch (idx) {
                            case 0:
                            case 2:
                                if (this.enemySprites[idx].frame != 2) {
                                    this.enemySprites[idx].frame = 2;
                                    frameChanged = true;
                                }
                                break;
                            case 5:
                                // Enemy 5 loops frames 1 to last every 70 ms, using the same
                                // blinkTime as the MODE_SPECIAL cursor blink.
                                if (this.now - this.blinkTime > 70L) {
                                    this.blinkTime = this.now;
                                    if (this.enemySprites[idx].frame < this.enemySprites[idx].frameCount - 1) {
                                        ++this.enemySprites[idx].frame;
                                    } else {
                                        this.enemySprites[idx].frame = 1;
                                    }

                                    frameChanged = true;
                                }
                                break;
                            default:
                                break;
                        }

                        if (frameChanged) {
                            this.enemySprites[idx].frameX = this.enemySprites[idx].frame * this.enemySprites[idx].width;
                        }
                    }

                    if (this.tryHitEnemy(idx)) {
                        break;
                    }
                }
            }
        }

        if (this.player.x > this.centerX) {
            boolean needsTarget = false;
            // A new target is needed when none exists yet, when the current one has moved left of
            // rightLimit, or when it has gone idle.
            if (this.targetIndex == -1 || this.enemySprites[this.targetIndex].x < this.rightLimit || this.enemySprites[this.targetIndex].state == 1) {
                needsTarget = true;
            }

            if (needsTarget) {
                pick = Math.abs(this.random.nextInt() % this.enemySprites.length);
                if (this.targetIndex == -1) {
                    if (pick > 3) {
                        this.random.setSeed(System.currentTimeMillis());
                        Math.abs(this.random.nextInt() % 3);
                    }

                    // The first pick of a run is always enemy 1.
                    pick = 1;
                }

                // A busy pick is replaced by reseeded random picks until an idle sprite turns up.
                if (this.enemySprites[pick].state != 1) {
                    this.random.setSeed(System.currentTimeMillis());

                    while (true) {
                        pick = Math.abs(this.random.nextInt() % this.enemySprites.length);
                        if (this.enemySprites[pick].state == 1) {
                            break;
                        }
                    }
                }

                this.targetIndex = pick;
                // State 2 makes the sprite scroll in and take part in collision tests.
                this.enemySprites[this.targetIndex].state = 2;
            }
        }

    }

    /**
     * Advances the arc once per 50 ms. y is launchY + slideOffset + rise*t + 2*t*t, where rise is
     * the angleTable entry for angleIndex times velocityUp, over 128. Example: velocityUp -36 at
     * index 5 (entry 75) gives rise -22, so after 5 steps the player is 60 pixels above the start,
     * and at step 11 it is back.
     */
    private void updateFlight() {
        if (this.now - this.lastStepTime > 50L) {
            this.lastStepTime = this.now;
            int rise = angleTable[this.angleIndex] * this.velocityUp >> 7;
            int offset = rise * this.flightTicks;
            offset += 2 * (this.flightTicks * this.flightTicks);
            this.player.y = this.launchY + this.slideOffset + offset;
            this.player.x += this.scrollSpeed;
            this.player.frameX = (this.player.frameX + this.player.width) % this.playerImage.getWidth();
            ++this.flightTicks;
            ++this.flightMeters;
            // Above cloudTopY, bonusMeters gains one on each step that does not descend and loses
            // one on each descending step. Below it, both counters reset.
            if (this.player.y < this.cloudTopY) {
                this.bonusMeters = this.player.y > this.lastPlayerY ? this.bonusMeters - 1 : this.bonusMeters + 1;
                this.lastPlayerY = this.player.y;
            } else {
                this.bonusMeters = 0;
                this.lastPlayerY = 0;
            }

            if (angle < 0) {
                // bounce on the ground, losing some power each time
                if (player.y >= groundY && this.flightTicks > 0) {
                    // Each bounce restarts the arc and moves the power 8 closer to 0. This test
                    // sees y before the clamp below. Example: -20 bounces at -12 and -4, then
                    // reaches +4, which is clamped to 0, and launchX is recorded.
                    this.flightTicks = 1;
                    this.angle += 8;
                    this.velocityUp = this.angle * this.angleTable[this.angleIndex] >> 7;
                    if (this.angle >= 0) {
                        this.launchX = this.player.x;
                        this.angle = 0;
                    }
                }
            } else if (this.player.x - this.launchX > this.scrollSpeed << 1) {
                this.player.state = STATUS_STOPPED;
            }

            // The player never sinks below launchY. Landing there also drops any lift that
            // slideOffset carried.
            if (this.player.y > this.launchY) {
                this.player.y = this.launchY;
                this.slideOffset = 0;
            }

        }
    }

    public final void render(Graphics g) {
        // The clip is reset first, because drawImageClip leaves a small clip behind.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(16777215);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setFont(gameFont);
        switch (this.state) {
            case 0:
            default:
                break;
            case 1:
                g.setColor(9022561);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                if (this.splashImage != null) {
                    g.drawImage(this.splashImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
                }
                break;
            case 2:
                this.drawTitle(g);
                break;
            case 3:
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                if (this.introImage != null) {
                    g.drawImage(this.introImage, this.screenWidth >> 1, 0, 17);
                    this.drawDelayedText(g, this.centerX, this.screenHeight - (fontHeight << 1), this.pressKeyText, 0, 16777215, true);
                }
                break;
            case 4:
            case 7:
            case 12:
                // The scene draws and then updates itself each frame. The options screen adds its
                // two buttons on top.
                this.scene.render(g);
                this.scene.update();
                if (this.state == 12) {
                    this.drawOptions(g);
                }
                break;
            case 5:
            case 8:
            case 15:
                this.drawWaitScreen(g);
                break;
            case 6:
                this.drawScene(g);
                boolean drawPlayer = true;
                // The player is hidden while enemy 4 is in its hit state, and only during special
                // mode or after the run has ended.
                if ((this.player.state == STATUS_STOPPED || this.mode == MODE_SPECIAL) && this.enemySprites[4].state == 4) {
                    drawPlayer = false;
                }

                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                int playerX = 0;
                if (drawPlayer) {
                    // Once x passes homeX, the player stays drawn at homeX, and the trail is drawn
                    // under that same spot.
                    playerX = this.player.x < this.homeX ? this.player.x : this.homeX;
                    g.drawImage(this.trailImage, playerX, this.groundY - 2, 20);
                }

                int idx;
                for (idx = 6; --idx >= 0; ) {
                    if (this.enemySprites[idx].state != 1) {
                        // Anchor 17 is TOP|HCENTER, so the shadow is centred under the enemy just
                        // above groundY.
                        g.drawImage(this.shadowImage, this.enemySprites[idx].x + (this.enemySprites[idx].width >> 1), this.groundY - 6, 17);
                        drawImageClip(g, this.enemyImages[idx], this.enemySprites[idx].x, this.enemySprites[idx].y, this.enemySprites[idx].frameX, this.enemySprites[idx].frameY, this.enemySprites[idx].width, this.enemySprites[idx].height);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        // The impact splash shows for 600 ms after a collision, except on enemy 4.
                        // It also shows throughout special mode unless the hit enemy is 3.
                        if ((this.enemySprites[idx].state == 3 || this.enemySprites[idx].state == 4) && this.now - this.lastCollisionTime < 600L && idx != 4 || this.mode == MODE_SPECIAL && this.hitIndex != 3) {
                            g.drawImage(this.splashImage, this.enemySprites[idx].x + this.enemySprites[idx].splashOffsetX, this.enemySprites[idx].y + this.enemySprites[idx].splashOffsetY, 20);
                        }
                    }
                }

                if (this.mode == MODE_BONUS || this.mode == MODE_SPECIAL) {
                    drawImageClip(g, this.bonusImage, this.bonusSprite.x, this.bonusSprite.y, this.bonusSprite.frameX, this.bonusSprite.frameY, this.bonusSprite.width, this.bonusSprite.height);
                    if (this.bonusSprite.state == 3) {
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        g.drawImage(this.splashImage, this.bonusSprite.x + this.bonusOffsetX, this.bonusSprite.y + this.bonusOffsetY, 20);
                    }
                }

                // A player above cloudTopY is not drawn. While it is up there, bonusMeters and the
                // dust image appear at the top instead.
                if (drawPlayer && this.player.y > this.cloudTopY) {
                    drawImageClip(g, this.playerImage, playerX, this.player.y, this.player.frameX, this.player.frameY, this.player.width, this.player.height);
                }

                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                if (this.mode == MODE_SWING) {
                    g.drawImage(this.launcherImage, this.player.x, this.launcherY, 20);
                    g.setColor(16711680);
                    // The line's end is the table's horizontal and vertical shares of gaugeHeight.
                    // Example: gaugeHeight 40 at index 13 gives dx 4 and dy 39, almost straight
                    // up, and index 0 gives dx 39 and dy 4, almost flat. Three offset lines make
                    // it thicker.
                    int dx = angleTable[this.angleTable.length - 1 - this.angleIndex];
                    dx *= this.gaugeHeight;
                    dx >>= 7;
                    this.lineEndX = this.lineX + dx - 3;
                    int dy = angleTable[this.angleIndex];
                    dy *= this.gaugeHeight;
                    dy >>= 7;
                    this.lineEndY = this.lineBaseY - dy + 3;
                    g.drawLine(this.lineX, this.lineBaseY, this.lineEndX, this.lineEndY);
                    g.drawLine(this.lineX + 1, this.lineBaseY, this.lineEndX, this.lineEndY);
                    g.drawLine(this.lineX, this.lineBaseY - 1, this.lineEndX, this.lineEndY);
                } else if (this.mode == MODE_POWER) {
                    g.drawImage(this.aimImage, this.player.x, this.aimY, 20);
                    g.setColor(16711680);
                    // The bar rises as the power grows. Example: gaugeHeight 40 and angle 50 put
                    // it 20 pixels below aimY, angle 100 puts it at aimY, and angle 0 puts it at
                    // the bottom.
                    int fill = (100 - this.angle) * this.gaugeHeight;
                    fill /= 100;
                    this.lineBaseY = this.aimY + fill;
                    g.fillRect(lineX, lineBaseY, this.gaugeWidth, 5);
                } else {
                    // The sky and ground pictures are tiled across the width at the clouds'
                    // current y. Outside the cloud slide they rest at the screen edges.
                    int cloudX = this.topCloud.x;
                    int cloudWidth = this.topCloud.width;

                    do {
                        g.drawImage(this.skyImage, cloudX, this.topCloud.y, 20);
                        g.drawImage(this.groundImage, cloudX, this.bottomCloud.y, 20);
                    } while ((cloudX += cloudWidth) < this.screenWidth);

                    if (this.mode != MODE_CLOUDS) {
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(this.flightMeters).append("m");
                        // Distance in metres at the top left, drawn left-aligned with an outline.
                        drawOutlinedText(g, this.textBuffer.toString(), 5, 5, 4802889, 16777215, false);
                        if (this.bonusMeters > 0) {
                            g.drawImage(this.dustImage, this.player.x < this.centerX ? this.player.x : this.centerX, this.topCloud.height, 17);
                            this.textBuffer.setLength(0);
                            this.textBuffer.append(this.bonusMeters).append("m");
                            drawOutlinedText(g, this.textBuffer.toString(), this.player.x > this.centerX ? this.centerX : this.player.x, this.topCloud.height + this.dustImage.getHeight(), 4802889, 16777215, true);
                        }

                        // For 130 ms after the gauge locks, rectangles flash around it: one layer
                        // from 60 ms and a wider one from 85 ms, with the inner rectangle filled
                        // over them.
                        if (this.aimPhase == 1 && this.now - this.aimLockTime <= 130L) {
                            if (this.now - this.aimLockTime > 60L) {
                                g.setColor(14935011);
                                g.fillRect(this.powerSprite.x - 4, this.powerSprite.y - 4, this.powerSprite.width + 8, this.powerSprite.height + 8);
                                if (this.now - this.aimLockTime > 85L) {
                                    g.setColor(13355979);
                                    g.fillRect(this.powerSprite.x - 5, this.powerSprite.y - 5, this.powerSprite.width + 10, this.powerSprite.height + 10);
                                }
                            }

                            g.setColor(16777215);
                            g.fillRect(this.powerSprite.x - 3, this.powerSprite.y - 3, this.powerSprite.width + 6, this.powerSprite.height + 6);
                        } else {
                            g.setColor(0);
                            g.fillRect(this.powerSprite.x - 2, this.powerSprite.y - 2, this.powerSprite.width + 4, this.powerSprite.height + 4);
                        }

                        // Anchor 40 is BOTTOM|RIGHT, so the banner sits 2 pixels from the
                        // lower-right corner.
                        g.drawImage(bannerImage, this.screenWidth - 2, this.screenHeight - 2, 40);
                        if (this.aimPhase != 0) {
                            drawImageClip(g, this.powerGaugeImage, this.powerSprite.x, this.powerSprite.y, this.aimIndex * this.powerSprite.width, this.powerSprite.frameY, this.powerSprite.width, this.powerSprite.height);
                        }

                    }

                    // During the confirm window, banded strips surround the blinking cursor. After
                    // confirm, other bands are drawn and the cursor jitters, because nextInt() % 3
                    // gives -2 to 2 on each axis.
                    if (this.mode == MODE_SPECIAL && (this.subState == 1 || this.subState == 2)) {
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        int shakeX = 0;
                        int shakeY = 0;
                        if (this.subState == 1) {
                            g.setColor(4802889);
                            g.fillRect(0, this.cursorSprite.y - 15, this.screenWidth, this.cursorSprite.height + 30);
                            g.setColor(12369084);
                            g.fillRect(0, this.cursorSprite.y - 10, this.screenWidth, this.cursorSprite.height + 20);
                            g.setColor(14737632);
                            g.fillRect(0, this.cursorSprite.y - 7, this.screenWidth, this.cursorSprite.height + 14);
                            g.setColor(16777215);
                            g.fillRect(0, this.cursorSprite.y - 5, this.screenWidth, this.cursorSprite.height + 10);
                        } else {
                            g.setColor(16768814);
                            g.fillRect(0, this.cursorSprite.y - 15, this.screenWidth, this.cursorSprite.height + 30);
                            g.setColor(16776960);
                            g.fillRect(0, this.cursorSprite.y - 8, this.screenWidth, this.cursorSprite.height + 16);
                            g.setColor(16776893);
                            g.fillRect(0, this.cursorSprite.y - 3, this.screenWidth, this.cursorSprite.height + 6);
                            g.setColor(16777215);
                            g.fillRect(0, this.cursorSprite.y + 6, this.screenWidth, this.cursorSprite.height - 12);
                            shakeX = this.random.nextInt() % 3;
                            shakeY = this.random.nextInt() % 3;
                        }

                        drawImageClip(g, this.cursorImage, this.cursorSprite.x + shakeX, this.cursorSprite.y + shakeY, this.cursorSprite.frame * this.cursorSprite.width, this.cursorSprite.frameY, this.cursorSprite.width, this.cursorSprite.height);
                    }

                    if (this.mode == MODE_RESULT) {
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        // The prompt blinks through drawDelayedText until confirm opens results
                        // menu 11.
                        this.drawDelayedText(g, this.centerX, this.centerY, this.pressKeyText, 4802889, 16777215, true);
                    }

                    break;
                }
        }

    }

    /**
     * Draws one frame of a sprite strip. The clip is set to the frame's screen rectangle, and the
     * whole image is drawn shifted by the frame offset, so only that frame shows. Example: frame 2
     * of 16-pixel frames has x2 = 32, so the image starts 32 pixels left of x1. The clip is left
     * set, so callers reset it.
     */
    private static void drawImageClip(Graphics g, Image img, int x1, int y1, int x2, int y2, int width, int height) {
        g.setClip(x1, y1, width, height);
        g.drawImage(img, x1 - x2, y1 - y2, 20);
    }

    /**
     * Fills 2-pixel rows behind the title with RAINBOW_COLORS, starting at colorIndex, so the
     * bands shift by one colour each tick. splashHeight rows of 2 pixels span the title image
     * height. Anchor 3 centres the image both ways.
     */
    private void drawTitle(Graphics g) {
        int width = super.canvas.getWidth();
        int height = super.canvas.getHeight();
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        if (this.titleImage != null) {
            int color = this.colorIndex;

            for (int row = 0; row < this.splashHeight; ++row) {
                g.setColor(RAINBOW_COLORS[color]);
                int rowY = this.titleY + row * 2;
                g.fillRect(this.titleX, rowY, this.titleImage.getWidth(), 2);
                color = (color + 1) % RAINBOW_COLORS.length == 0 ? 0 : color + 1;
            }

            g.drawImage(this.titleImage, width >> 1, height >> 1, 3);
            g.setColor(16777215);
            g.drawString(this.loadingText, width >> 1, (height >> 1) + 10, 17);
        }

    }

    /**
     * Blinks text by counting calls in splashHeight: it is drawn while the count is 1 to 9, hidden
     * from 10 to 20, and at 21 the count goes back to 0, giving a 21-frame cycle with 9 frames
     * visible.
     */
    private void drawDelayedText(Graphics g, int x, int y, String s, int v1, int v2, boolean b) {
        ++this.splashHeight;
        if (this.splashHeight < 10) {
            drawOutlinedText(g, s, x, y, v1, v2, b);
        } else if (this.splashHeight > 20) {
            this.splashHeight = 0;
        }
    }

    /**
     * Loads the play assets in five steps, one per call, with subCounter as the step. The sixth
     * call drops the temporary tables and returns true. Sprites that keep game state, such as the
     * decorations, player, bonus and enemy specs, are created only while still null.
     */
    private boolean loadStage() {
        switch (this.subCounter) {
            case 0:
                try {
                    this.resourceEntries = ResourcePack.loadAll(1);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                this.enemyImages = new Image[6];
                if (this.enemySprites == null) {
                    this.enemySprites = new Item[6];
                }

                // entryIndex turns the id into a position in the pack just loaded.
                this.imageBytes = this.resourceEntries[entryIndex(16777216)].body;
                this.farBgImage = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                this.imageBytes = null;

                this.imageBytes = this.resourceEntries[entryIndex(16777217)].body;
                this.nearBgImage = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                this.imageBytes = null;

                int farHeight = this.farBgImage.getHeight();
                this.farBg = new Mover();
                this.farBg.setPlacement(0, this.screenHeight - farHeight, 0, 0, this.farBgImage.getWidth(), farHeight);

                int nearHeight = this.nearBgImage.getHeight();
                this.nearBg = new Mover();
                // The far strip rests on the bottom of the screen, and the near strip sits
                // directly on top of it.
                this.nearBg.setPlacement(0, this.farBg.y - nearHeight, 0, 0, this.nearBgImage.getWidth(), nearHeight);
                ++this.subCounter;
                break;
            case 1:
                // Sprite k is pack entry k + 2, because the first two entries are the background
                // strips.
                this.sprites = new Image[this.resourceEntries.length - 2];

                for (int spriteIdx = this.sprites.length; --spriteIdx >= 0; ) {
                    this.imageBytes = this.resourceEntries[spriteIdx + 2].body;
                    this.sprites[spriteIdx] = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                    this.imageBytes = null;
                }

                if (this.birds == null) {
                    this.birds = new Mover[4];
                    // Birds rest on the middle line of the near strip, and bushes on top of the
                    // far strip.
                    int birdBaseY = this.nearBg.y + (this.nearBgImage.getHeight() >> 1);
                    int birdIdx = this.birds.length;

                    while (--birdIdx >= 0) {
                        // Birds use sprite 5 or 6, bushes use 3 or 4, rocks use 7, and enemies use
                        // sprites 0-2 or 8. frameCount stores the sprite index that drawScene uses.
                        int birdSprite = birdIdx < 2 ? 5 : 6;
                        this.birds[birdIdx] = new Mover();
                        this.birds[birdIdx].frameCount = birdSprite;
                        this.birds[birdIdx].state = 1;
                        this.birds[birdIdx].setPlacement(this.screenWidth, birdBaseY - this.sprites[birdSprite].getHeight(), 0, 0, this.sprites[birdSprite].getWidth(), this.sprites[birdSprite].getHeight());
                    }

                    this.bushes = new Mover[4];

                    for (int bushIdx = this.bushes.length; --bushIdx >= 0; ) {
                        int bushSprite = bushIdx < 2 ? 3 : 4;
                        this.bushes[bushIdx] = new Mover();
                        this.bushes[bushIdx].frameCount = bushSprite;
                        this.bushes[bushIdx].state = 1;
                        this.bushes[bushIdx].setPlacement(this.screenWidth, this.farBg.y - this.sprites[bushSprite].getHeight(), 0, 0, this.sprites[bushSprite].getWidth(), this.sprites[bushSprite].getHeight());
                    }

                    int enemyBaseY = this.farBg.y;
                    this.enemies = new Mover[6];

                    int enemyIdx;
                    for (enemyIdx = this.enemies.length; --enemyIdx >= 0; ) {
                        int enemySprite = enemyIdx < 3 ? enemyIdx : 8;
                        this.enemies[enemyIdx] = new Mover();
                        this.enemies[enemyIdx].frameCount = enemySprite;
                        this.enemies[enemyIdx].state = 1;
                        this.enemies[enemyIdx].setPlacement(this.screenWidth, enemyBaseY, 0, 0, this.sprites[enemySprite].getWidth(), this.sprites[enemySprite].getHeight());
                    }

                    // Each ground mover's origin is lifted by its own height and then lowered by a
                    // per-index amount: 5, 12 and 18 for the first three and 20 for the rest.
                    // resetPosition(false, true) is then called on all six.
                    this.enemies[0].originY += 5 - this.enemies[0].height;
                    this.enemies[1].originY += 12 - this.enemies[1].height;
                    this.platformIndex = 2;
                    this.enemies[2].originY += 18 - this.enemies[2].height;

                    for (enemyIdx = 0; enemyIdx < this.enemies.length; ++enemyIdx) {
                        if (enemyIdx > 2) {
                            this.enemies[enemyIdx].originY += 20 - this.enemies[enemyIdx].height;
                        }

                        this.enemies[enemyIdx].resetPosition(false, true);
                    }

                    this.rocks = new Mover[3];
                    int rockHeight = this.sprites[7].getHeight();
                    // Rocks end 35 pixels below the top of the far strip.
                    int rockBaseY = this.farBg.y + 35;

                    for (int rockIdx = this.rocks.length; --rockIdx >= 0; ) {
                        this.rocks[rockIdx] = new Mover();
                        this.rocks[rockIdx].frameCount = 7;
                        this.rocks[rockIdx].state = 1;
                        this.rocks[rockIdx].setPlacement(this.screenWidth, rockBaseY - rockHeight, 0, 0, this.sprites[7].getWidth(), rockHeight);
                    }
                }

                this.resourceEntries = null;
                this.imageBytes = null;
                ++this.subCounter;
                break;
            case 2:
                try {
                    this.resourceEntries = ResourcePack.loadAll(2);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (this.playerImage == null) {
                    this.imageBytes = this.resourceEntries[entryIndex(33554435)].body;
                    this.playerImage = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                    this.imageBytes = null;
                    int playerHeight = this.playerImage.getHeight();
                    this.launchY = this.groundY - playerHeight;
                    this.player = new Mover();
                    // The player strip has four equal frames, and the player starts at half of
                    // centerX.
                    this.player.setPlacement(this.centerX >> 1, this.launchY, 0, 0, this.playerImage.getWidth() >> 2, playerHeight);
                    this.player.frameCount = 4;
                    // homeX centres the player's frame on the screen.
                    this.homeX = this.centerX - (this.player.width >> 1);
                    this.imageBytes = null;

                    this.cursorSprite = new Mover();
                    this.cursorSprite.frameCount = 2;
                    int cursorWidth = this.cursorImage.getWidth() >> 1;
                    int cursorHeight = this.cursorImage.getHeight();
                    this.cursorSprite.setPlacement(this.centerX - (cursorWidth >> 1), this.centerY - (cursorHeight >> 1), 0, 0, cursorWidth, cursorHeight);
                    this.imageBytes = this.resourceEntries[entryIndex(33554442)].body;
                    this.trailImage = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                    this.imageBytes = null;
                    this.imageBytes = this.resourceEntries[entryIndex(33554443)].body;
                    this.shadowImage = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                    this.imageBytes = null;
                }

                this.angleIndex = this.angleTable.length - 1;
                this.movingUp = true;
                this.imageBytes = this.resourceEntries[entryIndex(33554437)].body;
                // This replaces the startup splash picture with the image drawn on collisions.
                this.splashImage = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                this.imageBytes = null;
                if (this.powerGaugeImage == null) {
                    this.imageBytes = this.resourceEntries[entryIndex(33554433)].body;
                    this.powerGaugeImage = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                    this.imageBytes = null;
                }

                this.powerSprite = new Mover();
                this.powerSprite.frameCount = 5;
                int gaugeFrameWidth = this.powerGaugeImage.getWidth() / this.powerSprite.frameCount;
                int gaugeFrameHeight = this.powerGaugeImage.getHeight();
                // Five frames across the image. The gauge sits 4 pixels from the right edge, and
                // because shift binds after subtraction it is centred in the top cloud's height.
                this.powerSprite.setPlacement(this.screenWidth - gaugeFrameWidth - 4, this.topCloud.height - gaugeFrameHeight >> 1, 0, 0, gaugeFrameWidth, gaugeFrameHeight);
                this.strings = new TextTable();

                try {
                    this.strings.loadTable(50331650);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                this.imageBytes = this.resourceEntries[entryIndex(33554438)].body;
                this.bonusImage = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                this.imageBytes = null;
                if (this.bonusSprite == null) {
                    this.bonusSprite = new Mover();
                    // Bonus spec "frames;offsetX;offsetY;". Example: "2;6;-4;" gives 2 frames and
                    // splash offsets 6 and -4. It must end with a separator, or the last indexOf
                    // returns -1.
                    String bonusSpec = this.strings.getString(0);
                    int sepIdx = bonusSpec.indexOf(this.fieldSeparator);
                    this.bonusSprite.frameCount = Integer.parseInt(bonusSpec.substring(0, sepIdx));
                    bonusSpec = bonusSpec.substring(sepIdx + 1, bonusSpec.length());
                    sepIdx = bonusSpec.indexOf(this.fieldSeparator);
                    this.bonusOffsetX = Integer.parseInt(bonusSpec.substring(0, sepIdx));
                    bonusSpec = bonusSpec.substring(sepIdx + 1, bonusSpec.length());
                    sepIdx = bonusSpec.indexOf(this.fieldSeparator);
                    this.bonusOffsetY = Integer.parseInt(bonusSpec.substring(0, sepIdx));
                    // The bonus is half its image wide, two frames, and starts just off the left
                    // edge standing on groundY.
                    int bonusWidth = this.bonusImage.getWidth() >> 1;
                    int bonusHeight = this.bonusImage.getHeight();
                    this.bonusSprite.setPlacement(-bonusWidth, this.groundY - bonusHeight, 0, 0, bonusWidth, bonusHeight);
                }

                ++this.subCounter;
                break;
            case 3:
                this.imageBytes = this.resourceEntries[entryIndex(33554434)].body;
                this.enemyImages[0] = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                this.imageBytes = null;
                if (this.enemySprites[0] == null) {
                    // Enemy images 0 to 5 take their specs from strings 1 to 6 of the table loaded
                    // in step 2.
                    this.loadEnemy(0, this.strings.getString(1));
                }

                this.imageBytes = this.resourceEntries[entryIndex(33554439)].body;
                this.enemyImages[1] = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                this.imageBytes = null;
                if (this.enemySprites[1] == null) {
                    this.loadEnemy(1, this.strings.getString(2));
                }

                this.imageBytes = this.resourceEntries[entryIndex(33554441)].body;
                this.enemyImages[2] = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                this.imageBytes = null;
                if (this.enemySprites[2] == null) {
                    this.loadEnemy(2, this.strings.getString(3));
                }

                this.imageBytes = this.resourceEntries[entryIndex(33554440)].body;
                this.enemyImages[3] = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                this.imageBytes = null;
                if (this.enemySprites[3] == null) {
                    this.loadEnemy(3, this.strings.getString(4));
                }

                this.imageBytes = this.resourceEntries[entryIndex(33554444)].body;
                this.enemyImages[4] = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                this.imageBytes = null;
                if (this.enemySprites[4] == null) {
                    this.loadEnemy(4, this.strings.getString(5));
                }

                this.imageBytes = this.resourceEntries[entryIndex(33554432)].body;
                this.enemyImages[5] = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
                this.imageBytes = null;
                if (this.enemySprites[5] == null) {
                    this.loadEnemy(5, this.strings.getString(6));
                }

                ++this.subCounter;
                break;
            case 4:
                // Leaves the round ready to play; the next call ends loading.
                this.resetRound();
                this.bonusSprite.resetPosition(true, true);
                this.bonusSprite.state = 2;

                for (int idx = this.enemySprites.length; --idx >= 0; ) {
                    this.enemySprites[idx].resetPosition(true, true);
                    this.enemySprites[idx].state = 1;
                }

                ++this.subCounter;
                break;
            default:
                // Drops the temporary tables and bytes. Only the images and sprites stay.
                this.strings = null;
                this.resourceEntries = null;
                this.imageBytes = null;
                return true;
        }

        return false;
    }

    /**
     * Resets the run for a new attempt, then places one bird, one bush, ground mover 0 at the
     * centre and two rocks, so some decorations are on screen at the start.
     */
    private void resetRound() {
        this.resetFlightState();
        this.player.resetPosition(true, true);
        this.player.state = STATUS_ACTIVE;
        this.bonusSprite.resetPosition(true, true);
        this.bonusSprite.state = 2;

        int idx;
        for (idx = this.enemySprites.length; --idx >= 0; ) {
            this.enemySprites[idx].resetPosition(true, true);
            this.enemySprites[idx].state = 1;
        }

        for (idx = this.birds.length; --idx >= 0; ) {
            this.birds[idx].resetPosition(true, true);
        }

        for (idx = this.bushes.length; --idx >= 0; ) {
            this.bushes[idx].resetPosition(true, true);
        }

        for (idx = this.enemies.length; --idx >= 0; ) {
            this.enemies[idx].resetPosition(true, true);
        }

        for (idx = this.rocks.length; --idx >= 0; ) {
            this.rocks[idx].resetPosition(true, true);
        }

        this.birds[0].state = 2;
        this.birds[0].x = 10;
        this.bushes[0].state = 2;
        this.bushes[0].x = this.screenWidth - 20;
        this.enemies[0].state = 2;
        this.enemies[0].x = this.centerX;
        this.rocks[0].state = 2;
        this.rocks[0].x = 25;
        this.rocks[1].state = 2;
        this.rocks[1].x = this.screenWidth - 30;
    }

    /**
     * Moves the bonus toward (targetX, targetY) and returns true once its contact is over. Each
     * approach step covers half the remaining gap. Example: with targetX 100 the right edge goes
     * 0, 50, 75, 87, 93, 96, stopping within 5 pixels. Contact comes 300 ms after the last step,
     * and the finish 600 ms after it.
     */
    private boolean updateBonus(int targetX, int targetY) {
        if (this.bonusSprite.state == 1) {
            this.bonusSprite.state = 2;
        } else if (this.bonusSprite.state == 3) {
            if (this.now - this.lastCollisionTime > 600L) {
                this.bonusSprite.state = 4;
                return true;
            }
        } else {
            int reachX = this.bonusSprite.x + this.bonusSprite.width - 5;
            int reachY = this.bonusSprite.y + this.bonusSprite.height - this.player.height;
            // Close enough: the contact frame shows, and the flight is run at once on an arc
            // lifted by the player's height.
            if (reachX >= targetX - 5) {
                if (this.now - this.lastCollisionTime > 300) {
                    this.bonusSprite.state = 3;
                    this.bonusSprite.frameX = this.bonusSprite.width;
                    this.slideOffset = -this.player.height;
                    this.updateFlight();
                }
            } else {
                this.bonusSprite.x += targetX - reachX >> 1;
                // Each approach step restarts the timer, so the 300 ms counts from the moment the
                // sprite stops moving.
                this.lastCollisionTime = this.now;
                if (reachY > targetY) {
                    this.bonusSprite.y -= reachY - targetY >> 1;
                }
            }
        }

        return false;
    }

    /**
     * The enemy string has a frame count followed by seven ';'-separated fields. In order these go
     * to splashOffsetX, splashOffsetY, hitX, powerChange, angleChange, specialPowerChange and
     * specialAngleChange. The loop breaks after the last, so it also needs a trailing separator.
     */
    private void loadEnemy(int enemyIndex, String str) {
        this.enemySprites[enemyIndex] = new Item();
        int sep = str.indexOf(this.fieldSeparator);
        // Example: "3;10;-5;20;a10;x;30;2;" gives 3 frames, splash offsets 10 and -5, hitX 20,
        // power change "a10", angle change "x", special power "30" and special angle "2".
        int frames = Integer.parseInt(str.substring(0, sep));
        this.enemySprites[enemyIndex].frameCount = frames;
        str = str.substring(sep + 1, str.length());
        sep = str.indexOf(this.fieldSeparator);

        for (int field = 0; field < 7; ++field) {
            if (field == 0) {
                this.enemySprites[enemyIndex].splashOffsetX = Integer.parseInt(str.substring(0, sep));
            } else if (field == 1) {
                this.enemySprites[enemyIndex].splashOffsetY = Integer.parseInt(str.substring(0, sep));
            } else if (field == 2) {
                this.enemySprites[enemyIndex].hitX = Integer.parseInt(str.substring(0, sep));
            } else if (field == 3) {
                this.enemySprites[enemyIndex].powerChange = str.substring(0, sep);
            } else if (field == 4) {
                this.enemySprites[enemyIndex].angleChange = str.substring(0, sep);
            } else if (field == 5) {
                this.enemySprites[enemyIndex].specialPowerChange = str.substring(0, sep);
            } else {
                this.enemySprites[enemyIndex].specialAngleChange = str.substring(0, sep);
                break;
            }

            str = str.substring(sep + 1, str.length());
            sep = str.indexOf(this.fieldSeparator);
        }

        // Frames are equal slices of the strip, and the enemy starts just off the right edge
        // standing on groundY.
        int frameWidth = this.enemyImages[enemyIndex].getWidth() / frames;
        int frameHeight = this.enemyImages[enemyIndex].getHeight();
        this.enemySprites[enemyIndex].setPlacement(this.screenWidth, this.groundY - frameHeight, 0, 0, frameWidth, frameHeight);
    }

    private void resetFlightState() {
        this.flightMeters = 0;
        this.bonusMeters = 0;
        this.launchX = 0;
        this.angle = 0;
        this.velocityUp = 0;
        // -1 makes updateEnemyAI send in enemy 1 first.
        this.targetIndex = -1;
        this.aimIndex = -1;
        this.flightTicks = this.slideOffset = 0;
        this.angleIndex = 0;
        // aimLockTime is not reset here. It starts at 0, so on the first hit of the first run the
        // 5 s condition in tryHitEnemy already holds.
        this.aimPhase = 0;
        this.subState = 1;
        // The clouds go back to their start positions, off screen, so that cloud mode slides
        // them in again.
        this.topCloud.resetPosition(true, true);
        this.bottomCloud.resetPosition(true, true);
    }

    /**
     * Builds the MenuBar and registers one ListMenu per key. The keys are the nextState values
     * that the transition branch of update() shows, and onMenuSelect maps item numbers for each
     * key, so item order matters. The string table is reloaded several times, so each getString
     * index refers to the table loaded just before it.
     */
    private void startMenu() {
        this.strings = new TextTable();

        try {
            this.scene = new MenuBar(this.screenWidth, this.screenHeight, this);
            this.strings.loadTable(50331652);

            ListMenu mainMenu = new ListMenu(this.scene.buttonInset, this.scene.hintY, this.scene.barContentWidth, this.scene.maxHeight);
            mainMenu.setHeader(loadImage(67108873));
            this.scoreText = this.strings.getString(2);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.scoreText);
            // Item 2 of the main menu is the score label, marked with "*" while the best is
            // unconfirmed.
            if (this.score < 0) {
                this.textBuffer.append("*");
            }

            String[] mainItems = new String[]{
                    this.strings.getString(1),
                    this.strings.getString(15),
                    this.textBuffer.toString(),
                    this.strings.getString(3),
                    this.strings.getString(6),
                    this.strings.getString(5)
            };
            mainMenu.setItems(mainItems, 100);
            this.textBuffer.setLength(0);
            // register and show use the same key text, with textBuffer reused for every key.
            this.scene.register(this.textBuffer.append(1).toString(), mainMenu);
            this.scene.show(this.textBuffer.toString());

            ListMenu infoMenu = new ListMenu(this.scene.buttonInset, this.scene.hintY, this.scene.barContentWidth, this.scene.maxHeight);
            infoMenu.setHeader(loadImage(67108874));
            String[] infoItems = new String[]{
                    this.strings.getString(10),
                    this.strings.getString(0),
                    this.strings.getString(15),
                    this.strings.getString(3),
                    this.strings.getString(5)
            };
            infoMenu.setItems(infoItems, 100);
            this.textBuffer.setLength(0);
            this.scene.register(this.textBuffer.append(9).toString(), infoMenu);

            ListMenu helpMenu = new ListMenu(this.scene.buttonInset, this.scene.hintY, this.scene.barContentWidth, this.scene.maxHeight);
            helpMenu.setHeader(loadImage(67108871));
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.strings.getString(9));
            helpMenu.addText(this.textBuffer.toString(), 42, 1, false);
            helpMenu.textBox.scrollToTop();
            String[] helpItems = new String[]{
                    this.strings.getString(7),
                    this.strings.getString(8)
            };
            helpMenu.setItems(helpItems, 100);
            this.textBuffer.setLength(0);
            this.scene.register(this.textBuffer.append(8).toString(), helpMenu);

            ListMenu shareMenu = new ListMenu(this.scene.buttonInset, this.scene.hintY, this.scene.barContentWidth, this.scene.maxHeight);
            shareMenu.setHeader(loadImage(67108876));
            shareMenu.addText(this.bestDistanceLabel, 50, 1, true);
            this.textBuffer.setLength(0);
            this.scene.register(this.textBuffer.append(11).toString(), shareMenu);

            ListMenu scoreMenu = new ListMenu(this.scene.buttonInset, this.scene.hintY, this.scene.barContentWidth, this.scene.maxHeight);
            scoreMenu.setHeader(loadImage(67108875));
            this.textBuffer.setLength(0);
            this.scene.register(this.textBuffer.append(7).toString(), scoreMenu);

            this.strings.loadTable(50331651);
            ListMenu tutorialMenu = new ListMenu(this.scene.buttonInset, this.scene.hintY, this.scene.barContentWidth, this.scene.maxHeight);
            tutorialMenu.setHeader(loadImage(67108872));
            tutorialMenu.addText(this.strings.getString(0), 100, 1, true);
            tutorialMenu.textBox.addText("<BR>", 1);
            tutorialMenu.textBox.addText(this.strings.getString(1), 1);
            // The tutorial embeds the power gauge and cursor images, so loadResources must have
            // loaded them before this runs.
            tutorialMenu.textBox.addImage("a", this.powerGaugeImage);
            tutorialMenu.textBox.addText(this.strings.getString(2), 1);
            tutorialMenu.textBox.addImage("b", this.cursorImage);
            tutorialMenu.textBox.addText(this.strings.getString(3), 1);
            tutorialMenu.textBox.addText(this.strings.getString(4), 1);
            tutorialMenu.textBox.reverse = true;
            tutorialMenu.textBox.enabled = true;
            tutorialMenu.setItems(new String[]{""}, 100);
            this.textBuffer.setLength(0);
            this.scene.register(this.textBuffer.append(4).toString(), tutorialMenu);

            this.strings.loadTable(50331648);
            ListMenu welcomeMenu = new ListMenu(this.scene.buttonInset, this.scene.hintY, this.scene.barContentWidth, this.scene.maxHeight);
            welcomeMenu.setHeader(loadImage(67108869));

            this.textBuffer.setLength(0);
            this.textBuffer.append("R_1.0.0");
            welcomeMenu.addText(this.textBuffer.toString(), 100, 1, true);
            welcomeMenu.textBox.addText("<BR>", 1);

            welcomeMenu.textBox.addText(this.strings.getString(0), 1);
            welcomeMenu.textBox.addText(this.strings.getString(1), 1);
            welcomeMenu.textBox.addText(this.strings.getString(2), 1);
            welcomeMenu.textBox.addText(this.strings.getString(3), 1);
            welcomeMenu.textBox.addText("<BR>", 1);

            welcomeMenu.textBox.addText(this.strings.getString(4), 1);
            welcomeMenu.textBox.addText(this.strings.getString(5), 1);
            welcomeMenu.textBox.addText("<BR>", 1);

            welcomeMenu.textBox.addText(this.strings.getString(6), 1);
            welcomeMenu.textBox.addText(this.strings.getString(7), 1);
            welcomeMenu.textBox.addText("<BR>", 1);

            welcomeMenu.textBox.addText(this.strings.getString(8), 1);
            welcomeMenu.textBox.addText(this.strings.getString(9), 1);
            welcomeMenu.textBox.addText("<BR>", 1);


            welcomeMenu.textBox.addText(this.strings.getString(10), 1);
            welcomeMenu.textBox.addText(this.strings.getString(11), 1);
            welcomeMenu.textBox.addText("<BR>", 1);

            welcomeMenu.textBox.addText(this.strings.getString(12), 1);
            welcomeMenu.textBox.addText(this.strings.getString(13), 1);
            welcomeMenu.textBox.addText("<BR>", 1);

            welcomeMenu.textBox.addText(this.strings.getString(14), 1);
            welcomeMenu.textBox.addText(this.strings.getString(15), 1);
            welcomeMenu.textBox.addText("<BR>", 1);

            welcomeMenu.textBox.addText(this.strings.getString(16), 1);
            welcomeMenu.textBox.addText(this.strings.getString(17), 1);
            welcomeMenu.textBox.addText("<BR>", 1);

            this.textBuffer.setLength(0);
            this.textBuffer.append("b200712131505");
            welcomeMenu.textBox.addText(this.textBuffer.toString(), 1);


            welcomeMenu.setItems(new String[]{""}, 100);
            this.textBuffer.setLength(0);
            this.scene.register(this.textBuffer.append(5).toString(), welcomeMenu);

            this.textBuffer.setLength(0);
            ListMenu confirmMenu = new ListMenu(this.scene.buttonInset, this.scene.hintY, this.scene.barContentWidth, this.scene.maxHeight);
            confirmMenu.setHeader(loadImage(67108877));
            confirmMenu.addText("", 70, 1, false);
            this.strings.loadTable(50331649);
            confirmMenu.setItems(new String[]{this.strings.getString(6)}, 100);
            this.textBuffer.setLength(0);
            this.scene.register(this.textBuffer.append(3).toString(), confirmMenu);

            // initOptions needs the scene's sizes, so it runs after the MenuBar exists.
            initOptions();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the low 24 bits of a resource id, which the callers use as the entry's position in the
     * loaded pack. The top byte is dropped.
     */
    private static int entryIndex(int resId) {
        return resId & 16777215;
    }

    /**
     * Draws the text at the eight neighbouring offsets in the outline colour, then once in place
     * in the fill colour, giving a 1-pixel outline. The anchor is TOP with HCENTER when
     * centerAlign is set, and TOP with LEFT otherwise, using the MIDP values 16, 1 and 4.
     */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int outline, int fill, boolean centerAlign) {
        g.setColor(outline);
        byte top = 16;
        int anchor = top | (centerAlign ? 1 : 4);
        g.drawString(s, x - 1, y, anchor);
        anchor = top | (centerAlign ? 1 : 4);
        g.drawString(s, x + 1, y, anchor);
        anchor = top | (centerAlign ? 1 : 4);
        g.drawString(s, x, y - 1, anchor);
        anchor = top | (centerAlign ? 1 : 4);
        g.drawString(s, x, y + 1, anchor);
        anchor = top | (centerAlign ? 1 : 4);
        g.drawString(s, x - 1, y - 1, anchor);
        anchor = top | (centerAlign ? 1 : 4);
        g.drawString(s, x - 1, y + 1, anchor);
        anchor = top | (centerAlign ? 1 : 4);
        g.drawString(s, x + 1, y - 1, anchor);
        anchor = top | (centerAlign ? 1 : 4);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(fill);
        anchor = top | (centerAlign ? 1 : 4);
        g.drawString(s, x, y, anchor);

    }

    /**
     * Splits text into lines no wider than desired_width in font f. "<BR>" markers first cut it
     * into paragraphs. Each paragraph that is too wide is then filled character by character and
     * broken at its last space, else after its last dot, else at the overflowing character. Every
     * line is trimmed before it is returned.
     */
    public static final String[] wrapText(String text, int desired_width, Font f) {
        Vector paragraphs = new Vector();
        boolean more = true;

        int brIndex;
        do {
            if ((brIndex = text.indexOf("<BR>")) > -1) {
                // A "<BR>" at the very start gives " ", which the final trim turns into an empty
                // line. Two markers in a row do the same, producing a blank line.
                paragraphs.addElement(brIndex == 0 ? " " : text.substring(0, brIndex));
                text = text.substring(brIndex + "<BR>".length());
            } else {
                paragraphs.addElement(text);
                more = false;
            }
        } while (more);

        Vector lines = new Vector();
        StringBuffer lineBuffer = new StringBuffer();
        int paragraphCount = paragraphs.size();

        for (int p = 0; p < paragraphCount; ++p) {
            String paragraph = (String) paragraphs.elementAt(p);
            if (f.stringWidth(paragraph) > desired_width) {
                int length = paragraph.length();
                int pos = 0;

                nextLine:
                while (true) {
                    int lineWidth = 0;
                    while (pos < length) {
                        String ch = paragraph.substring(pos, pos + 1);
                        // Characters are added while the running width stays strictly below
                        // desired_width. Example: with 6-pixel characters and width 50, 8 fit
                        // (48), and the 9th (54) ends the line.
                        if ((lineWidth += f.stringWidth(ch)) < desired_width) {
                            lineBuffer.append(ch);
                            ++pos;
                            continue;
                        }

                        // line is full: break at the last space, else after the last dot
                        String line = lineBuffer.toString();
                        int breakAt;
                        // Example: the buffer "aaa bbbb" has its last space at 3, so pos moves
                        // back 5, the line becomes "aaa", and " bbbb" is read again for the next
                        // line. A space or dot at either end of the buffer is not used as a break.
                        if ((breakAt = line.lastIndexOf(32)) > -1 && breakAt != 0 && breakAt != line.length() - 1) {
                            pos -= line.length() - breakAt;
                            line = line.substring(0, breakAt);
                        } else if ((breakAt = line.lastIndexOf(46)) > -1 && breakAt != 0 && breakAt != line.length() - 1) {
                            ++breakAt;
                            pos -= line.length() - breakAt;
                            line = line.substring(0, breakAt);
                        }

                        lines.addElement(line);
                        lineBuffer.delete(0, lineBuffer.length());
                        continue nextLine;
                    }

                    if (lineBuffer.length() > 0) {
                        lines.addElement(lineBuffer.toString());
                    }

                    lineBuffer.delete(0, lineBuffer.length());
                    break;
                }
            } else {
                lines.addElement(paragraph);
            }
        }

        String[] result = new String[lines.size()];

        int idx = lines.size();

        while (--idx >= 0) {
            result[idx] = ((String) lines.elementAt(idx)).trim();
        }

        return result;
    }

    /**
     * Builds one RGB row per colour-table row by linear steps between stops, in fixed point scaled
     * by 1000. Example: from (255,255,255) at row 0 to (0,204,255) at row 20, red steps by -12750,
     * so row 1 gets 242 and row 10 gets 127. The last stop fills one row of its own.
     */
    private void initGradient(int[][] colorStops, int rowHeightPx) {
        this.gradientStep = rowHeightPx > 0 ? rowHeightPx : 1;
        this.gradientColors = new int[colorStops[colorStops.length - 1][0] + 1][3];
        int currentRow = 0;

        for (int i = 0; i < colorStops.length; ++i) {
            int r = colorStops[i][1] * 1000;
            int g = colorStops[i][2] * 1000;
            int b = colorStops[i][3] * 1000;
            int endRow;
            int stepR;
            int stepG;
            int stepB;
            if (i >= colorStops.length - 1) {
                stepR = 0;
                stepG = 0;
                stepB = 0;
                endRow = colorStops[i][0] + 1;
            } else {
                endRow = colorStops[i + 1][0];
                stepR = (colorStops[i + 1][1] - colorStops[i][1]) * 1000 / (colorStops[i + 1][0] - colorStops[i][0]);
                stepG = (colorStops[i + 1][2] - colorStops[i][2]) * 1000 / (colorStops[i + 1][0] - colorStops[i][0]);
                stepB = (colorStops[i + 1][3] - colorStops[i][3]) * 1000 / (colorStops[i + 1][0] - colorStops[i][0]);
            }

            for (; currentRow < endRow; ++currentRow) {
                this.gradientColors[currentRow][0] = r / 1000;
                this.gradientColors[currentRow][1] = g / 1000;
                this.gradientColors[currentRow][2] = b / 1000;
                r += stepR;
                g += stepG;
                b += stepB;
            }
        }

    }

    /**
     * Paints colour rows from the bottom of the screen upward until the top is covered. Rows
     * before the table use its first colour, and rows past it use its last. Example: offset -20
     * with 10-pixel rows gives rowIdx -2 and a first band at screenHeight - 10, and the two bands
     * with negative rowIdx both use row 0.
     */
    private void drawGradient(Graphics g, int scrollOffset) {
        int rowIdx = scrollOffset / this.gradientStep;
        int y = this.screenHeight - ((rowIdx + 1) * this.gradientStep - scrollOffset);

        do {
            int colorRow;
            if (rowIdx < 0) {
                colorRow = 0;
                g.setColor(this.gradientColors[colorRow][0], this.gradientColors[colorRow][1], this.gradientColors[colorRow][2]);
            } else if (rowIdx < this.gradientColors.length) {
                colorRow = rowIdx;
                g.setColor(this.gradientColors[colorRow][0], this.gradientColors[colorRow][1], this.gradientColors[colorRow][2]);
            } else {
                colorRow = this.gradientColors.length - 1;
                g.setColor(this.gradientColors[colorRow][0], this.gradientColors[colorRow][1], this.gradientColors[colorRow][2]);
            }

            g.fillRect(0, y, this.screenWidth, this.gradientStep);
            ++rowIdx;
            y -= this.gradientStep;
        } while (-this.gradientStep < y);

    }

    /**
     * Paints from back to front: sky gradient, birds, bushes, the two tiled strips, ground movers,
     * rocks. Each decoration's frameCount holds its sprite index.
     */
    private void drawScene(Graphics g) {
        this.drawGradient(g, -this.farBg.height >> 1);

        int idx;
        for (idx = this.birds.length; --idx >= 0; ) {
            if (this.birds[idx].state == 2) {
                drawImageClip(g, this.sprites[this.birds[idx].frameCount], this.birds[idx].x, this.birds[idx].y, this.birds[idx].frameX, this.birds[idx].frameY, this.birds[idx].width, this.birds[idx].height);
            }
        }

        for (idx = this.bushes.length; --idx >= 0; ) {
            if (this.bushes[idx].state == 2) {
                drawImageClip(g, this.sprites[this.bushes[idx].frameCount], this.bushes[idx].x, this.bushes[idx].y, this.bushes[idx].frameX, this.bushes[idx].frameY, this.bushes[idx].width, this.bushes[idx].height);
            }
        }

        this.drawRepeatedImage(g, this.nearBgImage, this.farBgOffset, this.nearBg.y);
        this.drawRepeatedImage(g, this.farBgImage, this.nearBgOffset, this.farBg.y);

        for (idx = 0; idx < this.enemies.length; ++idx) {
            if (this.enemies[idx].state == 2) {
                drawImageClip(g, this.sprites[this.enemies[idx].frameCount], this.enemies[idx].x, this.enemies[idx].y, this.enemies[idx].frameX, this.enemies[idx].frameY, this.enemies[idx].width, this.enemies[idx].height);
            }
        }

        for (idx = this.rocks.length; --idx >= 0; ) {
            if (this.rocks[idx].state == 2) {
                drawImageClip(g, this.sprites[this.rocks[idx].frameCount], this.rocks[idx].x, this.rocks[idx].y, this.rocks[idx].frameX, this.rocks[idx].frameY, this.rocks[idx].width, this.rocks[idx].height);
            }
        }

    }

    /**
     * Tiles the image rightward from x until the screen width is passed. The row is covered from
     * the left edge only when x is not positive.
     */
    private void drawRepeatedImage(Graphics g, Image img, int x, int y) {
        int width = img.getWidth();
        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        do {
            g.drawImage(img, x, y, 20);
        } while ((x += width) < this.screenWidth);

    }

    /**
     * digitsImage holds four equal cells side by side. digitIndex picks the cell, and x is its
     * centre.
     */
    public static void drawDigit(Graphics g, int digitIndex, int x, int y) {
        int digitWidth = digitsImage.getWidth() >> 2;
        ImageUtil.drawImageClipped(g, digitsImage, x - (digitWidth >> 1), y, digitWidth * digitIndex, 0, digitWidth, digitsImage.getHeight());
    }

    /**
     * Maps a key to an inputCode: '#' pauses; the fire bit or '5' confirms; then up, down, left
     * and right come from the key-state bits or the 2, 8, 4 and 6 keys. Other keys leave the code
     * unchanged. In menu states the code is also passed to the scene at once.
     */
    public final void onKeyPressed(int keyCode) {
        int keyState = super.canvas.keyState;
        if (keyCode == 35) {
            this.inputCode = 7;
        } else if ((keyState & 256) != 0 || keyCode == 53) {
            this.inputCode = 2;
        } else if ((keyState & 2) != 0 || keyCode == 50) {
            this.inputCode = 3;
        } else if ((keyState & 64) != 0 || keyCode == 56) {
            this.inputCode = 4;
        } else if ((keyState & 4) != 0 || keyCode == 52) {
            this.inputCode = 5;
        } else if ((keyState & 32) != 0 || keyCode == 54) {
            this.inputCode = 6;
        }

        if (this.state == 4 || this.state == 7) {
            this.scene.handleKey(this.inputCode);
        }

    }

    /**
     * Turns the item chosen in the current menu into the next nextState, following the item lists
     * built in startMenu and update(). The transition branch of update() then acts on it.
     */
    public final void onMenuSelect(int item) {
        if (this.state == 4 || this.state == 7) {
            if (this.nextState == 1) {
                if (item == 0) {
                    this.nextState = 2;
                } else if (item == 1) {
                    this.nextState = 3;
                } else if (item == 2) {
                    this.nextState = 7;
                } else if (item == 3) {
                    this.nextState = 4;
                } else if (item == 4) {
                    this.nextState = 5;
                } else if (item == 5) {
                    this.nextState = 8;
                }
            } else if (this.nextState == 9) {
                if (item == 0) {
                    this.nextState = 10;
                } else if (item == 1) {
                    this.nextState = 1;
                } else if (item == 2) {
                    this.nextState = 3;
                } else if (item == 3) {
                    this.nextState = 4;
                } else if (item == 4) {
                    this.nextState = 8;
                }
            } else if (this.nextState == 7) {
                if (item == 0) {
                    this.nextState = (byte) (this.score < 0 ? 12 : 1);
                } else {
                    this.nextState = 1;
                }
            } else if (this.nextState == 4) {
                this.nextState = this.lastState;
            } else if (this.nextState == 5) {
                this.nextState = 1;
            } else if (this.nextState == 11) {
                // newRecord repeats the test used to build the results list, so the item numbers
                // line up. Example: with a new record item 1 replays (15), and without one item 1
                // goes to the main menu.
                boolean newRecord = Math.abs(this.bestDistance) < this.flightMeters;
                if (item == 0) {
                    this.nextState = (byte) (newRecord ? 12 : 15);
                } else if (item == 1) {
                    this.nextState = (byte) (newRecord ? 15 : 1);
                } else if (item == 2) {
                    this.nextState = (byte) (newRecord ? 1 : 8);
                } else if (item == 3) {
                    this.nextState = 8;
                }
            } else if (this.nextState == 8) {
                if (item == 0) {
                    // Item 0 of menu 8 sets state 9, which ends the MIDlet on the next tick.
                    this.state = 9;
                } else {
                    this.nextState = this.lastState;
                }
            }
        }

        this.scene.state = 1;
    }

    public final void onKeyReleased() {
        if (this.state == 4 || this.state == 7) {
            this.scene.handleRelease((byte) 1);
        }

    }

    /**
     * Opens pause menu 9, but only while a round is being played.
     */
    public final void pause() {
        if (this.state == 6) {
            this.state = 7;
            this.nextState = 9;
            this.scene.state = 4;
        }

    }

    /**
     * Shows the reply and a blinking prompt once state 8 has one. Otherwise it shows the sending
     * or play text. Below the text, subCounter icons mark progress.
     */
    private void drawWaitScreen(Graphics g) {
        g.setColor(9022561);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.state == 8 && this.replyText.length() > 0) {
            drawOutlinedText(g, this.replyText, this.centerX, this.centerY + (this.iconHeight << 1), 16620288, 16776960, true);
            this.drawDelayedText(g, this.centerX, this.centerY + (this.iconHeight << 1) + fontHeight + 2, this.pressKeyText, 4802889, 16777215, true);
        } else {
            drawOutlinedText(g, this.state == 8 ? this.sendingText : this.playText, this.centerX, this.centerY + (this.iconHeight << 1), 4802889, 16777215, true);
        }

        for (int i = 0; i < this.subCounter; ++i) {
            drawImageClip(g, this.iconImage, this.iconX[i], this.centerY, 0, 0, this.iconHalfWidth, this.iconHeight);
        }

    }

    /**
     * The two buttons swap fill and text colours with soundOn, so exactly one of them is marked at
     * a time.
     */
    private void drawOptions(Graphics g) {
        g.setColor(this.soundOn ? 13421772 : 16776960);
        g.fillRect(this.buttonX[0], this.buttonY, this.buttonWidth, this.buttonHeight);
        g.setColor(this.soundOn ? this.textColorOff : this.textColorOn);
        g.drawString(this.leftOptionText, this.buttonX[0] + (this.buttonWidth >> 1), this.buttonY + (this.buttonHeight - fontHeight >> 1), 17);
        g.setColor(!this.soundOn ? 13421772 : 16776960);
        g.fillRect(this.buttonX[1], this.buttonY, this.buttonWidth, this.buttonHeight);
        g.setColor(!this.soundOn ? this.textColorOff : this.textColorOn);
        g.drawString(this.rightOptionText, this.buttonX[1] + (this.buttonWidth >> 1), this.buttonY + (this.buttonHeight - fontHeight >> 1), 17);
    }

    /**
     * Splits the content width into two slots, with each button 80% of its slot and 10% in from
     * the slot's left. Example: width 200 gives slots of 100, buttons 80 wide at inset + 10 and
     * inset + 110. Buttons are a quarter of maxHeight tall and end three quarters down it.
     */
    private void initOptions() {
        int slotWidth = this.scene.barContentWidth / BUTTON_COUNT;
        this.buttonHeight = this.scene.maxHeight >> 2;
        this.buttonWidth = slotWidth * 80;
        this.buttonWidth /= 100;
        int firstX = this.scene.buttonInset + (slotWidth / 10);
        int bottomY = this.scene.hintY + (this.scene.maxHeight >> 2) * 3;
        TextTable optionStrings = new TextTable();

        try {
            optionStrings.loadTable(83886081);
            this.rightOptionText = optionStrings.getString(0);
            this.leftOptionText = optionStrings.getString(1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.buttonX = new int[BUTTON_COUNT];
        this.buttonY = bottomY - this.buttonHeight;
        int idx = BUTTON_COUNT;

        while (--idx >= 0) {
            this.buttonX[idx] = firstX + idx * slotWidth;
        }

    }

    private boolean tryHitEnemy(int idx) {
        if (this.enemySprites[idx].state == 2) {
            boolean hit = false;
            // The box test is used when the player is entirely above the enemy, or when the enemy
            // lies outside the strip from centerX - scrollSpeed to centerX.
            if (this.player.y + this.player.height <= this.enemySprites[idx].y || this.enemySprites[idx].x >= this.centerX || this.enemySprites[idx].x <= this.centerX - this.scrollSpeed) {
                int left = this.homeX;
                int top = this.player.y;
                int right = left + this.player.width;
                int bottom = top + this.player.height;
                int boxLeft = this.enemySprites[idx].x + this.enemySprites[idx].hitOffsetX;
                int boxTop = this.enemySprites[idx].y + this.enemySprites[idx].hitOffsetY;
                int boxRight = boxLeft + this.enemySprites[idx].width + this.enemySprites[idx].hitExtraWidth;
                int boxBottom = boxTop + this.enemySprites[idx].height + this.enemySprites[idx].hitExtraHeight;
                // On each axis a player edge must fall strictly inside the box. The player's left
                // edge is homeX, where it is drawn.
                if ((right > boxLeft && right < boxRight || left > boxLeft && left < boxRight) && (bottom > boxTop && bottom < boxBottom || top > boxTop && top < boxBottom)) {
                    hit = true;
                }
            } else {
                // the enemy crossed the player's column during this step
                hit = true;
            }

            if (hit) {
                this.hitIndex = idx;
                this.enemySprites[idx].state = 3;
                this.lastCollisionTime = this.now;
                this.mode = MODE_HIT;
                boolean restartAim = false;
                // Each enemy pairs with one frame of the power gauge. A hit while the gauge is
                // locked on the matching frame starts special mode. A miss restarts the gauge only
                // after the lock has been held for 3 s.
                if (this.aimPhase == 1) {
                    boolean matched = false;
                    switch (idx) {
                        case 0:
                            matched = this.aimIndex == 3;
                            break;
                        case 1:
                            matched = this.aimIndex == 0;
                            break;
                        case 2:
                            matched = this.aimIndex == 1;
                            break;
                        case 3:
                            matched = this.aimIndex == 4;
                            break;
                        case 4:
                            matched = this.aimIndex == 2;
                            break;
                        default:
                            break;
                    }

                    if (matched) {
                        this.mode = MODE_SPECIAL;
                        this.aimLockTime = this.now;
                    } else if (this.now - this.aimLockTime > 3000L) {
                        restartAim = true;
                    }
                } else if (this.aimPhase == 0 && this.now - this.aimLockTime > 5000L) {
                    restartAim = true;
                }

                if (restartAim) {
                    this.aimPhase = 2;
                    this.aimLockTime = this.now;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Puts the hit enemy in state 4 with its hit frame and moves it to centerX + hitX. slideOffset
     * and flightTicks 1 restart the arc from the player's current height.
     */
    private void beginEnemyHit() {
        switch (this.hitIndex) {
            case 0:
            case 1:
            case 2:
                this.enemySprites[this.hitIndex].frame = 1;
                break;
            case 3:
                this.enemySprites[this.hitIndex].frame = 4;
                break;
            case 4:
                this.enemySprites[this.hitIndex].frame = 1;
                break;
            case 5:
                this.enemySprites[this.hitIndex].frame = 1;
        }

        this.enemySprites[this.hitIndex].frameX = this.enemySprites[this.hitIndex].frame * this.enemySprites[this.hitIndex].width;
        this.slideOffset = this.player.y - this.launchY;
        this.enemySprites[this.hitIndex].state = 4;
        this.enemySprites[this.hitIndex].x = this.centerX + this.enemySprites[this.hitIndex].hitX;
        this.flightTicks = 1;
    }

    /**
     * Enemy 4 ends the run at once. Any other enemy applies the change strings for the current
     * mode.
     */
    private void advanceHit() {
        if (this.hitIndex == 4) {
            this.player.state = STATUS_STOPPED;
            this.mode = MODE_RESULT;
            this.needsInit = true;
        } else {
            this.applyEnemyParams();
        }

    }

    /**
     * Applies the hit enemy's power and angle strings, then recomputes the speeds. Example: power
     * "a20" on -40 gives -60, "30" gives -30, and a string starting with the absolute marker keeps
     * it. Each string must be non-empty, since its first character is read. After the clamp the
     * power is at most -5, so a stopped player moves again.
     */
    private void applyEnemyParams() {
        this.textBuffer.setLength(0);
        this.textBuffer.append(this.mode == MODE_HIT ? this.enemySprites[this.hitIndex].powerChange : this.enemySprites[this.hitIndex].specialPowerChange);
        if (this.textBuffer.toString().charAt(0) == this.deltaMarker) {
            this.angle -= Integer.parseInt(this.textBuffer.toString().substring(1));
        } else if (this.textBuffer.toString().charAt(0) != this.absoluteMarker) {
            this.angle = -Integer.parseInt(this.textBuffer.toString().substring(0));
        }

        if (this.angle < -100) {
            this.angle = -100;
        } else if (this.angle > -5) {
            this.angle = -5;
        }

        if (this.angle < 0 && this.player.state == STATUS_STOPPED) {
            this.player.state = STATUS_ACTIVE;
        }

        this.textBuffer.setLength(0);
        this.textBuffer.append(this.mode == MODE_HIT ? this.enemySprites[this.hitIndex].angleChange : this.enemySprites[this.hitIndex].specialAngleChange);
        if (this.textBuffer.toString().charAt(0) == this.deltaMarker) {
            this.angleIndex += Integer.parseInt(this.textBuffer.toString().substring(1));
        } else if (this.textBuffer.toString().charAt(0) != this.absoluteMarker) {
            this.angleIndex = Integer.parseInt(this.textBuffer.toString().substring(0));
        }

        // Only enemy 2 may raise the direction into the last three entries. All others are capped
        // at index 10.
        if (this.hitIndex != 2 && this.angleIndex > this.angleTable.length - 4) {
            this.angleIndex = this.angleTable.length - 4;
        }

        if (this.angleIndex > this.angleTable.length - 1) {
            this.angleIndex = this.angleTable.length - 1;
        } else if (this.angleIndex < 0) {
            this.angleIndex = 0;
        }

        // Example: power -60 at index 5 gives velocityUp -36 and scrollSpeed -(103 * -36 >> 7) =
        // 29. This formula uses velocityUp, whereas the launch uses angle.
        this.velocityUp = this.angle * this.angleTable[this.angleIndex] >> 7;
        this.scrollSpeed = -(this.angleTable[this.angleTable.length - 1 - this.angleIndex] * this.velocityUp >> 7);
    }

    /**
     * Shows a Form with a name field of 20 characters of any text and a phone-number field of 15.
     * update() calls this on every tick while state is 14, and commandAction receives OK or
     * Cancel.
     */
    private void showNameForm() {
        try {
            this.strings = new TextTable();
            this.strings.loadTable(50331652);
            Form form = new Form(this.strings.getString(13));
            this.strings.loadTable(50331649);
            this.nameField = new TextField(this.strings.getString(3), "", 20, TextField.ANY);
            this.pnumberField = new TextField(this.strings.getString(2), "", 15, TextField.PHONENUMBER);
            form.append(this.nameField);
            form.append(this.pnumberField);
            form.addCommand(new Command(this.strings.getString(6), Command.OK, 1));
            form.addCommand(new Command(this.strings.getString(7), Command.CANCEL, 1));
            form.setCommandListener(this);
            this.showScreen(form);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * OK returns to the canvas, enters wait state 8 and starts the upload, which update() gives 5
     * s. Cancel returns to the last menu.
     */
    public final void commandAction(Command cmd, Displayable form) {
        if (cmd.getCommandType() == Command.OK) {
            this.showScreen(super.canvas);
            this.state = 8;
            this.submitScore();
            this.uploadStartTime = System.currentTimeMillis();
        } else if (cmd.getCommandType() == Command.CANCEL) {
            this.showScreen(super.canvas);
            this.state = 4;
            this.nextState = this.lastState;
            this.scene.state = 4;
        }

    }

    /**
     * Keeps only ASCII digits and letters. Example: "ab_c 9!" becomes "abc9".
     */
    private static String stripNonAlnum(String name) {
        StringBuffer buffer = new StringBuffer(name);
        int length = buffer.length();
        int pos = 0;

        while (pos < length) {
            char ch = buffer.charAt(pos);
            if (ch < 48 || ch > 57 && ch < 65 || ch > 90 && ch < 97 || ch > 122) {
                buffer.deleteCharAt(pos);
                --length;
            } else {
                ++pos;
            }
        }

        return buffer.toString();
    }

    private void submitScore() {
        this.textBuffer.setLength(0);
        this.playerName = stripNonAlnum(this.nameField.getString());
        // Each character of the number other than a digit, such as '+', '*' or '#', is sent
        // %-escaped, so it stays part of the pnumber value.
        StringBuffer number = new StringBuffer(this.pnumberField.getString());
        for (int pos = number.length(); --pos >= 0; ) {
            char ch = number.charAt(pos);
            if (ch < 48 || ch > 57) {
                // Example: "+12" becomes "%2B12", since '+' is written as % and its upper-case hex
                // code.
                number.deleteCharAt(pos).insert(pos, "%" + Integer.toHexString(ch).toUpperCase());
            }
        }
        // The request carries the cleaned name, or "ANY" when that is empty, the escaped number
        // and the absolute score.
        this.uploader = new UrlChecker(this.textBuffer.append("/products/").append("GAME_ID").append("/ez/uploadscore.php?").append("gid=").append("GAME_ID").append("&pname=").append(this.playerName.length() > 0 ? this.playerName : "ANY").append("&pnumber=").append(number).append("&score=").append(Math.abs(this.score)).toString(), this);
        this.uploader.start();
        // subCounter restarts, so the wait screen's icons begin from none.
        this.subCounter = 0;
    }

    public final Controller createController() {
        return new Controller(this);
    }

    static {
        // Mode and status values. Code compares mode against these with ==, and STATUS_STOPPED on
        // player.state ends flight.
        MODE_POWER = 1;
        MODE_SWING = 2;
        MODE_FLIGHT = 3;
        MODE_HIT = 4;
        MODE_SPECIAL = 5;
        MODE_RESULT = 6;
        MODE_CLOUDS = 7;
        MODE_BONUS = 8;
        STATUS_ACTIVE = 1;
        STATUS_STOPPED = 2;
        // The seven colours that drawTitle cycles through.
        RAINBOW_COLORS = new int[]{16773874, 16769505, 16764108, 16758711, 16752543, 16731983, 16711680};
        BUTTON_COUNT = 2;
    }
}
