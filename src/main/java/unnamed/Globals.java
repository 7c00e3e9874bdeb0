package unnamed;

// Shared state of the game: the one instance of each manager and the tables the screens read
public final class Globals {
	// The start class, the canvas and its managers
	public static GameMidlet midlet;
	public static GameCanvas canvas;
	public static SceneManager sceneManager;
	public static BitmapFont bitmapFont;
	public static ButtonBar buttonBar;
	public static DeviceInfo deviceInfo = new DeviceInfo();

	// The ten songs, written by ResourceUtil.loadSongs
	public static SaveData[] songs;

	// Grades, lower is better (grade images 0..3); noGrade marks a difficulty not played yet
	public static final int rankExcellent = 0;
	public static final int rankGood = 1;
	public static final int rankFair = 2;
	public static final int rankPoor = 3;
	public static final int gradeThreshold = 3;
	public static final int noGrade = 4;

	// The two tutorial songs; songs above unlockLevel are the paid ones
	public static final int specialIndexA = 0;
	public static final int specialIndexB = 1;
	public static final int unlockLevel = 1;
	// Music of the song-king and dance-king tutorials
	public static final int songIndex = 0;
	public static final int altSongIndex = 1;

	// Settings: scene effect (3 = random), vibration and the saved music flag
	public static int effectIndex = 0;
	public static boolean vibrationOn = true;
	public static int musicFlag = 0;

	// Chart file suffixes: song king reads resourcePaths[slot + 1], dance king songFiles[slot];
	// the entries past the four difficulties are the tutorials' practice charts
	public static final String[] resourcePaths = {"", "0.fs", "1.fs", "2.fs", "3.fs", "4.fs", "5.fs"};
	public static final String[] songFiles = {"easy.fs", "normal.fs", "hard.fs", "devil.fs", "teach0.fs", "teach1.fs"};

	// Dance king: key sprites for key digit k at [k-1], dancer and mirror dancers, ring note offsets
	public static final int[][] stagePositions = {{50, 95}, {120, 75}, {190, 95}, {35, 160}, {120, 160},
			{205, 160}, {50, 225}, {120, 245}, {190, 225}};
	public static final int[] positionX = {120, 80};
	public static final int[] positionY = {200, 190};
	public static final int[] offsetXs = {0};
	public static final int[] offsetYs = {0};
	// Ring note fill per tap, by level
	public static final int[] scoreValues = {25, 20, 15, 12, 10};
	// The dancer animation that LevelStep2 leaves running
	public static final int targetAnim = 0;
	// Miss sound of a ring note
	public static final String sound = "/sound/miss.wav";

	// Help text ('|' = line break) and its colour marks, one per character (1..4 = white/orange/cyan/green)
	public static final String lyricsText = "";
	public static final int[] lyricMarks = {};
	public static final String appTitle = "";
	public static final String appVersion = "";

	// Tutorial scripts run by EventScript: song king and dance king
	public static final String[] introScript = {};
	public static final String[] outroScript = {};
}
