package unnamed;

// Shared state of the game: the one instance of each manager and the tables the screens read
public final class Globals {
	// The start class, the canvas and its managers
	public static GameMidlet midlet;
	public static GameCanvas canvas;
	public static SceneManager sceneManager;
	public static BitmapFont bitmapFont;
	public static ButtonBar buttonBar;
	/**
	 * Created with the class; the fields above stay null until assigned.
	 */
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
	public static final int songKingTutorialIndex = 0;
	public static final int danceKingTutorialIndex = 1;
	public static final int unlockLevel = 1;
	// Music of the song-king and dance-king tutorials
	public static final int songIndex = 0;
	public static final int altSongIndex = 1;

	// Settings: scene effect (3 = random), vibration and the saved music flag
	public static int effectIndex = 0;
	public static boolean vibrationOn = true;
	public static int musicFlag = 0;

	// Chart file suffixes by difficulty: song king reads resourcePaths[slot + 1], dance king songFiles[slot];
	// a tutorial's practice reads its own song's chart and raises slot when passed
	public static final String[] resourcePaths = {"", "0.fs", "1.fs", "2.fs", "3.fs"};
	public static final String[] songFiles = {"easy.fs", "normal.fs", "hard.fs", "devil.fs"};

	// Dance king: key sprites for key digit k at [k-1], dancer and mirror dancers, ring note offsets
	public static final int[][] keyPositions = {{50, 95}, {120, 75}, {190, 95}, {35, 160}, {120, 160},
			{205, 160}, {50, 225}, {120, 245}, {190, 225}};
	public static final int[] positionX = {120, 80};
	public static final int[] positionY = {200, 190};
	public static final int[] offsetXs = {0};
	public static final int[] offsetYs = {0};
	// Ring note fill per tap, by level
	public static final int[] scoreValues = {300, 250, 200, 150, 150};
	// The dancer's one-shot move: chart steps don't cut it short, and it ends back in the idle dance (0)
	public static final int targetAnim = 1;
	// Miss sound of a ring note
	public static final String missSound = "/sound/miss.wav";

	// Help text ('|' = line break) and its colour marks, one per character (1..4 = white/orange/cyan/green)
	public static final String songKingHelp = "【歌王玩法】|音符沿三条轨道落下|到达按键条时按下按键|左道：1/4/7或左键|中道：2/5/8或确定键|右道：3/6/9或右键|长音符按住直到结束|*键：完美风暴卡|#键：连击天王卡";
	public static final String danceKingHelp = "【舞王玩法】|按音符上的数字键|或点击屏幕上的音符|圆环音符要连续按键|直到圆环填满|长音符沿路径按住|左软键：暂停菜单";
	public static final String helpText = songKingHelp + '|' + danceKingHelp;
	/**
	 * Must hold exactly one entry per character of helpText, each '|' too. Editing either help
	 * text means editing this table.
	 */
	public static final int[] helpTextColors = {
			2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4, 4, 4, 4, 4, 4, 4,
			4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 1, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3,
			3, 3, 3, 3, 3, 3};

	// Tutorial scripts run by EventScript: song king and dance king; an entry is {step class, argument},
	// a class name starting with '*' turns on the backdrop
	public static final String[][] songKingTutorial = {
			{"TextScreen", "欢迎来到歌王教学！按5键或确定键翻页。"},
			{"*MessagePanel", "这是歌王的游戏画面。"},
			{"BlinkScene", "闪烁的是分数条。"},
			{"ProgressMenuItem", "080得分越高，分数条就越长。"},
			{"BlinkMenuItem", "这里显示正在演唱的歌名。"},
			{"Highlight", "0音符沿这条轨道落下，对应4键。"},
			{"Highlight", "1中间的轨道对应5键。"},
			{"Highlight", "2右边的轨道对应6键。"},
			{"IntroScreen2", "4音符落到轨道底部时按下4键。|时机越准，评价越高。"},
			{"ResultScreen", "40"},
			{"StageOutroPanel", "6长音符要按住不放。|音符到达时按住6键。|长音符结束时再松开。"},
			{"TextScreen", "下面来练习一下，命中七成以上才算过关。"},
			{"MusicLoadingScreen", "命中不足七成，按5键再试一次。"},
			{"TextScreen", "练习完成！评价从高到低分为四级。"},
			{"RandomFlipScene", "1"},
			{"CountdownScene", "20"},
			{"MenuScreen", "歌王教学结束，去挑战更多歌曲吧！"}};
	/**
	 * Skipping from the first entry runs the talk up to TimedTextScene (entry 5), the first step
	 * that needs the player. A ProgressMenuItem argument starts with a three-digit percent.
	 */
	public static final String[][] danceKingTutorial = {
			{"TextScreen", "欢迎来到舞王教学！按5键或确定键翻页。"},
			{"*MessagePanel", "这是舞王的游戏画面。"},
			{"BlinkScene", "闪烁的是分数条。"},
			{"ProgressMenuItem", "060得分越高，分数条就越长。"},
			{"BlinkMenuItem", "这里显示正在跳的歌名。"},
			{"TimedTextScene", "5音符出现在数字键的位置上。|圆圈收拢时按下对应的数字键。"},
			{"LevelStep", "50"},
			{"IntroScreen", "2这是连打音符，在它消失前连续按键。|能量条填满就是完美。"},
			{"StageIntroPanel", "4长音符会沿着路线移动。|音符到达时按住4键。|跟着音符到终点再松开。"},
			{"TextScreen", "下面来练习一下，命中七成以上才算过关。"},
			{"LoadingTrack", "练习|命中不足七成，按5键再试一次。"},
			{"TextScreen", "练习完成！评价从高到低分为四级。"},
			{"RandomFlipScene", "2"},
			{"CountdownScene", "20"},
			{"MenuScreen", "舞王教学结束，快去跳更多的舞吧！"}};
}
