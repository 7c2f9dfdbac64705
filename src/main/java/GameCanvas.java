import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas the game draws on. Paint and key events go to the MIDlet, and the
 * canvas draws and fires its own soft keys: a full-screen canvas gets them as raw key codes.
 */
public class GameCanvas extends Canvas
{
	// key codes of the left and right soft keys
	private static final int LeftSoftKey = -6;
	private static final int RightSoftKey = -7;

	private GameMIDlet midlet = null;
	private Display display = null;
	// commands on the left and right soft key, with their icons
	private Command leftCommand = null, rightCommand = null;
	private Image leftIcon = null, rightIcon = null;
	private int fontColor = 0;

	public GameCanvas()
	{
		// must come before anything reads the size
		setFullScreenMode(true);
	}

	// takes the MIDlet that gets this canvas' events
	public void getMIDletHandle(GameMIDlet m)
	{
		midlet = m;
		display = Display.getDisplay(m);
	}

	// make this canvas current (always when flag is set) and repaint it
	public void showCanvas(boolean flag)
	{
		if (flag || display.getCurrent() != this)
		{
			display.setCurrent(this);
		}
		repaint();
	}

	// colour of the soft key labels
	public void setFontColor(int rgb)
	{
		fontColor = rgb;
	}

	// OK-type commands go on the left soft key, BACK, CANCEL, EXIT and STOP on the right; a new
	// command replaces the one on its side
	public void createCommand(Command c, Image icon)
	{
		switch (c.getCommandType())
		{
			case Command.BACK:
			case Command.CANCEL:
			case Command.EXIT:
			case Command.STOP:
				rightCommand = c;
				rightIcon = icon;
				break;
			default:
				leftCommand = c;
				leftIcon = icon;
				break;
		}
		repaint();
	}

	public void destroyCommand(Command c)
	{
		if (leftCommand == c)
		{
			leftCommand = null;
			leftIcon = null;
		}
		if (rightCommand == c)
		{
			rightCommand = null;
			rightIcon = null;
		}
		repaint();
	}

	protected void paint(Graphics g)
	{
		if (midlet == null)
		{
			return;
		}
		midlet.draw(g);
		g.setClip(0, 0, getWidth(), getHeight());
		drawSoftKey(g, leftCommand, leftIcon, Graphics.LEFT);
		drawSoftKey(g, rightCommand, rightIcon, Graphics.RIGHT);
	}

	private void drawSoftKey(Graphics g, Command c, Image icon, int side)
	{
		if (c == null)
		{
			return;
		}
		int x = (side == Graphics.LEFT) ? 2 : getWidth() - 2;
		int y = getHeight() - 2;
		if (icon != null)
		{
			g.drawImage(icon, x, y, side | Graphics.BOTTOM);
		}
		else
		{
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(fontColor);
			g.drawString(c.getLabel(), x, y, side | Graphics.BOTTOM);
		}
	}

	// the command of a soft key, or null for any other key
	private Command softCommand(int keyCode)
	{
		if (keyCode == LeftSoftKey)
		{
			return leftCommand;
		}
		if (keyCode == RightSoftKey)
		{
			return rightCommand;
		}
		return null;
	}

	private boolean isSoftKey(int keyCode)
	{
		return keyCode == LeftSoftKey || keyCode == RightSoftKey;
	}

	protected void keyPressed(int keyCode)
	{
		Command c = softCommand(keyCode);
		if (c != null)
		{
			midlet.commandAction(c, this);
		}
		else if (!isSoftKey(keyCode))
		{
			midlet.keyPressed(keyCode);
		}
	}

	protected void keyReleased(int keyCode)
	{
		if (!isSoftKey(keyCode))
		{
			midlet.keyReleased(keyCode);
		}
	}

	protected void keyRepeated(int keyCode)
	{
		if (!isSoftKey(keyCode))
		{
			midlet.keyRepeated(keyCode);
		}
	}
}
