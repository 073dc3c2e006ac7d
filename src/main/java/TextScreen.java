/*
 * Full-screen canvas that shows a message as centred lines in the outline font above a grey
 * soft-key footer, and turns soft-key and menu key releases into calls on its Quiz owner. setText
 * splits the message at newlines. paint fills the background once per showing, because hideNotify
 * clears the flag, then draws the optional image, the lines and the footer on every paint.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScreen extends Canvas {

	private Vector lines;
	public boolean useSmallFont = false;
	public boolean dismissed = false;

	public String leftLabel = null;
	public String rightLabel = null;

	public TextScreen() {
		this.setFullScreenMode(true);
		lines = new Vector();
	}

	public final void setSoftKeys(String left, String right) {
		leftLabel = left;
		rightLabel = right;
	}

	public int backgroundColor = 0xFFFFFF;
	public Image backgroundImage = null;
	/**
	 * Reset by hideNotify, so the first paint after the screen returns fills the background again.
	 */
	private boolean backgroundCleared = false;

	public final void paint(Graphics g) {

		// clear background
		if (backgroundCleared == false) {
			g.setColor(backgroundColor);
			g.fillRect(0,0,this.getWidth(), this.getHeight());
			backgroundCleared = true;

		}

		if (backgroundImage != null)
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		g.setColor(0xCC0000);
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		if (useSmallFont)
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		g.setFont(font);

		// Lines start 40 pixels down, one outline line apart, each centred by its own width.
		for (int i = 0; i< lines.size(); i++) {

			String s = (String)lines.elementAt(i);
			Theme.outlineFont.drawString(g, s, (getWidth()-Theme.outlineFont.stringWidth(s))/2,
			40 + (i*Theme.outlineFont.lineHeight) + 1);
		}

		// draw footer background

		g.setClip(0,0,getWidth(),getHeight());
		g.setColor(0xD0D0D0);
		// The footer matches MenuScreen's: one normal-font line plus 6 pixels at the bottom of the
		// screen.
		g.fillRect(0,getHeight() - Theme.normalFont.lineHeight - 6,getWidth(),Theme.normalFont.lineHeight + 6);

		Theme.drawSoftKeys(g, leftLabel, rightLabel, getWidth(), getHeight());
	}


	public final void hideNotify() {
		backgroundCleared = false;
	}

	public final void setText(String text) {
		lines = splitLines(text);
	}

	/**
	 * Splits on "\n". A blank last piece adds no line, so a trailing newline adds no empty last
	 * line.
	 */
	private static Vector splitLines(String text) {

		Vector lines = new Vector();

		int max = text.length();
		// Each pass takes the text up to the next newline, so the loop ends before text.length()
		// passes. For example, "A\n\nB\n" gives "A", "" and "B"; the final empty piece is dropped
		// by the trim check.
		for (int i = 0; i < max; i++) {
			int where;
			if ((where = text.indexOf("\n")) >= 0) {
				lines.addElement(text.substring(0, where));
				text = text.substring(where+1, text.length());
			}
			else {
				if (text.trim().length() > 0)
					lines.addElement(text);
				break;
			}
		}

		return lines;
	}

	public Quiz owner = null;

	/**
	 * Acts on release; owner must be set before these keys arrive. The right key starts a game only
	 * while a right label is shown.
	 */
	public final void keyReleased(int keyCode)	{

		// soft keys
		if (Theme.altKeys == false && keyCode == -6 || Theme.altKeys == true && (keyCode == -21 || keyCode == 21)) {
			// The left soft key returns to the main menu whatever the labels show.
			owner.showMainMenu();
			return;
		}

		if (Theme.altKeys  == false && keyCode == -7 || Theme.altKeys == true && (keyCode == -22 || keyCode == 22)) {
			if (rightLabel != null)
				owner.startNewGame();
			return;
		}

		// Menu
		if (keyCode == -11) {
			owner.showMainMenu();
			return;
		}
	}

}
