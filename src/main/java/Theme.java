/*
 * Holds the shared bitmap fonts and mesh image, plus helpers that draw soft-key labels and a
 * dialog. load() fills the static fields that every drawing helper reads, so it must run first.
 * drawDialog tiles the mesh as a backdrop, then draws a framed white box with a centred title and
 * centred, wrapped body lines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Theme {
    public static BitmapFont normalFont, inverseFont, outlineFont;
    public static Image meshImage;
	// When set, the soft keys are read from the alternative key codes 21/22 (or -21/-22)
	public static boolean altKeys=false; 
    public static void load() {
        normalFont = new BitmapFont("/fonts/pxlhgr");
        outlineFont = new BitmapFont("/fonts/pxlhgr_outline");
        inverseFont = new BitmapFont("/fonts/pxlhgr_inv");
        // Any exception while loading the mesh is caught here, so load() always returns with the
        // fonts set.
        try { meshImage = Image.createImage("/mesh.png"); } catch (Exception e) {}
    }
    public static void drawSoftKeys(Graphics g, String leftLabel, String rightLabel, int width, int height) {
        
		if (leftLabel != null) normalFont.drawString(g, leftLabel, 3, height - normalFont.lineHeight - 3);
        // The right label is right-aligned with a 3 px margin: at width 240 with a 30 px label, it
        // is drawn at x = 207.
        if (rightLabel != null) normalFont.drawString(g, rightLabel, width - normalFont.stringWidth(rightLabel) - 3, height - normalFont.lineHeight - 3);
    }
    public static void drawDialog(Graphics g, String title, String text, int width, int height) {
        g.setClip(0, 0, width, height);
        // Tiles the mesh over the whole screen as a backdrop.
        for (int y = 0; y < height; y += meshImage.getHeight())
            for (int x = 0; x < width; x += meshImage.getWidth())
                g.drawImage(meshImage, x, y, Graphics.TOP | Graphics.LEFT);
        // The box keeps a 15 px margin on the top, left and right, and 25 px at the bottom, since
        // it is height - 40 tall starting at y = 15.
        g.setColor(0xffffff); g.fillRect(15, 15, width - 30, height - 40);
        g.setColor(0x000000); g.drawRect(15, 15, width - 30, height - 40);
        outlineFont.drawString(g, title, (width - outlineFont.stringWidth(title)) / 2, 25);
        int y = 45;
        // Text wraps to width - 50, which leaves 10 px inside each side of the box. The result is
        // split on newlines, and each line is centred on its own.
        String wrappedText = normalFont.wrapText(text, width - 50);
        Vector lines = BitmapFont.splitString("\n", wrappedText);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String)lines.elementAt(i);
            normalFont.drawString(g, line, (width - normalFont.stringWidth(line)) / 2, y);
            y += normalFont.lineHeight;
        }
    }
}
