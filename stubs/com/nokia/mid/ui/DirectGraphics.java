/*
 * Stand-in for the phone maker's graphics extension, which no registry serves: the two calls the
 * game makes, done with MIDP's Graphics by DirectUtils.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
	public static final int FLIP_HORIZONTAL = 8192;

	// draws img mirrored left to right when manipulation is FLIP_HORIZONTAL
	public void drawImage(Image img, int x, int y, int anchor, int manipulation);

	// fills a triangle in colour argb (alpha ignored)
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb);
}
