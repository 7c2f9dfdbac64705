import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//regular menu GUI
public class MenuGUI implements GUIInterface
{
	// resource name
	private static final String fileName = new String("m");
	
	// save true color value of sreen
	private static int   []  mColor                     = null;
	// save command info
	private static int   [][]cmdInfo                    = null;
	// save command variable value
	private static String[] cmdTextArray                = null;
	// save command param value
	private static int   [] cmdParamArray               = null;
	// store total  number of command
	private static int       cmdListNum                 = 0;
	
	// store index of next screen or message
	private static int       nextScreenIndex            = 0;
	// store index of previous screen or message
	private static int       preScreenIndex             = 0;
	// screen mode:regular menu or message
	private static int       screenMode                 = 0;
	// byte streaming
	private static DataInputStream dataStream           = null;
	
	// true: screen is changed,change is always needed after load screen
	private static boolean   isChangeDisplayScreen      = false;
	// true: press to select current menu item
	private static boolean   isPressOK                  = false;
	// true: press to go back to the previous screen
	private static boolean   isPressCancel              = false;
	// press phone keys to change focus of menu item
	private static int       pressUpOrDown              = 0;
	// game canvas
	private static GameCanvas gameCanvas                = null;
	// command list
	private static Command[] commands                   = null;
	
	// true: switch to other GUI
	private static boolean   isNeedSwitchGUI            = false;
	// id of the GUI to switch to
	private static int       nextGameGUIID              = 0;
	
	
	//instance
	public MenuGUI(GameCanvas gameMid)
	{
		gameCanvas = gameMid;
		// The menu file starts with one byte holding the screen count, then a two-byte offset per
		// screen, then ten four-byte colour values. readData returns 0 for any read that fails, so
		// a missing file reads as zeros.
		dataStream = new DataInputStream( getClass().getResourceAsStream(fileName) );

		mColor = new int[10];
		
		// read how many screen？
		int screenNum = readData(2);
		
		// skip the screen offset table
		readData(-2*screenNum);
		
		// read true color value of first screen
		int color = readData(4);
		mColor[0] = color;
		// apply true color to menu canvas
		gameCanvas.setFontColor(color);

		// read true color value of second and following screens
		for ( int k = 1; k < 10; k++)
			mColor[k] = readData(4);

		// init array
		DataStore.preScreenCmdID = new int[screenNum];

		// Screens are numbered from 1. loadScreen skips the count byte and 2*(index-1) table
		// bytes, so screen 3 skips 5 bytes and reads its offset from bytes 5 and 6. That offset is
		// then skipped from the byte after the entry.
		loadScreen(1);	
	}// end of Menu
	
	public int[] getColor()
	{
		return mColor;
	}
	
	//loading screen index
	public void loadScreen(int screenIndex)
	{
		// the previous screen's stream is closed before a new one is opened
		try
		{
			dataStream.close();
		}
		catch (Exception e)
		{
		}
		// init stream
		dataStream = new DataInputStream(getClass().getResourceAsStream(fileName));
		
		// skip to screen offset
		readData(-(2*screenIndex-1));
		
		// skip to screen data
		readData(-(readData(3)));
		
		// get screen mode
		screenMode = readData(2);
		
		// the screen to load is chosen by a stored value
		if ( screenMode == 6 )
		{
			// The byte read names a stored variable, and its value is how many bytes to skip in a
			// one-byte table. The byte reached is the screen actually loaded, so a value of 2
			// loads the third entry.
			readData( -DataStore.getVar(readData(2)) );
			loadScreen(readData(2));
		}
		else
		{
			// store id of next screen
			nextScreenIndex = readData(2);
			// store id of previous screen
			preScreenIndex = readData(2);
			
			// Only the default branch asks engine to build a screen. The stream is left just after
			// the previous-screen byte, which is where buildScreen resumes reading.
			switch (screenMode)
			{
				case 3:
					// plot screen
					nextGameGUIID = 1;
					break;

				case 4:
					// dialog screen
					nextGameGUIID = 2;
					break;

				case 5:
					// map screen
					nextGameGUIID = 3;
					break;

				default:
					// another menu screen and message screen, MenuGUI
					nextGameGUIID = 0;
					isChangeDisplayScreen = true;
					break;
			}// end of switch
			// whether will need switch
			if ( DataStore.getGUIID() != nextGameGUIID )
			{
				// The switch itself waits for switchGUI. The flag is not cleared here, so a
				// pending request survives further loads.
				isNeedSwitchGUI = true;
			}
			
			// A mode 6 screen records the id it resolves to, through the recursive call.
			DataStore.screenID = screenIndex ;
		}
		
		// release objects which were created already
		if (commands != null)
		{
			// The old commands leave the canvas before buildScreen creates the new set, so soft
			// keys do not pile up. A mode 6 load passes here twice, and the second pass finds
			// commands already null.
			for (int i = 0; i < commands.length; i++)
			{
				if (commands[i] != null)
				{
					gameCanvas.destroyCommand(commands[i]);
				}
			}
		}
		commands = null;
	}//end of load screen
	
	// build screen
	private void buildScreen()
	{
		// Reads continue where loadScreen stopped, so this must run after one load and before the
		// next. A cmdInfo row holds: 0 item id, 1 target screen, 2 action bits, 3 value count, 4
		// first value text, 5 parameter count, 6 first parameter, 7 state.
		int xPos = readData(2);// x of left top point
		int yPos = readData(3);// y of left top point
		
		// for commands of some screen
		cmdInfo = new int[1][8];
		
		// if not text screen
		if ( screenMode != 2)
		{	
			// read screen background image data
			Image image1 = ResLoader.getImage(readData(3), "r");
			
			// read command names
			int tmpInt = readData(2);
			
			// init command array
			commands = new Command[tmpInt];
	    		for ( int k = 0; k < tmpInt; k++ )
	    		{
	    			// Arguments are evaluated left to right, so the two-byte label id comes before
	    			// the one-byte command type in the file.
	    			commands[k] = new Command(ResLoader.getString(readData(3)), readData(2), 1);// priority 1
	    		}
			
			// if in message screen
			if ( screenMode == 1 )
			{	
				// msg index in data file
				int msgNum = readData(3);
				
				// not need to save command id before show message 
				cmdInfo[0][7] = 0;
				
				cmdInfo[0][1] = nextScreenIndex;
				
				// These are the action bits of the only row. Its parameters start at slot 0 of
				// cmdParamArray, because column 6 keeps its initial 0.
				cmdInfo[0][2] = readData(2);
				
				// This counts single values, and action bit 5 consumes them two at a time as
				// id/value pairs.
				int paramNum = readData(2);			
				// command parameter length
				cmdInfo[0][5] = paramNum;
				// command parameter info array
				cmdParamArray = new int[2*paramNum];
				// read parameters
				for (int t = 0; t < paramNum; t++)
				{
					cmdParamArray[t] = readData(2);
				}
				
				// fill background image for show message
				DrawTools.showDialog(image1, yPos, xPos, 0, 0, -1, -1);
				// laod message
				DrawTools.getMsgStrings(ResLoader.getString(msgNum));
			}
			else
			{
				// reset command count
				cmdListNum = 0;
				
				//if in setting screen
				if (DataStore.screenID == 7)
				{
					// On screen 7 the rows are the language names from the strings file, and no
					// menu-file item data is read.
					String[] languageStrings = ResLoader.getLanguageString();
					// menu paint
					DrawTools.showMenu(languageStrings.length, image1, yPos, xPos, 0, 0, -1, -1);
					for ( int y = 0; y < languageStrings.length; y++ )
					{	
						// menu item descriptions
						DrawTools.addMenuItem(y, null, languageStrings[y], 0);
						
						cmdListNum++;
					}
					DataStore.curScreenCmdID = DataStore.getVar(12);
				}
				else
				{
					int options = readData(2);
						
					// menu paint
					DrawTools.showMenu(options, image1, yPos, xPos, 0, 0, -1, -1);
						
					// command info of every menu item
					cmdInfo = new int[options][8];

					// variable value change, first dimension:number of variables
					tmpInt = readData(2);
					// init array
					cmdTextArray = new String[tmpInt];
					
					// init cmd parameter array
					// total number of menu item parameters
					tmpInt = readData(2);
					// The header gives the number of id/value pairs on this screen. Each pair
					// needs two slots, so 3 pairs give 6 ints.
					tmpInt *= 2;
					cmdParamArray = new int[tmpInt];
					
					// next free slot in the text array
					int index1 = 0;
					// next free slot in the parameter array
					int index2 = 0;
					// if the menu item opening state, can read parameter
					int cmdState = 0;
					
					String cmdDescription  = null;
					// reading command specification 
					for ( int i = 0; i < options; i++)
					{
						// menu item ID
						int cmdID = readData(2);
						// whether open the menu item
						cmdState  = readData(2);
						
						// whether to show a menu item on the screen?
						if (cmdState != 0)
						{
							// flag the menu item
							cmdState = DataStore.getItemState(cmdID);
						}
						// cmdState == 0:enable cmdState == 1:disable
						cmdInfo[cmdListNum][7] = cmdState;
						
						// A zero flag always shows the item; otherwise DataStore.getItemState decides,
						// and only 1 hides it. cmdListNum counts shown items only, so rows match
						// on-screen positions, and a hidden item's state is overwritten by the
						// next shown one.
						if (cmdState != 1)
						{
							// menu item value ID
							cmdInfo[cmdListNum][0] = cmdID;
							// menu item description
							cmdDescription  = ResLoader.getString(readData(3));
							// menu item default screen
							Image cmdImage = ResLoader.getImage(readData(3), "r");
							
							// jump to 
							cmdInfo[cmdListNum][1] = readData(2);
							// enable parameter read
							cmdInfo[cmdListNum][2] = readData(2);
							// variable value length
							tmpInt = readData(2);
							// variable value length of command 
							cmdInfo[cmdListNum][3] = tmpInt;
							// starting point of variable array
							cmdInfo[cmdListNum][4] = index1;
							// read variable value
							if ( tmpInt > 0 )
							{
								// get variable value
								int valueIndex = DataStore.getVar( cmdID );
								// get current value of variable
								valueIndex += index1;
								// The stored value of the item's variable picks within its own
								// list. With index1 at 4 and a stored value of 2, cmdTextArray[6]
								// is shown.
								for (int t = 0; t < tmpInt; t++, index1++)
								{
									// Each value text carries the item's label and a space in
									// front.
									cmdTextArray[index1]  = cmdDescription + " "+ ResLoader.getString(readData(3));
								}
								
								// Get current value of selected show
								cmdDescription = cmdTextArray[valueIndex];
							}// end of if
							
							// length of parameter array
							tmpInt = readData(2);
		    					
							// menu command parameter length
							cmdInfo[cmdListNum][5] = tmpInt;
							// starting point of menu parameter array
							cmdInfo[cmdListNum][6] = index2;
							
							if (tmpInt > 0)
							{
								for (int k = 0; k < tmpInt; k++, index2++)
								{
									// read menu item specific parameters
									cmdParamArray[index2] = readData(2);
								}
							}// end of if

							// display menu item image and description
							DrawTools.addMenuItem(cmdListNum, cmdImage, cmdDescription,cmdState);
							cmdListNum++;
						}
						else // or menu item will be deleted
						{	
							// skip the rest of the fixed data of the hidden menu item
							readData(-6);
							// This skips what a shown item would read: label id (2), image id (2),
							// target (1) and action bits (1) make 6 bytes. Then come 2 bytes per
							// value id, so 3 values skip 6 more.
							tmpInt = 2 * readData(2);
							readData(-tmpInt);
							
							// skip the parameters of the hidden menu item
							tmpInt = readData(2);
							// Parameters are one byte each, so the count is also their byte
							// length.
							readData(-tmpInt);
						}
					}//end of for
				}// end of if
			}//end of if

			// This restores the focus remembered for this screen. Screen ids start at 1, hence the
			// -1.
			DataStore.curScreenCmdID = DataStore.preScreenCmdID[DataStore.screenID-1];

			//display command, register menu keys
			for ( int k = 0; k < commands.length; k++)
			{
				// These commands stay registered until the next loadScreen removes them.
				gameCanvas.createCommand(commands[k],null);
			}

			// repaint current page
			DrawTools.nextPage(0);
		}
		else   // text screen
		{
			DrawTools.showPopWindow(20, 20 ,136 ,168 ,0xFF ,xPos, -1);	
			// On a text screen the second header value is the id of the string shown.
			DrawTools.getMsgStrings(ResLoader.getString(yPos));
		}
	}// end of buildScreen
	
	// run command actions
	private void runCommandActions(int cmdMark)
	{
		int mask;
		// Bits are handled from the highest down. Parameters (bit 5) and value cycling (bit 2)
		// therefore use the current row before bit 0 loads the next screen. The mask comes from
		// one unsigned byte, so it is 0 to 255, and bits 3, 4, 6 and 7 are cleared without action.
		// For example, 37 = 32+4+1.
		for (int i = 7; i >= 0; i--)
		{
			mask = 1;
			for ( int t = 0; t < i; t++)
			{
				mask <<= 1;
			}
			
			if (cmdMark >= mask)
			{ 
				// data process
				switch (i)
				{
					case 0:
				        // Entering a screen through an item resets its remembered focus to row 0;
				        // going back with cancel keeps it.
				        int index = cmdInfo[DataStore.curScreenCmdID][1];
					//set point mark of current screen's data process mark
					DataStore.preScreenCmdID[index - 1] = 0;
					loadScreen(index);
					break;

					case 1:
						// quit menu screen
						nextGameGUIID = 4;
						isNeedSwitchGUI = true;
						break;

					case 2:
						index = cmdInfo[DataStore.curScreenCmdID][0];
						// This steps the variable to its next value and wraps, so with 3 values, 2
						// becomes 0. The row is then redrawn with the new text.
						int tmpInt = (DataStore.getVar(index) + 1) % cmdInfo[DataStore.curScreenCmdID][3];
						
						DataStore.setVar(index,tmpInt);
						DrawTools.addMenuItem(DataStore.curScreenCmdID, null, cmdTextArray[cmdInfo[DataStore.curScreenCmdID][4] + tmpInt],0);

						DrawTools.nextPage(0);
						break;

					case 5:
						int num  = cmdInfo[DataStore.curScreenCmdID][5];
						index = cmdInfo[DataStore.curScreenCmdID][6];
				
						// num counts single values, so a num of 4 gives two writes.
						for (int n = 0; n < num ; n += 2)
						{
							DataStore.setVar(cmdParamArray[index+n], cmdParamArray[index+n+1]);
						}
						break;
				}// end of switch
				cmdMark -= mask;
			}// end of if
		}// end of for
	}
	
	// switch to menu GUI
	public void switchToMenuGUI(int type)
	{
		// The menu becomes the active GUI before loading, so loadScreen compares the next screen's
		// GUI against 0. Other types only do this.
		DataStore.setGUIID(0);
		switch(type)
		{
			case 1:
				loadScreen(nextScreenIndex);
				break;
				
			case 2:
				loadScreen(preScreenIndex);
				break;
		}
	}
	
	// switch screen
	public void switchGUI()
	{
		if (isNeedSwitchGUI)
		{
			// GUI switch flag
			DrawTools.clear();
			DataStore.setGUIID(nextGameGUIID);
			// Clearing the flag after applying it makes one request switch only once.
			isNeedSwitchGUI = false;
		}
	}
	
	public void initGUI(){}
	
	// process input and screen changes
	public void engine(int timer, int currentTime)
	{
		// build new screen
		if (isChangeDisplayScreen)
		{
			// Building is deferred from loadScreen. Up, down and OK pressed before the new screen
			// is built are discarded.
			buildScreen();
			isChangeDisplayScreen = false;
			// reset mark
			pressUpOrDown = 0;
			isPressOK     = false;
		}
		
		// press phone keys to change focus of menu item
		if (pressUpOrDown != 0)
		{	
			if ( screenMode == 0)
			{
				// Focus moves only on regular menus and stays within rows 0 to cmdListNum-1. The
				// new position is remembered per screen.
				if ((DataStore.curScreenCmdID + pressUpOrDown >= 0 ) && (DataStore.curScreenCmdID + pressUpOrDown < cmdListNum))
				{
					DataStore.curScreenCmdID += pressUpOrDown;
					
					// control paint movement
					DrawTools.nextPage(pressUpOrDown);
					
					// record menu position, next lauch will show in same position
					DataStore.preScreenCmdID[DataStore.screenID-1] = DataStore.curScreenCmdID;
				}		
			}
			else
			{
				// On a text screen, down after the whole message has been shown returns to the
				// previous screen; otherwise the page scrolls.
				if (screenMode == 2 && pressUpOrDown == 1 && DrawTools.showMsgOver())
				{
					DrawTools.clear();
					loadScreen(preScreenIndex);
				}
				else
				{
					// control paint movement
					DrawTools.nextPage(pressUpOrDown);
				}
			}
			// reset mark
			pressUpOrDown = 0;
		}
		
		// pressed enter key
		if (isPressOK)
		{
			isPressOK = false;
			// intro guide screen ends
			// or press enter key
			// or press enter key in language setting
			if (screenMode == 2)
			{
				DrawTools.clear();
				loadScreen(preScreenIndex);
			}
			else if (DataStore.screenID == 7 )
			{	
				// On screen 7 the focused row is the language index. Its string offsets are loaded
				// and the choice stored before moving on.
				int tmpInt = DataStore.curScreenCmdID;
				ResLoader.getStringPosIndex(tmpInt);
				DrawTools.clear();
				loadScreen(nextScreenIndex);
			}
			else if (cmdInfo[DataStore.curScreenCmdID][7] == 0)
			{	
				// Only enabled rows run their action bits.
				runCommandActions(cmdInfo[DataStore.curScreenCmdID][2]);
			}
		}
		// pressed cancel key
		if (isPressCancel)
		{
			loadScreen(preScreenIndex);
			isPressCancel = false;
		}
	}
	
	//paint the menu
	public void draw(Graphics g, boolean mustRepaint)
	{
		DrawTools.draw(g);
	}
	
	// key pressed
	public void keyPressed(int keyCode, int gameAction)
	{
		// Keypad digits and game actions both count. Only the last key pressed before the next
		// engine call is acted on.
		if (keyCode == Canvas.KEY_NUM2 || (gameAction == Canvas.UP))
		{
			// move cursor up
			pressUpOrDown = -1;
		}
		else if (keyCode == Canvas.KEY_NUM8 || (gameAction == Canvas.DOWN))
		{
			// move cursor down
			pressUpOrDown = 1;
		}
		else if (keyCode == Canvas.KEY_NUM5 || (gameAction == Canvas.FIRE))
		{
			// selected menu item
			isPressOK = true;
		}    
	}
		
	public void keyRepeated(int keyCode, int gameAction)
	{	
	}
	
	public void keyReleased(int keyCode, int gameAction)
	{
	}
	
	//press soft key
	public void commandAction(Command c)
	{
      switch (c.getCommandType())
      {
         case Command.BACK:
			case Command.CANCEL:
				// Text screens ignore back and cancel; they leave only with down or OK.
				if (screenMode == 0 || screenMode == 1)
				{
					isPressCancel = true;
				}
				break;
         case Command.OK:
     			isPressOK = true;
            break;
         // Mask 2 is bit 1 alone, which requests GUI 4.
         case Command.EXIT:
            // leave the menu screens
            runCommandActions(2);
            break;
      }
	}
	
	// read byte
	private static int readData(int size)
	{
		// size 1 reads a signed byte, 2 an unsigned byte, 3 a signed short and 4 an int. A
		// negative size skips -size bytes. Any failure is swallowed and 0 returned.
		int result = 0;
		try
		{
			// get data from byte stream
			switch (size)
			{
				case 1:// signed byte
					result = dataStream.readByte();
					break;
				
				case 2:
					result = dataStream.readUnsignedByte();
					break;
				
				case 3:
					result = dataStream.readShort();
					break;
				
				case 4:
					result = dataStream.readInt();
					break;
				
				default:// skip some bytes
					dataStream.skipBytes(-size);
					break;
			}
		}
		catch (Exception exception)
		{
		}
		return result;
	}// end of readData
}
