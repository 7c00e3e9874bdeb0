/*
 * Runs the main menu screen: it loads the menu images, the twinkling stars and a random background
 * song, then draws the menu or an overlay for settings, help, about or the QQ game center. Key and
 * touch handlers only change selectedIndex or set pendingAction. onUpdate then hands pendingAction
 * to switchState, which builds or drops the overlay and sets menuState. render and the input
 * handlers branch on menuState. The game-center entry (index 2) is hidden when the second-to-last
 * logo string is "null", and layout, cursor movement and touch mapping all skip it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenu extends Window
{
	/**
	 * Values shared by menuState and pendingAction.
	 */
	private static final int STATE_MAIN_MENU = 0;
	private static final int STATE_SETTINGS = 1;
	private static final int STATE_HELP = 2;
	private static final int STATE_ABOUT = 3;
	private static final int STATE_QQ_GAME = 4;
	
	public Image icon = null;
	public int iconWidth = 0;
	public int iconHeight = 0;
	
    /**
     * drawMenu picks these images by introFrame, not by item, so the six images play as frames of
     * the selection bar. drawHighlight always uses the last one.
     */
    public Image itemImages[] = null;
    public int itemWidths[] = null;
    public int itemHeight = 0;

    /**
     * A cursor move restarts the bar animation at frame 0. drawMenu then advances it one frame per
     * call up to frame 5 and holds it there.
     */
    public boolean introPending = true;
    public int introFrame = 0;
    public int selectedIndex = 0;
    
    public Animation stars[] = null;
    
    private boolean showQQGame = true;
    
    public static final String menuLabels[] = {
         "开始游戏","设置","QQ游戏中心","帮助","关于","退出"
    };

    static {
        int menuPositions[][] = {
        	{ 51, 56 },
        	{ 124, 44 },
        	{ 181, 70 }
        };
    }
    
    /**
     * Seeded from the clock, so star placement and the starting song change each run.
     */
    public Random random = new Random(System.currentTimeMillis());

    /**
     * Frames left before each star is drawn again.
     */
    public int starDelays[] = null;

    /**新的界面，设置，帮助等界面就在这个弹出来*/
    public SettingWindow subScreen;
    public ScrollingLyrics popup;
    
    /**
     * Both start at the main menu state, so switchState does nothing until an input sets another
     * pendingAction.
     */
    private int menuState;      
    private int pendingAction = STATE_MAIN_MENU;
    
    /**加载菜单资源*/ 
    public final void loadResources()
    {
    	// Progress goes 10 after the icon, plus 10 for each of the six items (70), then 80 after
    	// the stars, and finally 100.
    	ResourceUtil loader = new ResourceUtil();
        
        loader.loadSongs();
        
        if(LogoStrings.logos[LogoStrings.logos.length-2].equals("null")){
        	showQQGame = false;
        }
        
        int progress = 0;
        
        //加载主界面图片
        icon = loader.loadImage("/image/mainmenu/icon.png");						progress+=10;
        updateProgress(progress);
        //加载items
        itemImages = new Image[menuLabels.length];
        itemWidths = new int[itemImages.length];
        for (int i = 0; i < menuLabels.length; i++) 
        {
        	itemImages[i] = loader.loadImage("/image/mainmenu/item" + Integer.toString(i + 1) + ".png");
        	itemWidths[i] = itemImages[i].getWidth();

        	progress+=10;
        	updateProgress(progress);
        }
        
        // Every item image is drawn with the first image's height.
        itemHeight = itemImages[0].getHeight();

        TileMap starTiles = new TileMap("/image/mainmenu/star.ani");			
        stars = new Animation[20];
        starDelays = new int[stars.length];
        iconWidth = icon.getWidth();
        iconHeight = icon.getHeight();
        for (int i = 0; i < stars.length; i++) 
        {
        	stars[i] = new Animation(starTiles);	
        	
            // Each star starts on animation 0 or 1 at a random point inside the icon's bounds.
            int frameIndex = Math.abs(random.nextInt()) % 2;
            stars[i].setAnimation(frameIndex);

            int x = Math.abs(random.nextInt()) % iconWidth;
            int y = Math.abs(random.nextInt()) % iconHeight;

            stars[i].setPosition(x, y);
            //frames to wait before the star is drawn
            starDelays[i] = Math.abs(random.nextInt()) % 10;
        }

        progress+=10;
        updateProgress(progress);

    	// Picks one of the first ten songs, so Globals.songs needs at least ten entries. Songs 2
    	// and 3 are played from MP3 files and the rest from MIDI.
    	int songIndex = Math.abs(random.nextInt()) % 10;       	
    	
        if(songIndex == 2 || songIndex == 3){
        	AudioPlayer.getInstance().playLooped(Globals.songs[songIndex].fileBase+".mp3", "audio/mpeg", -1);
        }
        else{
        	AudioPlayer.getInstance().playLooped(Globals.songs[songIndex].fileBase+".mid", "audio/midi", -1);
        }

        updateProgress(100);

        // Holds the full progress bar for 200 ms before the menu appears.
        sleepFor(200);
	}
	    
    private static void sleepFor(int milliseconds)
	{ 
    	try 
    	{
    		Thread.sleep(milliseconds); 
    	} 
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
	}
    
    /**
     * Each overlay state draws the background, the fixed highlight and the stars under its window.
     * The game-center state passes 0 for the first button where the others pass -1, and only that
     * state reacts to a touch on button 0.
     */
    public final void render(Graphics canvas)
    {
        DrawUtil.fillScreen(canvas, 0x000000);
        switch(menuState)
        {
			case STATE_MAIN_MENU :
	            {
	    			drawBackground(canvas);
	    			
	    			drawMenu(canvas);
	    			
	    			updateStars(canvas);
	            }break;

	        case STATE_QQ_GAME:
	        	{
	        		drawBackground(canvas);
	            	drawHighlight(canvas);
	        		
	            	updateStars(canvas);
	        		
	            	popup.paint(canvas);
	        		Globals.buttonBar.paintButtons(canvas, 0, -1, 1);
	        	}break;
	        
			case STATE_HELP:
	        case STATE_ABOUT:
	            
	        	{
	        		drawBackground(canvas);
	            	drawHighlight(canvas);
	        		
	            	updateStars(canvas);
	        		
	            	
	            	popup.paint(canvas);
	        		Globals.buttonBar.paintButtons(canvas, -1, -1, 1);
	        	}break;

       
	        case STATE_SETTINGS:
            {
            	drawBackground(canvas);
            	drawHighlight(canvas);
        		
            	updateStars(canvas);
        		
            	
            	subScreen.paint(canvas);
        		Globals.buttonBar.paintButtons(canvas, -1, -1, 1);
               
            	
            }break;	            
	        
	    }//end switch   
        
  }//end render

    /**
     * Each star waits out its delay, then draws and steps every frame. When advanceFrame returns
     * true, the star gets a new delay of 0 to 9 frames and a new random spot.
     */
    private void updateStars(Graphics canvas) 
   {
        
    for (int i = 0; i < stars.length; i++) 
    {
        if (starDelays[i] > 0) 
        {
            starDelays[i]--;
        } 
        else 
        {
            stars[i].draw(canvas);

                boolean isFinished = stars[i].advanceFrame();
                if (isFinished) 
                {
                    starDelays[i] = Math.abs(random.nextInt()) % 10;
                    stars[i].setPosition(Math.abs(random.nextInt()) % iconWidth, Math.abs(random.nextInt()) % iconHeight);
                }
            }
        }
    }    
    
    /**绘制界面背景*/
    private void drawBackground(Graphics canvas) 
    {
        DrawUtil.fillScreen(canvas, 0x000000);
        canvas.drawImage(icon, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    
    /**绘制界面文字*/
    private void drawMenu(Graphics canvas)
    {
        // Rows start at y 181 and are 20 pixels apart. A hidden game-center entry does not advance
        // y, so the rows below it move up.
        int y = 181;

        for (int i = 0; i < menuLabels.length; i++) 
        {
        	if((i == 2) && !showQQGame)
        	{
        		continue;
        	}
        	
        	boolean isSelected = i == selectedIndex;
        	int color = DrawUtil.rgb(0x67, 0x66, 0x98);        			        					        
            if (isSelected) 
            {
                // The bar is drawn twice: once ending at x 120 and once mirrored starting at x
                // 120, giving a bar centred on the 240-pixel width.
                int xoffset = 120 - itemWidths[introFrame];

                //draw for select image
                
                canvas.drawImage(itemImages[introFrame], xoffset, y - 0, Graphics.LEFT | Graphics.TOP);
                canvas.drawRegion(itemImages[introFrame], 0, 0, itemWidths[introFrame], itemHeight, Sprite.TRANS_MIRROR, 120, y - 0, Graphics.LEFT | Graphics.TOP);
                color = DrawUtil.rgb(0xff, 0xff, 0xff);                
            }
    	    // Labels are centred at 12 pixels per character: a four-character label gives w 48 and
    	    // x 96.
    	    int w = menuLabels[i].length()*12;
  
    	    canvas.setColor(color);	    
    	    Globals.bitmapFont.drawString(canvas, menuLabels[i], (240-w)/2, y - 0, Graphics.LEFT | Graphics.TOP);
            
    	    y += 20;
        }

        if (introPending) 
        {
            if (introFrame < 5) 
            {
            	introFrame++;
            } 
            else 
            {
            	introPending = false;
            }
        }
    }
    
    /**
     * Finds the selected row, skipping the hidden entry. With entry 2 hidden and selectedIndex 3,
     * only two rows are added, so the bar lands at 221, the third visible row. All labels keep the
     * unselected colour here.
     */
    private void drawHighlight(Graphics canvas)
    {
        int y = 181;
        
        int highlightY = y ;
        for (int j = 0; j < selectedIndex; j++) 
        {
    		if((j==2) && !showQQGame)
        	{
        		continue;
        	}            	
       	
        	highlightY += 20;
		}
        canvas.drawImage(itemImages[5], 120 - itemWidths[5], highlightY - 0, Graphics.LEFT | Graphics.TOP);
        canvas.drawRegion(itemImages[5], 0, 0, itemWidths[5], itemHeight, Sprite.TRANS_MIRROR, 120, highlightY - 0, Graphics.LEFT | Graphics.TOP);
        canvas.setColor(0x67, 0x66, 0x98);              

        
        for (int i = 0; i < menuLabels.length; i++) 
        {
        	if((i == 2) && !showQQGame)
        	{
        		continue;
        	}
        	
    	    int w = menuLabels[i].length()*12;
    	    Globals.bitmapFont.drawString(canvas, menuLabels[i], (240-w)/2, y - 0, Graphics.LEFT | Graphics.TOP);
            
    	    y += 20;
        }
    }

    /**
     * In help and about, key -7 is the only key handled, and it asks to return to the main menu.
     */
    public final void onKeyPressed(int keycode)
    {
        switch(menuState)
        {
			case STATE_MAIN_MENU :
            {
			 handleMenuKey(keycode);
            }break;
            
			case STATE_HELP:
	        case STATE_ABOUT:  
	        	{
	        		 if (keycode == -7) 
	        		 {
	        			 pendingAction = STATE_MAIN_MENU;
	        		 }

	        	}break;
	        	
	        case STATE_QQ_GAME:
	        	{
	        		handleQQGameKey(keycode);
	        	}break;
			
			case STATE_SETTINGS:
		    {
		    	forwardKey(keycode);
		    }break;	        
        }
    }

    
   /**设置界面项操作*/
    private void forwardKey(int keycode) 
   {
        // Key -7 leaves settings without reaching subScreen. Other keys are passed on.
        if (keycode == -7) {
        	pendingAction = STATE_MAIN_MENU;
            return;
        }
       subScreen.handleCommand(keycode);
    }

    /**处理游戏中心按键事件操作*/
    private void handleQQGameKey(int keycode) 
    {
    	// Key -6 asks the platform to open the URL from the QQGameUrl application property. Any
    	// failure is ignored and the menu stays on this screen.
    	if(keycode == -6)
    	{
    		try {
        		String qqGameUrl = Globals.midlet.getAppProperty("QQGameUrl");
        		 Globals.midlet.platformRequest(qqGameUrl);
        	} catch (Exception ex) 
        	{   
        	}
    	}
    	else if(keycode == -7)
    	{
    		pendingAction = STATE_MAIN_MENU; 
    		return;
    	}
    }

    /**首页按键操作*/
    private void handleMenuKey(int keycode) 
    {
        // 50, 56 and 53 are the MIDP keypad codes for 2, 8 and 5.
        switch(keycode)
        {
			case -1:			
			case 50:
				{
					moveCursorUp();
				}break;
			case -2:				
			case 56:
				{
					moveCursorDown();
				}break;
			case -5:				
			case 53:
				{
					activateItem();
				}break;				
        }
    }

    
    /**向上移动操作*/
    private void moveCursorUp() 
    {
    	
    	// With entry 2 hidden, up from 3 jumps to 1. Up from 0 wraps to the last entry.
    	if(selectedIndex == 3 && !showQQGame)
    	{
    		selectedIndex = 1;
    	}
    	else if (selectedIndex > 0) 
        {
            --selectedIndex;
        } 
        else 
        {
            selectedIndex = menuLabels.length - 1;
        }
        introPending = true;
        introFrame = 0;
    }

    /**向下移动*/
    private void moveCursorDown() 
    {
        
    	// With entry 2 hidden, down from 1 jumps to 3. Down from the last entry wraps to 0.
    	if(selectedIndex == 1 && !showQQGame)
    	{
    		selectedIndex = 3;
    	}    	
    	else if (selectedIndex < menuLabels.length - 1) 
        {
            ++selectedIndex;
        } 
        else 
        {
            selectedIndex = 0;
        }
        introPending = true;
        introFrame = 0;
    }

    /**恢复暂停的音乐，切换到待处理的状态*/
    public final void onUpdate() 
    {
    	checkMusic();
    	
    	this.switchState(pendingAction);
        
        switch(menuState)
        {
			case STATE_ABOUT:
	        case STATE_HELP:
	        	{
	        		popup.onUpdate();
	        		
	        	}break;
        }
    }
    
    private static void checkMusic() 
    {
        if (AudioPlayer.getInstance().getPlayerState() == 300) 
        {
            AudioPlayer.getInstance().resume();
        }
    }


    /**点击首页操作*/
    private void activateItem() 
    {       
    	// Start game replaces the whole scene and exit stops the canvas at once. The other entries
    	// only set pendingAction for the next onUpdate.
    	switch(selectedIndex)
        {
			case 0:	//开始游戏
            {
            	Globals.sceneManager.setScene(new SongSelectCanvas());
            	
            }break;
            
            case 1:	//设置
            {
                pendingAction = STATE_SETTINGS;
            }break;
            
            case 2: //游戏大厅
            {
            	 pendingAction = STATE_QQ_GAME;
            }
            break;                        	
            
            case 3:		//游戏帮助                            		
            {
                pendingAction = STATE_HELP;
            }break;
            
            case 4: //游戏关于
            {
            	pendingAction = STATE_ABOUT;
            }
            break;
            case 5:  //退出
            {
            	Globals.canvas.stop();
            }
           break;

        }
    }
    
    /**处理场景切换操作*/
    private void switchState(int newState)
    {
    	            
    	// onUpdate calls this every frame, so an overlay is only built when the state actually
    	// changes.
    	if (menuState == newState) 
    	{
            return;
        }

        switch (newState) 
        {        
	        case STATE_MAIN_MENU:
	            {
	                // Returning to the menu calls onExit on the overlay and drops it, so the next
	                // visit builds a new one.
	                if (subScreen != null) 
	                {
	                    subScreen.onExit();
	                    subScreen = null;
	                }
	                
	                if(popup != null)
	                {
	                	popup.onExit();
	                	popup = null;
	                }

	                introPending = true;
	                introFrame = 0;
	            }
	            break;	  
            
            case STATE_SETTINGS:
                {
                    subScreen = new SettingWindow(true);                    
                }
                break;

            case STATE_HELP:
                {
                	popup = new ScrollingLyrics(true, Globals.helpText, Globals.helpTextColors, 1);
                   
                }
                break;
                
            case STATE_ABOUT:
            {              
              	ResourceUtil loader = new ResourceUtil();
            	// Shows the second '&'-separated field of info.fs, so that file needs at least two
            	// fields.
            	String aboutInfo = loader.readVerifiedString("info.fs");
            	String info[] = ResourceUtil.splitString(aboutInfo, '&');
            	popup = new ScrollingLyrics(true, info[1], null, 1);	
            }break;
            
            case STATE_QQ_GAME:
            {
            	// Uses the same logo string whose "null" value hides this entry.
            	String message = "登录“" + LogoStrings.logos[LogoStrings.logos.length-2] + "”，会自动打开网络链接，是否确定？";
            	
            	popup = new ScrollingLyrics(true, message, null, 1);
            }break;
               
        }

        menuState = newState;
    }

    /**停止音乐*/
    public final void onResume() 
    {

    }
    

    /**
     * Audio is stopped on pause. onResume does not restart it, but checkMusic in onUpdate may
     * resume it.
     */
    public final void onPause()
    {
    	AudioPlayer.getInstance().stop();

    }


	
    /**
     * A touch on button 2 returns to the main menu in every overlay. In the game-center state,
     * buttons 2 and 0 act like keys -7 and -6.
     */
    public final void onPointerPressed(int x, int y) 
	{
        switch(menuState)
        {
		case STATE_MAIN_MENU:
            {
            	handleMenuTouch(x, y);
            }break;	                      
            
		case STATE_HELP:
        case STATE_ABOUT:          
        	{
        		if(Globals.buttonBar.getTouchedButton(x, y) == 2)
        		{
        			pendingAction = STATE_MAIN_MENU;
        			return;
        		}        		
        		
        	} break;
        
        case STATE_QQ_GAME:
    	{
    		if(Globals.buttonBar.getTouchedButton(x, y) == 2)
    		{
    			handleQQGameKey(-7);
    			return;
    		}
    		else if(Globals.buttonBar.getTouchedButton(x, y) == 0)
    		{
    			handleQQGameKey(-6);
    			return;
    		}

    		}break;
			case STATE_SETTINGS:
            {
            	if (Globals.buttonBar.getTouchedButton(x, y) == 2)
				{
					pendingAction = STATE_MAIN_MENU;
					return;
				}
            	
            	// Touches that do not hit button 2 are passed on to the settings window.
            	subScreen.handlePointer(x, y);

            }break;	            
        }
    
	}

    
    /**
     * The hit area is 48 pixels wide from x 96, with 20-pixel rows from y 178. For y 230 the row
     * is (230-178)/20 = 2. With the game-center entry hidden, the area has five rows and row 2
     * maps to item 3.
     */
    private void handleMenuTouch(int x, int y) 
    {
    	
    	int regionNumber = 	-1;
    	int positionY = 178;
    	int menuCount = 6;
    	
    	if(!showQQGame){
    		menuCount -= 1;
    	}

		if (ResourceUtil.inRect(x, y, 96, positionY, 48, 20 * menuCount)) 
		{
			regionNumber = (y - positionY) / 20;
			if(regionNumber >= 2 && !showQQGame){
				regionNumber++;
			}
			if(regionNumber > menuCount){
				regionNumber = menuCount - 1;
			}			
		}

		if (regionNumber == -1) 
		{
			return;
		}

		// Tapping the selected entry activates it. Tapping any other entry only selects it and
		// restarts the bar animation.
		if (regionNumber == selectedIndex) 
		{
			activateItem();
			return;
		}

		selectedIndex = regionNumber;
		introPending = true;
		introFrame = 0;
    }
        
}//end class MainMenu
