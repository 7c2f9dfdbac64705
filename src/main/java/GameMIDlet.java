/*
 * Runs a MIDP game. The lifecycle callbacks start, pause and destroy one game thread. Each pass of
 * its run loop picks the active screen from DataStore's GUI ID, advances it and repaints the
 * canvas synchronously. Before any GUI runs, a configuration sequence of screens (splash, optional
 * language choice, sound setup, logo) is driven by screenID_sysConfig and then hands control to
 * GUI ID 0. Key presses and commands arrive on platform threads and go either to the current GUI
 * or, during configuration, to stored state that the loop acts on; subclasses supply the
 * per-screen drawing, logic and resource hooks.
 */
import com.sincetimes.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class GameMIDlet extends MIDlet
    implements GUIInterface, CommandListener, Runnable
{


	/**
	 * Static so the trial check in startApp runs once per loaded class, not again each time the
	 * platform calls startApp to resume after a pause.
	 */
	private static boolean isMasTrialStarted = false;
	
	
	/**
	 * Set while the splash screen (configuration screen 4) runs; each loop frame then sleeps an
	 * extra 100 ms, so a frame takes at least 120 ms.
	 */
	boolean threadSleep;
    protected void startApp()
    	throws MIDletStateChangeException
    { 
    	if(!isMasTrialStarted){
    		// If the check fails, the MIDlet ends before any game data is loaded or the thread
    		// starts.
    		if( !TrialOnLaunches.checkOnLaunchesBilling(this) ) {
                notifyDestroyed();
                return;
            }
    		isMasTrialStarted = true;
    	}
  	
    	// Both the first start and every resume go through here; startGameScreen tells them apart
    	// with isStartedApp.
    	startGameScreen(); 
    } 
    
    public abstract void switchGUI();
    public abstract void initGUI();
    public abstract void engine(int frameTime, int currentTime);
    public abstract void draw(Graphics graphics, boolean mustRepaint);
    public abstract void keyRepeated(int keyCode, int gameAction);
    public abstract void keyReleased(int keyCode, int gameAction);
    public abstract void commandAction(Command command);
    /**
     * Maps DataStore's GUI ID to the screen the loop should drive; null means no GUI this frame,
     * either because configuration is running or because ID 4 asked to exit. ID 1 makes the MIDlet
     * itself the GUI, while IDs 2, 3 and any other value return the current handle, so the active
     * GUI is kept.
     */
    private GUIInterface getGUIHandle()
    {
        if(isSysConfig)
            return null;
        switch(DataStore.getGUIID())
        {
        case 0:
            return menuGUIHandle;

        case 1:
            return this;

        case 2:
            return curGUIHandle;

        case 3:
            return curGUIHandle;

        case 4:
            // Setting this ends the run loop after the current frame; the loop then tears the game
            // down.
            isDestroyedApp = true;
            break;

        default:
            return curGUIHandle;
        }
        return null;
    }

    /**
     * Returns a smoothed frame time: the average of the last 8 intervals, each capped at 500 ms,
     * kept in a ring buffer with a running sum. sysCount still gets the uncapped interval.
     * Example: after resetSysClock all 8 slots hold 40 and the sum is 320; a 600 ms stall stores
     * 500, the sum becomes 320 - 40 + 500 = 780 and the result is 780 >> 3 = 97.
     */
    private int getSysInterval()
    {
        long l = System.currentTimeMillis();
        int i = (int)(l - lastSysTime);
        sysCount += i;
        lastSysTime = l;
        if(i > 500)
            i = 500;
        timePieceSum -= timePieces[timePiecesCount];
        timePieceSum += i;
        timePieces[timePiecesCount] = i;
        // Plus binds tighter than &, so the index wraps from 7 to 0; the buffer size must stay a
        // power of two for this mask and the shift below.
        timePiecesCount = timePiecesCount + 1 & 7;
        return timePieceSum >> 3;
    }

    /**
     * Seeds all 8 slots with 40 ms (sum 320) so the average starts at 40 rather than absorbing a
     * long load; the loop calls this after a new GUI's initGUI so setup time is not counted as a
     * frame.
     */
    protected void resetSysClock()
    {
        sysCount = 0;
        lastSysTime = System.currentTimeMillis();
        timePiecesCount = 0;
        for(int i = 0; i < 8; i++)
            timePieces[i] = 40;

        timePieceSum = 320;
    }

    /**
     * Screens 1 and 2 are a menu and a dialog drawn by DrawTools, 3 and 4 are subclass logos;
     * screen 1 forces a full and content repaint every frame.
     */
    private void draw_sysConfig(Graphics graphics)
    {
        switch(screenID_sysConfig)
        {
        case 1:
        	DataStore.isRepaintAll = true;
            DataStore.isRepaintContent = true;
            DrawTools.draw(graphics);
            break;

        case 2:
            DrawTools.draw(graphics);
            break;

        case 3:
            drawLogo(graphics);
            break;
        case 4:
        	drawLogo1(graphics);
        	break;
        }
    }

    /**
     * Advances configuration one frame and returns whether to repaint. Screen -1 loads resources
     * and moves to 4 (splash); 4 moves to 2 (sound setup) after 40 frames; 1 (language) moves to 2
     * on confirmation; 2 moves to 3 (logo) on any command; 3 ends configuration and selects GUI ID
     * 0.
     */
    private boolean engine_sysConfig(int frameTime, int currentTime)
    {
        String languages[] = null;
        boolean mustRepaint = true;
        switch(screenID_sysConfig)
        {
        default:
            break;

        case -1: 
            prepareLogoRes();
            prepareSpLogo();
            screenID_sysConfig = 4;

            // Runs the splash in the same frame so the first repaint already shows it; the
            // recursion is one level deep because screen 4 never returns to -1.
            mustRepaint = engine_sysConfig(frameTime, currentTime);

            break;
            
        case 1:
            // Language choice is offered only on a first run; otherwise the screen goes straight
            // to sound setup.
            if(!DataStore.isFirstRun)
            {
                screenID_sysConfig = 2;
                break;
            }
            // The first visit builds the menu; later frames only poll pendingCommand, which
            // commandAction or the select key fills from another thread.
            if(!isSelectLanguage)
            {
                languages = ResLoader.getLanguageString();
                languageNum = languages.length;
                languageNames = new String[languageNum];
                for(int k = 0; k < languageNum; k++)
                {
                    ResLoader.getStringPosIndex(k);
                    languageNames[k] = ResLoader.getString(1);
                }

                curLanguageID = ResLoader.getSupportLanguageCode();
                // A result of -1 falls back to the first language entry.
                if(curLanguageID == -1)
                    curLanguageID = 0;
                // Command type 4 is Command.OK; the soft key shows the highlighted language name
                // and is replaced as the selection moves.
                leftSoftCmd = new Command(languageNames[curLanguageID], 4, 1);
                canvasInterface.createCommand(leftSoftCmd, null);
                DrawTools.showMenu(languages.length, null, -1, 1, 0, 0, sWidth, sHeight);
                for(int l = 0; l < languages.length; l++)
                {
                    DrawTools.addMenuItem(l, null, languages[l], 0);
                    System.out.println("GameMIDlet");
                }

                // curScreenCmdID follows curLanguageID step for step in keyPressed_sysConfig.
                DataStore.curScreenCmdID = curLanguageID;
                isSelectLanguage = true;
                break;
            }
            if(pendingCommand == null)
                break;
            // Only the language soft key confirms; any other command is dropped and the screen
            // waits for the next one.
            if(pendingCommand == leftSoftCmd)
            {
                // The same call used above to read each language's name, here leaving the chosen
                // language selected for the getString calls that follow.
                ResLoader.getStringPosIndex(curLanguageID);
                DrawTools.clear();
                canvasInterface.destroyCommand(leftSoftCmd);
                leftSoftCmd = null;
                screenID_sysConfig = 2;
            }
            pendingCommand = null;
            break;

        case 2:
            if(!isSoundSetupShown)
            {
                // Types 4 and 3 are Command.OK and Command.CANCEL: the left key turns sound on,
                // the right key turns it off.
                leftSoftCmd = new Command(ResLoader.getString(15), 4, 1);
                rightSoftCmd = new Command(ResLoader.getString(5), 3, 1);
                canvasInterface.createCommand(leftSoftCmd, null);
                canvasInterface.createCommand(rightSoftCmd, null);
                DrawTools.showDialog(ResLoader.getImage(43, "r"), -1, 1, 0, 0, sWidth, sHeight);
                DrawTools.getMsgStrings(ResLoader.getString(19));
                DataStore.isRepaintContent = true;
                isSoundSetupShown = true;
                break;
            }
            if(pendingCommand == null)
                break;
            if(pendingCommand == leftSoftCmd)
            {
                // Var 9 stores the choice, 0 for on and 1 for off; the null checks let the choice
                // be saved even without a sound controller.
                DataStore.setVar(9, 0);
                if(soundInterface != null)
                    soundInterface.setSoundState(true);
            } else
            if(pendingCommand == rightSoftCmd)
            {
                DataStore.setVar(9, 1);
                if(soundInterface != null)
                    soundInterface.setSoundState(false);
            }
            // Any other non-null command also closes the dialog, leaving var 9 unchanged.
            DrawTools.clear();
            canvasInterface.destroyCommand(leftSoftCmd);
            canvasInterface.destroyCommand(rightSoftCmd);
            leftSoftCmd = null;
            rightSoftCmd = null;
            screenID_sysConfig = 3;
            DataStore.isFirstRun = false;
            break;

        case 3:
            // engine_logo returns false when the logo is done; configuration then ends, GUI ID 0
            // is selected, and mustRepaint false skips drawing a frame that has no screen.
            if(!engine_logo(frameTime, currentTime))
            {
                endSysConfig();
                screenID_sysConfig = -1;
                isSysConfig = false;
                mustRepaint = false;
                DataStore.setGUIID(0);
            }
            break;
            
        case 4:
            
            // DoomsDay.logoTime counts splash frames; at 40 frames of at least 120 ms each, the
            // splash lasts at least 4.8 s before sound setup, and the counter is reset for any
            // later splash.
            threadSleep = true;
            //check for switching of the interface
            if(++DoomsDay.logoTime >= 40)
            {
               
                DoomsDay.logoTime = 0;
                releaseSpLogo();
                threadSleep = false;
                screenID_sysConfig = 2;
            }
            //engine the interface
            if(!engine_Splogo(frameTime, 15000))
            {
                // engine_Splogo gets a fixed 15000 rather than sysCount; if it returns false,
                // configuration ends at once and sound setup and the logo are skipped.
                endSysConfig();
                screenID_sysConfig = -1;
                isSysConfig = false;
                mustRepaint = false;
                DataStore.setGUIID(0);
            }
            

        }
        return mustRepaint;
    }

    /**
     * Handles keys only on screens 1, 3 and 4. Codes 56, 50 and 53 are the Canvas KEY_NUM8,
     * KEY_NUM2 and KEY_NUM5 constants, and game actions 6, 1 and 8 are DOWN, UP and FIRE, so both
     * the keypad and the navigation keys work.
     */
    private void keyPressed_sysConfig(int keyCode, int gameAction)
    {
        switch(screenID_sysConfig)
        {
        case 1:
            if(keyCode == 56 || gameAction == 6)
            {
                // The bounds keep curLanguageID in 0..languageNum-1; the menu highlight,
                // curScreenCmdID and the soft key label all move together by one step.
                if(curLanguageID < languageNum - 1)
                {
                	DataStore.curScreenCmdID++;
                    DrawTools.nextPage(1);
                    curLanguageID++;
                    canvasInterface.showCanvas(canvasFlag);
                    leftSoftCmd = new Command(languageNames[curLanguageID], 4, 1);
                    canvasInterface.createCommand(leftSoftCmd, null);
                }
            } else
            if(keyCode == 50 || gameAction == 1)
            {
                if(curLanguageID > 0)
                {
                    DataStore.curScreenCmdID--;
                    DrawTools.nextPage(-1);
                    curLanguageID--;
                    canvasInterface.showCanvas(canvasFlag);
                    leftSoftCmd = new Command(languageNames[curLanguageID], 4, 1);
                    canvasInterface.createCommand(leftSoftCmd, null);
                }
            } else
            if(keyCode == 53 || gameAction == 8)
                pendingCommand = leftSoftCmd;
            break;

        case 3:
            keyPressed(keyCode, gameAction);
            break;
        case 4:
        	keyPressed_logo(keyCode, gameAction);
        	break;
        default:
            break;
        }
    }

    private void endSysConfig()
    {
        onSysConfigEnd();
    }
    private void releaseSpLogo()
    {
        freeSpLogo();
    }
    private void prepareSpLogo()
    {
        loadSpLogo();
    }

    private void prepareLogoRes()
    {
        loadLogoRes();
    }
    ///////////////////////////////////////////////////////////////////
    public abstract void keyPressed_logo(int keyCode, int gameAction);
    public abstract void keyPressed(int keyCode, int gameAction);

    protected abstract void updateMenu();

    protected abstract void updateGUI(int frameTime, int currentTime);

    protected abstract void drawCover(Graphics graphics);

    protected abstract void drawLogo1(Graphics g);
    
    protected abstract void drawLogo(Graphics graphics);

    protected abstract boolean engine_Splogo(int frameTime, int currentTime);
    
    protected abstract boolean engine_logo(int frameTime, int currentTime);

    protected abstract void onSysConfigEnd();
    
    protected abstract void freeSpLogo();
    
    protected abstract void loadSpLogo();

    protected abstract void loadLogoRes();

    protected abstract void releaseResources();

    protected abstract void initGameState();

    protected abstract void releaseGameState();

    protected abstract void onPause();

    protected abstract void onResumeLogo();
    protected abstract void loadGameData();

    protected abstract void destroy();

    ///////////////////////////////////////////////////////////////////
    public void commandAction(Command command, Displayable displayable)
    {
        // Runs on the platform event thread; during configuration the command is only stored, for
        // the game thread to consume.
        if(curGUIHandle != null)
            curGUIHandle.commandAction(command);
        else
        if(isSysConfig)
            pendingCommand = command;
    }

    public void keyReleased(int keyCode)
    {
        // Raw code and game action both go to the GUI; during configuration, releases and repeats
        // are ignored.
        if(curGUIHandle != null)
            curGUIHandle.keyReleased(keyCode, ((Canvas)canvasInterface).getGameAction(keyCode));
    }

    public void keyRepeated(int keyCode)
    {
        if(curGUIHandle != null)
            curGUIHandle.keyRepeated(keyCode, ((Canvas)canvasInterface).getGameAction(keyCode));
    }

    public void keyPressed(int keyCode)
    {
        if(curGUIHandle != null)
            curGUIHandle.keyPressed(keyCode, ((Canvas)canvasInterface).getGameAction(keyCode));
        else
        if(isSysConfig)
            keyPressed_sysConfig(keyCode, ((Canvas)canvasInterface).getGameAction(keyCode));
    }

    /**
     * Painting happens only inside repaint(), which sets isPainting around serviceRepaints; paints
     * the platform starts on its own are ignored, so only the game thread decides when frames are
     * drawn.
     */
    public void draw(Graphics graphics)
    {
        if(!isPainting)
            return;
        if(curGUIHandle != null)
        {
            // The cover is drawn once, on the first GUI frame after DataStore.isRepaintAll is set, for
            // example by the language screen.
            if(curGUIHandle != this && DataStore.isRepaintAll)
            {
                drawCover(graphics);
                DataStore.isRepaintAll = false;
                DataStore.isRepaintContent = true;
            }
            // An exception in a GUI's draw is printed and the frame is skipped, so the loop keeps
            // running.
            try{
            	curGUIHandle.draw(graphics, canvasFlag);
            }catch (Exception e){
            	System.out.println(e);
            }
            
        } else
        if(isSysConfig)
            draw_sysConfig(graphics);
    }

    /**
     * serviceRepaints blocks until paint has run, so isPainting is true for exactly that call and
     * the next engine step never overlaps drawing.
     */
    public void repaint()
    {
        isPainting = true;
        Canvas canvas = canvasInterface;
        canvas.repaint();
        canvas.serviceRepaints();
        isPainting = false;
    }

    /**
     * One iteration per frame: measure the interval, pick the GUI, let it request a switch, then
     * advance and draw. The loop stops when pausing or destroying sets a flag; pauseApp and
     * destroyApp join this thread, so they continue only after the current frame ends.
     */
    public void run()
    {
        try {
            while(!isDestroyedApp && !isPausedApp) 
            {
                int frameTime = getSysInterval();
                curGUIHandle = getGUIHandle();
                if(curGUIHandle != null)
                {
                    // switchGUI may change DataStore's GUI ID; a new handle gets initGUI before
                    // its first engine call, and the clock reset keeps its loading time out of the
                    // frame average.
                    curGUIHandle.switchGUI();
                    GUIInterface nextGUIHandle = getGUIHandle();
                    if(curGUIHandle != nextGUIHandle)
                    {
                        if(nextGUIHandle != null)
                        {
                            nextGUIHandle.initGUI();
                            resetSysClock();
                        }
                        curGUIHandle = nextGUIHandle;
                    } else
                    if(curGUIHandle == menuGUIHandle)
                        updateMenu();
                    // Checked again because switchGUI may have requested exit (ID 4) during this
                    // same frame.
                    if(!isDestroyedApp && !isPausedApp)
                    {
                        // updateGUI is the subclass's shared per-frame step for every GUI except
                        // the MIDlet itself; both calls get sysCount, the uncapped elapsed total.
                        if(curGUIHandle != this)
                            updateGUI(frameTime, sysCount);
                        curGUIHandle.engine(frameTime, sysCount);
                        repaint();
                    }
                } else
                if(isSysConfig)
                {
                    boolean mustRepaint = engine_sysConfig(frameTime, sysCount);
                    if(!isDestroyedApp && !isPausedApp && mustRepaint)
                        repaint();
                }
                
                if(threadSleep)
                {
                	try
                    {
	                    Thread.sleep(100);
	                } catch(InterruptedException e) { }
                }
                // Each frame lasts at least 20 ms. Frame times are averaged in whole ms, so on a
                // host much faster than a phone a loop that only yields measures 0 ms frames and
                // the game stands still.
                try
                {
                    Thread.sleep(20);
                } catch(InterruptedException e) { }
            }

            // Only signals destruction when the exit came from the loop (GUI ID 4), not when
            // destroyApp already started it. The release destroyApp does is done here first, as
            // notifyDestroyed does not call destroyApp.
            if(isDestroyedApp && !isDestroyHandled)
            {
                // Same release order as destroyApp; destroyGame's flag keeps destroy from running
                // twice.
                soundInterface.stopSound();
                releaseResources();
                releaseGameState();
                destroyGame();
                notifyDestroyed();
            }
        }
        catch(Throwable throwable)
        {
            // A failure ends the MIDlet instead of leaving it frozen.
            System.out.println(throwable);
            notifyDestroyed();
        }
    }
  
    /**
     * isDestroyHandled is set first so the loop skips its own teardown; joining the thread waits
     * for the current frame to end before resources are released. Any Throwable is swallowed so
     * the platform's destroy call returns normally.
     */
    protected void destroyApp(boolean unconditional)
    {
    	try{
	        isDestroyHandled = true;
	        isDestroyedApp = true;
	        soundInterface.stopSound();
	        if(gameThread != null)
	            try
	            {
	                gameThread.join();
	                gameThread = null;
	            }
	            catch(InterruptedException e) { }
	        releaseResources();
	        releaseGameState();
	        destroyGame();
    	}catch (Throwable e) {
			return;
		}
	    
    }
    /**
     * Resumes after a pause on a new thread. lastSysTime is reset so the paused time is not
     * counted: without it, a 10 s pause would add 10000 ms to sysCount on the first frame,
     * although the frame average would cap it at 500.
     */
    protected void returnFromMIDletBreak()
    {
    	try{
	        // Here -1 means configuration is not running, which holds both before its first frame
	        // and after it ends.
	        if(screenID_sysConfig == -1)
	            onResumeLogo();
	        DataStore.isRepaintContent = true;
	        lastSysTime = System.currentTimeMillis();
	        isPausedApp = false;
	        if(gameThread == null)
	        {
	            gameThread = new Thread(this);
	            gameThread.start();
	        }
	        // While configuration runs, DrawTools.nextPage is called with a step of 0, unlike the
	        // plus or minus 1 steps used to move the language highlight.
	        if(screenID_sysConfig != -1)
	            DrawTools.nextPage(0);
    		}catch (Throwable e) {
    			return;
    		}
    }

    /**
     * isPausedApp ends the loop and the join waits for it; gameThread is cleared so
     * returnFromMIDletBreak starts a fresh thread.
     */
    protected void pauseApp()
    {
    	try{
	        isPausedApp = true;
	        soundInterface.stopSound();
	        if(gameThread != null)
	            try
	            {
	                gameThread.join();
	                gameThread = null;
	            }
	            catch(InterruptedException e) { }
	        onPause();
    	}catch (Throwable e) {
			return;
		}
    }

    /**
     * The first call sets isSysConfig before the thread starts, so the loop's first frame runs the
     * configuration sequence; later calls resume instead.
     */
    protected void startGameScreen()
    {
    	try{
	        if(isStartedApp)
	        {
	            returnFromMIDletBreak();
	        } 
	        else
	        {
	            isSysConfig = true;
	            DataStore.setItemState(11, 1);
				
	            loadGameData();

	            initGameState();
	            canvasInterface.getMIDletHandle(this);
	            canvasInterface.showCanvas(true);
            
	            if(gameThread == null)
	            {
	            	gameThread = new Thread(this);
	            	gameThread.start();
	            }
	            isStartedApp = true;
        	}
    
    	}
    	catch (Throwable e) {
    		// The game cannot start, so the MIDlet ends instead of showing a blank screen.
    		System.out.println(e);
    		notifyDestroyed();
			return;
		}
    }
    /**
     * Guarded by isDestroyedGame, so destroy and closing the resource stream happen once,
     * whichever of destroyApp or the loop gets there first.
     */
    private void destroyGame()
    {
        if(!isDestroyedGame)
        {
            destroy();
           
            ResLoader.closeDataInputStream();
            isDestroyedGame = true;
        }
    }

    /**
     * The static handle is set by the constructor, so it refers to the most recently constructed
     * instance.
     */
    public static GameMIDlet getGameMIDletHandle()
    {
        return gameMIDletHandle;
    }

    /**
     * Sets every field to a neutral value, then builds the canvas, sound, menu and resources. A
     * Throwable in that part is printed and construction still returns, leaving later fields at
     * those values. timePieces must be allocated before resetSysClock writes into it, and the
     * static sWidth and sHeight are read once from the canvas size.
     */
    public GameMIDlet()
    {
        System.out.println("GameMIDlet construction.");
        sysCount = -1;
        lastSysTime = -1L;
        timePiecesCount = -1;
        timePieces = null;
        timePieceSum = -1;
        curGUIHandle = null;
        canvasInterface = null;
        soundInterface = null;
        menuGUIHandle = null;
        isDestroyedApp = false;
        isStartedApp = false;
        isDestroyHandled = false;
        isPausedApp = false;
        isDestroyedGame = false;
        canvasFlag = false;
        isPainting = false;
        isSysConfig = false;
        screenID_sysConfig = -1;
        pendingCommand = null;
        isSoundSetupShown = false;
        leftSoftCmd = null;
        rightSoftCmd = null;
        languageNames = null;
        isSelectLanguage = false;
        gameThread = null;
        gameMIDletHandle = this;
        try{
	        timePieces = new int[8];
	        resetSysClock();
	        canvasInterface = new GameCanvas();
	        sWidth = ((Canvas) canvasInterface).getWidth();
	        sHeight = ((Canvas)canvasInterface).getHeight();
	        soundInterface = new SoundControl();
	        DataStore.setItemState(10, 1);
	        menuGUIHandle = new MenuGUI(canvasInterface);
	        DataStore.loadSettings();
	        ResLoader.initialize();
	        // Item state 12 is set when the resource data holds only one language.
	        if(ResLoader.getLanguageString().length == 1)
	            DataStore.setItemState(12, 1);
	        DrawTools.setColors(menuGUIHandle.getColor());
	        DataStore.setItemState(13, 1);
	        DataStore.setItemState(14, 1);
        
        }catch (Throwable e) {
        	System.out.println(e);
		}
        
        System.out.println("return from GameMIDlet construction");
        
    }

    private long lastSysTime;
    private int timePieceSum;
    private int timePiecesCount;
    /**
     * True only inside repaint(); draw ignores calls made outside it.
     */
    private boolean isPainting;
    /**
     * Written by the game thread each frame and read by key and command callbacks on the platform
     * thread.
     */
    private GUIInterface curGUIHandle;
    protected GameCanvas canvasInterface;
    protected SoundControl soundInterface;
    protected MenuGUI menuGUIHandle;
    private boolean isDestroyHandled;
    private boolean isDestroyedGame;
    /**
     * Only ever false in this class; passed to showCanvas and to each GUI's draw as its
     * mustRepaint flag.
     */
    private boolean canvasFlag;
    private boolean isSysConfig;
    /**
     * -1 when idle or done, 1 language, 2 sound setup, 3 logo, 4 splash.
     */
    public int screenID_sysConfig;
    /**
     * Passes a command from the event thread to the game thread during configuration; null means
     * none is waiting.
     */
    private Command pendingCommand;
    private boolean isSoundSetupShown;
    private Command leftSoftCmd;
    private Command rightSoftCmd;
    private int curLanguageID;
    private int languageNum;
    String languageNames[];
    private boolean isSelectLanguage;
    private Thread gameThread;
    private int timePieces[];
    private static GameMIDlet gameMIDletHandle = null;
    private boolean isDestroyedApp;
    private boolean isStartedApp;
    private boolean isPausedApp;
    public static int sWidth;
    public static int sHeight;
    /**
     * Milliseconds since the last resetSysClock, a sum of uncapped intervals; passed to GUIs as
     * their current time.
     */
    private int sysCount = 0;
}
