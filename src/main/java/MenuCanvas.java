/*
 * Draws a full-screen main menu: a banner at the top, a list of options with the chosen one on a
 * dark bar, and a soft-key strip at the bottom. Key releases either move the wrapping selection
 * index or hand it to the Quiz as an action. The fonts come from static Theme fields, so
 * Theme.load() must have run before the first paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {
    public String[] items = {"Start Quiz", "Score", "Instructions", "Sound", "Difficulty", "About", "Reset"};
    public int selected = 0, gap = 3;
    public Image banner = null;
    public Quiz quiz;
    public MenuCanvas(Image banner, Quiz quiz) {
        setFullScreenMode(true);
		this.banner = banner;
        this.quiz = quiz;
    }
    public final void paint(Graphics g) {
        g.setColor(0xffffff); g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        g.setColor(0x000000);
        int y = 0;
        // Titlebar
        g.drawImage(banner, 0, y, Graphics.TOP | Graphics.LEFT);
        // The list starts one gap below the banner. The banner is drawn and measured without a
        // null check, so it must be supplied.
        y += banner.getHeight() + gap;
        // Menu
        for (int x = 0; x < items.length; x++) {
            if (x == selected) {
                // The bar starts half a gap above the row (3 / 2 = 1 px in integer division) and
                // is one row pitch tall, so it fills the row's whole slot.
                g.setColor(0x333333); g.fillRect(0, y - gap / 2,getWidth(), Theme.normalFont.lineHeight + gap);
                Theme.inverseFont.drawString(g, items[x], 10, y + 1);
                g.setColor(0xffffff);
            } else {
                Theme.normalFont.drawString(g, items[x], 10, y + 1);
                g.setColor(0x000000);
            }
            y += Theme.normalFont.lineHeight + gap;
        }
        // Soft Keys 
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0xd0d0d0); g.fillRect(0, getHeight() - Theme.normalFont.lineHeight - 6, getWidth(), Theme.normalFont.lineHeight + 6);
        Theme.drawSoftKeys(g, "Select", "Exit", getWidth(), getHeight());        
    }
    public final void keyReleased(int keyCode) {
          // Left soft key: -6 normally, or 21/-21 with altKeys. Returning here skips the repaint
          // at the end.
          if (!Theme.altKeys && keyCode == -6 || Theme.altKeys && ( keyCode == -21 || keyCode == 21 )) {
            quiz.handleMenuAction(selected);
            return;
        } else if (!Theme.altKeys && keyCode == -7 || Theme.altKeys && ( keyCode == -22 || keyCode == 22 )) {
            quiz.exitGame();  
            return;          
        }
        int ga = getGameAction(keyCode);
        if (ga == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            selected--;
            // Moving up from the first item wraps to the last; with seven items, 0 becomes 6.
            if (selected < 0) selected = items.length - 1;
        } else if (ga == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            selected++;
            if (selected >= items.length) selected = 0;
        } else if (ga == Canvas.FIRE)  quiz.handleMenuAction(selected);
        repaint();
    }
}
