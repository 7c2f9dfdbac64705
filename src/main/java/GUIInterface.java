import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game (the menu, or the game itself) as the MIDlet's run loop drives it.
 */
public interface GUIInterface
{
	// switch to another GUI if this one asked for it
	public void switchGUI();

	// called once when this GUI becomes the current one
	public void initGUI();

	// one tick: time of the frame and total time, in ms
	public void engine(int frameTime, int currentTime);

	public void draw(Graphics g, boolean mustRepaint);

	public void keyPressed(int keyCode, int gameAction);

	public void keyRepeated(int keyCode, int gameAction);

	public void keyReleased(int keyCode, int gameAction);

	// a soft key was pressed
	public void commandAction(Command c);
}
