/*
 * Draws a full-screen canvas: a colour fill, an optional background image, and one image centred
 * on top. When that image is a sprite sheet with more than one frame, a thread cycles through the
 * frames and repaints after a fixed delay. The constructors set the sheet geometry, and paint
 * reads it together with currentFrame. Key releases and pointer presses are passed to the owning
 * Quiz.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedCanvas extends Canvas implements Runnable {
    private Image frameImage      = null;
    public  Image backgroundImage = null;
    public  Quiz owner            = null;
    private int backgroundColor   = 0xffffff;
    /**
     * Milliseconds the loop waits between frames.
     */
    private int frameDelay        = 50;
    private int currentFrame      = 0;
    private int frameWidth        = 0;
    private int frameHeight       = 0;
    private int framesPerRow      = 0;
    private int frameCount        = 0;
    private Thread animThread;

    public AnimatedCanvas() {
        setFullScreenMode(true);
    }

    /**
     * Frame count stays 0, so paint centres the whole image and showNotify never starts a loop.
     */
    public AnimatedCanvas(String path) {
        setFullScreenMode(true);
        loadSheet(path, 0, 0);
    }

    public AnimatedCanvas(String path, int fw, int fc, int colour, int rows) {
        setFullScreenMode(true);
        loadSheetFrames(path, fw, fc, rows);
        backgroundColor = colour;
    }

    private void loadSheet(String path, int fw, int fc) {
        loadSheetFrames(path, fw, fc, 1);
    }

    /**
     * Frames are laid out row by row: with fc 12 and rows 3 there are 4 frames per row, each a
     * third of the image height. If loading fails, frameImage stays null and paint draws only the
     * background.
     */
    private void loadSheetFrames(String path, int fw, int fc, int rows) {
        frameWidth    = fw;
        frameCount    = fc;
        framesPerRow  = fc / rows;
        try {
            frameImage = Image.createImage(path);
        } catch (IOException e) {
            System.out.println("Cannot load PNG: " + path);
        }
        if (frameImage != null) {
            frameHeight = frameImage.getHeight() / rows;
        }
    }

    public final void startAnimation() {
        animThread = new Thread(this);
        animThread.start();
    }

    public final void run() {
        Thread me = Thread.currentThread();
        // The loop ends after its current wait once hideNotify or a newer startAnimation replaces
        // animThread.
        while (me == animThread) {
            synchronized (this) {
                try {
                    // Wraps after the last frame: with frameCount 12 the sequence is 0 to 11, then
                    // 0.
                    if (currentFrame >= frameCount - 1) {
                        currentFrame = 0;
                    } else {
                        currentFrame++;
                    }
                    repaint();
                    serviceRepaints();
                    wait(frameDelay);
                } catch (InterruptedException e) {}
            }
        }
    }

    public final void paint(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        if (frameImage != null) {
            if (frameCount > 1) {
                // Clip to one centred frame and shift the sheet so the current frame shows through
                int centerX = (getWidth()  >> 1) - (frameWidth  >> 1);
                int centerY = (getHeight() >> 1) - (frameHeight >> 1);
                // For frame 6 at 4 per row, column 6 % 4 = 2 and row 6 / 4 = 1, so the sheet
                // shifts left two frame widths and up one frame height.
                int srcX    = centerX - ((currentFrame % framesPerRow) * frameWidth);
                int srcY    = centerY - ((currentFrame / framesPerRow) * frameHeight);
                g.setClip(centerX, centerY, frameWidth, frameHeight);
                g.drawImage(frameImage, srcX, srcY, Graphics.LEFT | Graphics.TOP);
            } else {
                int x = (getWidth()  >> 1) - (frameImage.getWidth()  >> 1);
                int y = (getHeight() >> 1) - (frameImage.getHeight() >> 1);
                g.drawImage(frameImage, x, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * An animation runs only while the canvas is shown: hiding it ends the loop, and showing it
     * again starts a new one unless one still runs.
     */
    public final void showNotify() {
        if (frameCount > 1 && animThread == null) startAnimation();
    }

    public final void hideNotify() {
        animThread = null;
    }

    /**
     * With no owner set, input is ignored; otherwise any release or tap counts as dismissal.
     */
    public final void keyReleased(int key) {
        if (owner != null) {
            owner.onCanvasDismissed(this);
        }
    }

    public final void pointerPressed(int x, int y) {
        if (owner != null) {
            owner.onCanvasDismissed(this);
        }
    }

    /**
     * After this, paint draws only the background.
     */
    public final void releaseImage() {
        if (frameImage != null) {
            frameImage = null;
            System.gc();
        }
    }
}
