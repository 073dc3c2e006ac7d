/*
 * Full-screen list canvas that shows an optional top image, a wrapped title and subtitle, and
 * groups of wrapped option text with radio or check icons, plus a scroll bar, a soft-key footer, a
 * modal message and a countdown face. Each text setter wraps its text to the view width and calls
 * recalcLayout, which resets scroll and highlight and measures the content height, the bottom
 * offset of each group and the scroll thumb. paint then draws everything shifted by scrollY. Key
 * handlers move the highlight and scroll in 30-pixel steps, toggle checks on fire, and pass events
 * to the Quiz listener. A background thread advances the countdown face and calls checkAnswer on
 * the choice listener when time runs out.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Canvas implements Runnable {

	/**
	 * Event codes passed to Quiz.onMenuEvent; any key not mapped to one of these is forwarded as
	 * its raw key code instead.
	 */
	public static int
	LEFT_ACTION			= 1,
	FIRE_ACTION			= 2,
	LEFT_SOFTKEY		= 3,
	RIGHT_SOFTKEY		= 4,
	BACK_KEY = 5;

	// measures
	private int
	lineSpacing = 2,	// the space between option lines
	margin = 5,			// margin left and right of text
	topY = 0,			// the menu Y window offset
	optionIndent = 15,	// indentation amount for choice options
	checkSize = 9,		// size of selection icon
	scrollBarWidth = 4,
	scrollY = 0,
	scrollThumbHeight = 0,
	contentHeight = 0,	// the height of all the text and options in this menu
	viewHeight,
	viewWidth,
	selectedIndex = 0;	// current select item index (title not visible/selectable)

	/**
	 * One Boolean per option group, kept in step with optionGroups and groupOffsets by addChoice
	 * and clearLists; entry i is true when group i is checked.
	 */
	private Vector checkedStates;

	// appearance
	private int selectMode = 0; // 0 = one option max (radio mode), 1 = multi option allowed

	// user interface images
	private Image
	radioImage,
	checkImage,
	topImage = null,
	middleImage = null,
	loadingImage = null;

	/**
	 * While true, key releases and repeats are ignored and paint overlays the loading image at the
	 * top right.
	 */
	private boolean
	loading = false;

	// text content
	private String subtitle;
	private String title;

	// wrapped text lines
	private Vector
	titleLines,
	subtitleLines,
	optionGroups,
	groupOffsets;

	// "Ok", "Cancel" etc.
	private String leftLabel = null;
	private String rightLabel = null;

	/**
	 * paint draws these as a dialog over the content, with only an Ok label on the right soft key,
	 * while messageVisible is true.
	 */
	public String dialogTitle, dialogMessage;
	public boolean messageVisible = false;

	/**
	 * Receives soft-key, back, fire, left and raw key events from handleKey; when it is null, most
	 * keys only move the highlight or scroll.
	 */
	public Quiz listener = null;

	/**
	 * The footer takes one normal-font line plus 6 pixels when either label is set, and paint
	 * fills that strip below viewHeight; with both labels null the content uses the full height.
	 * recalcLayout is not called here, so the thumb keeps the size computed for the old view
	 * height until the content next changes.
	 */
	public final void setSoftKeys(String left, String right) {

		leftLabel = left;
		rightLabel = right;

		// we have to set this again if soft keys are shown/hidden.
		if (left == null && right == null) viewHeight = getHeight();
		else viewHeight = getHeight() - Theme.normalFont.lineHeight - 6;
	}

	private void drawSoftKeys(Graphics g) {
		Theme.drawSoftKeys(g, leftLabel, rightLabel, getWidth(), getHeight());
	}

	/**
	 * Keys still reach handleKey while the dialog shows, so hiding it is left to the caller.
	 */
	public final void showMessage(String title, String message) {
		messageVisible = true;
		dialogTitle = title;
		dialogMessage = message;
		repaint();
	}

	public final void hideMessage() {
		messageVisible = false;
		repaint();
	}

	// ----------------------------------------------------------------------
	public MenuScreen() {
		init(null);
	}

	public MenuScreen(Image top) {
		init(top);
	}

	/**
	 * setFullScreenMode runs before the size is read, so viewWidth and viewHeight, which are used
	 * for all text wrapping, are the full-screen sizes.
	 */
	private void init(Image top) {

		setFullScreenMode(true);
		loadImages();

		topImage = top;

		viewWidth = getWidth();
		viewHeight = getHeight();
		selectMode = 0; // default to selecting only one
		selectedIndex = 0; // after title
		checkedStates = new Vector();

		clearLists();
	}

	/**
	 * Resets the text and the three parallel option vectors together so their indexes stay
	 * aligned. Layout is not recalculated, so contentHeight and the thumb keep their old values
	 * until the next setter runs.
	 */
	private void clearLists() {
		title = null;
		titleLines = new Vector();
		subtitle = null;
		subtitleLines = new Vector();
		selectedIndex = 0;
		optionGroups = new Vector();
		checkedStates = new Vector();
		groupOffsets = new Vector();
	}

	public final void clearChoices() {
		clearLists();
	}

	// recalculate cached layout sizes
	private void recalcLayout() {

		// Any content change resets the scroll to the top and the highlight to the first group.
		scrollY = 0;
		selectedIndex = 0;

		// measure the size of the content in so much as we can use it to know if we need to scroll
		int height = topY;

		// Adds up the vertical pieces drawContent draws: the images, a 3-pixel gap, the title
		// lines plus one spacer outline line, and the subtitle lines.
		if (topImage  != null)
		    height += topImage.getHeight();

	    if (middleImage  != null)
	        height += middleImage.getHeight();

        height += 3;

		height += titleLines.size() * (Theme.outlineFont.lineHeight + lineSpacing) + Theme.outlineFont.lineHeight;

		height += subtitleLines.size() * (Theme.normalFont.lineHeight + lineSpacing);

		// space for separator
		if (optionGroups.size() > 0) {
			// count all the option lines

			height += Theme.normalFont.lineHeight;
			// groupOffsets[i] ends up as the content y of the bottom of group i, including its
			// 2*lineSpacing gap. For example, with a 12-pixel line and lineSpacing 2, a two-line
			// group starting at 100 stores 100+2*14+4 = 132. handleKey compares these values
			// against the scroll amount.
			int counter = 0;
			for (Enumeration e = optionGroups.elements(); e.hasMoreElements();) {
				// draw line_spacing between each line
				height += ((Vector)e.nextElement()).size() * (Theme.normalFont.lineHeight + lineSpacing) + lineSpacing*2;
				groupOffsets.setElementAt(new Integer(height), counter++);
			}

		}

		// add margin
		height += Theme.normalFont.lineHeight >> 2;

		// set the size of the scroll thumb as a % of the view over the content
		contentHeight = height;
		try {
			// Thumb = track * track / content, in integer steps. For example, viewHeight 202 and
			// contentHeight 400 give 400*100/200 = 200, then 200*100/200 = 100, which is half the
			// 200-pixel track. A zero divisor throws ArithmeticException, and the catch falls back
			// to half the view height.
			scrollThumbHeight = (viewHeight-2) *100 / (contentHeight*100 / (viewHeight-2));
			// Content shorter than the view gives a thumb longer than the track, so it is capped.
			if (scrollThumbHeight > viewHeight-2) scrollThumbHeight = getHeight()-2;
		}
		catch (Exception e) {
			scrollThumbHeight = viewHeight>>1;
		}

		// Repaints only while the canvas is on screen.
		if (isShown())
			repaint();
	}

	// adds a set of options to the end of the top-level vector
	public final void addChoice(String text) {
		// Each choice becomes a Vector of lines, made by splitting the wrapped text at newlines.
		// The wrap width leaves room for the left margin, the icon indent and the scroll bar.
		optionGroups.addElement(
		BitmapFont.splitString("\n", Theme.normalFont.wrapText(text, viewWidth-margin-optionIndent-scrollBarWidth)));

		// A placeholder offset and an unchecked state are appended so all three vectors share the
		// same index; recalcLayout fills in the real offset.
		groupOffsets.addElement(new Integer(0));
		checkedStates.addElement(new Boolean(false));

		recalcLayout();
	}

	// set the main subtitle
	public final void setText(String text) {

		// Null clears the subtitle lines but leaves the stored subtitle string unchanged.
		if (text == null) {
			subtitleLines = new Vector();
			recalcLayout();
			return;
		}

		subtitle = text.trim();
		// The subtitle wraps within a margin on both sides and leaves room for the scroll bar.
		subtitleLines = BitmapFont.splitString("\n", Theme.normalFont.wrapText(subtitle, viewWidth-margin*2-scrollBarWidth));
		recalcLayout();
	}

	// set the main title
	public final void setTitle(String text) {

		if (text == null) {
			titleLines = new Vector();
			recalcLayout();
			return;
		}

		title = text.trim();
		titleLines = BitmapFont.splitString("\n", Theme.outlineFont.wrapText(title, viewWidth-margin-scrollBarWidth));
		recalcLayout();
	}

	/**
	 * Linear scan, returning the lowest checked index, or -1 when nothing is checked or there are
	 * no options. In radio mode, setChecked and toggleCurrent keep at most one entry true.
	 */
	public final int getFirstCheckedIndex() {
		int i = 0;
		for (Enumeration e = checkedStates.elements(); e.hasMoreElements();) {
			if (((Boolean)e.nextElement()).booleanValue()) return i;
			i++;
		}
		return -1;
	}

	/**
	 * Returns the checked option, not the highlighted group held in selectedIndex.
	 */
	public final int getSelectedIndex() {
		return getFirstCheckedIndex();
	}

	/**
	 * In radio mode, checking an option first clears the previous check, while unchecking touches
	 * only selectIndex. An index outside the option count makes setElementAt throw
	 * ArrayIndexOutOfBoundsException, which reaches the caller.
	 */
	private void setChecked(int selectIndex, boolean selectValue) throws ArrayIndexOutOfBoundsException {

		try {
			if (selectMode == 0) {
				// radio mode - turn off the other option if there is one set
				if (selectValue == true)  {
					int selected = getFirstCheckedIndex();
					if (selected >= 0)
						checkedStates.setElementAt(new Boolean(false), selected);
				}

				checkedStates.setElementAt(new Boolean(selectValue), selectIndex);
			}
			else {
				// multi-select mode:

				checkedStates.setElementAt(new Boolean(selectValue), selectIndex);

			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw ex;
		}
	}

	/**
	 * Checks the option at index without moving the highlight or the scroll.
	 */
	public final void setSelectedIndex(int index) throws ArrayIndexOutOfBoundsException {
		setChecked(index, true);
	}

	// image loading

	private void loadImages() {

		// Each image loads on its own, so a missing file is logged and leaves only that image null
		// while the others still load.
		try {
			radioImage = Image.createImage("/ui_radio.png");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Unable to load: /ui_radio.png");
		}

		try {
			checkImage = Image.createImage("/ui_check.png");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Unable to load: /ui_check.png");
		}

		try {
			loadingImage = Image.createImage("/ui_loading.png");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Unable to load: /ui_loading.png");
		}

	}

	/**
	 * Draws in content coordinates shifted by scrollY, which is zero or negative, skipping lines
	 * wholly outside the view. y advances whether or not a line is drawn, so later pieces keep
	 * their place.
	 */
	private void drawContent(Graphics g) {

		int y = topY + scrollY;

		if (topImage != null) {
			if (y + topImage.getHeight() > 0)
				g.drawImage(topImage, 0, y, Graphics.TOP | Graphics.LEFT);
			y += topImage.getHeight();
		}

		y += 3;

		if (timerEnabled) {
			// The countdown image is a horizontal strip of 32-pixel frames. Clipping to one 32x45
			// cell and shifting the image left by timerFrame*32 shows frame timerFrame; the clip
			// is then restored to the view.
			g.setClip(viewWidth - margin - 32 - 2, y-7, 32,45);
			g.drawImage(timerImage, viewWidth - margin - 32 - 2 - timerFrame*32, y-7, Graphics.TOP | Graphics.LEFT);
			g.setClip(0,0,viewWidth, viewHeight);
		}

		// draw title /////////////////////////////////////////////////

		if (titleLines.size() > 0) {

			for (Enumeration e = titleLines.elements(); e.hasMoreElements();) {

				String s = (String)e.nextElement();

				if (y + Theme.outlineFont.lineHeight > 0 && y < viewHeight)
					Theme.outlineFont.drawString(g, s, margin, y);

				y += Theme.outlineFont.lineHeight + lineSpacing;
			}

		}

		// slight space under title
		y += Theme.outlineFont.lineHeight;

		if (middleImage != null) {
			if (y + middleImage.getHeight() > 0)
				g.drawImage(middleImage, margin, y, Graphics.TOP | Graphics.LEFT);
			y += middleImage.getHeight() + 3;
		}

		// draw subtitle /////////////////////////////////////////////////

		if (subtitleLines.size() > 0) {

			for (Enumeration e = subtitleLines.elements(); e.hasMoreElements();) {

				String s = (String)e.nextElement();

				if (y + Theme.normalFont.lineHeight > 0 && y + Theme.normalFont.lineHeight < viewHeight)
					Theme.normalFont.drawString(g, s, margin, y);

				y += Theme.normalFont.lineHeight + lineSpacing;

			}

		}

		// adjust y for if the line spacing between options is greater than the checkbox icon size
		int adjust = 0;
		// Centres the icon within an option line. For example, a 12-pixel line plus lineSpacing 2
		// against checkSize 9 gives adjust (14-9)/2 = 2.
		if (Theme.normalFont.lineHeight + lineSpacing > checkSize) {
			adjust = (Theme.normalFont.lineHeight + lineSpacing - checkSize)/2;
		}


		// draw options /////////////////////////////////////////////////

		if (optionGroups.size() > 0) {

			y+=Theme.normalFont.lineHeight;

			int counter = 0;
			for (Enumeration gi = optionGroups.elements(); gi.hasMoreElements();) {

				Vector list = (Vector)gi.nextElement();

				// draw currently selected option
				if (selectedIndex == counter) {
					// The highlighted group gets a dark band covering all its lines, plus 3 pixels
					// above and below.
					g.setColor(0x333333);
					g.fillRect(1, y-3, viewWidth-2, list.size() * (Theme.normalFont.lineHeight + lineSpacing) + 6);
					// The icon images are strips of checkSize-wide cells; clipping to one cell and
					// shifting the image left picks a frame. Shifts of 0 or 1 cell give the plain
					// unchecked or checked frame, and shifts of 2 or 3 cells give the highlighted
					// ones.
					g.setClip(margin, y + adjust, checkSize, checkSize);
					if (selectMode == 0) {
						if (((Boolean)checkedStates.elementAt(counter)).booleanValue())
							g.drawImage(radioImage, margin - 3*checkSize, y+adjust, Graphics.TOP | Graphics.LEFT);
						else
							g.drawImage(radioImage, margin - 2*checkSize, y+adjust, Graphics.TOP | Graphics.LEFT);
					}
					else {
						if (((Boolean)checkedStates.elementAt(counter)).booleanValue())
							g.drawImage(checkImage, margin - 3*checkSize, y+adjust, Graphics.TOP | Graphics.LEFT);
						else
							g.drawImage(checkImage, margin - 2*checkSize, y+adjust, Graphics.TOP | Graphics.LEFT);
					}
				}
				else {

					g.setClip(margin, y + adjust, checkSize, checkSize);
					if (selectMode == 0) {
						if (((Boolean)checkedStates.elementAt(counter)).booleanValue())
							g.drawImage(radioImage, margin - checkSize, y+adjust, Graphics.TOP | Graphics.LEFT);
						else
							g.drawImage(radioImage, margin, y+adjust, Graphics.TOP | Graphics.LEFT);
					}
					else {
						if (((Boolean)checkedStates.elementAt(counter)).booleanValue())
							g.drawImage(checkImage, margin - checkSize, y+adjust, Graphics.TOP | Graphics.LEFT);
						else
							g.drawImage(checkImage, margin, y+adjust, Graphics.TOP | Graphics.LEFT);
					}

				}

				// The clip must be restored before drawing text, or the option lines would be cut
				// to the icon cell.
				g.setClip(0,0,viewWidth,viewHeight);

				for (Enumeration e = list.elements(); e.hasMoreElements();) {

					String s = (String)e.nextElement();

					if (y + Theme.normalFont.lineHeight > 0 && y < viewHeight) {

						if (selectedIndex == counter) {
							// Highlighted text uses the inverse font to stand out on the dark
							// band; all option text sits 2 pixels below y.
							Theme.inverseFont.drawString(g, s, margin + optionIndent, y + 2);
						}
						else {
							Theme.normalFont.drawString(g, s, margin + optionIndent, y + 2);
						}
					}

					y += Theme.normalFont.lineHeight + lineSpacing;

				}

				// slight extra space for group separation
				y += lineSpacing*2;
				counter++;

			}
		}

	}

	public final void paint(Graphics g) {

		// draw content background
		g.setColor(0xFFFFFF);
		g.fillRect(0,0, getWidth(), getHeight());

		// update the scroll thumb
		int height, y;

		y = 0;
		// The thumb position is the scrolled share of the scroll range, taken as a percentage of
		// the free track.
		if (scrollY < 0) {

			try {
				height = contentHeight - viewHeight;
				// For example, contentHeight 400, viewHeight 200 and scrollY -100 give 100000/200
				// = 500, times 100 = 50000, and /1000 = 50 percent. With a 100-pixel thumb, y =
				// 100*10000/100*50/10000 = 50. Equal content and view heights divide by zero, and
				// the catch puts the thumb at the top.
				height =100000/height;
				height *= Math.abs(scrollY);
				height /= 1000;
				y = (viewHeight-scrollThumbHeight)*10000/100 * height/10000;
			}
			catch (Exception e) {
				height = 0;
				y = 0;
			}

			// Above 98 percent, the thumb is pinned to the bottom of the track.
			if (height > 98) y = (viewHeight-scrollThumbHeight-2);

			// When the thumb reaches the end of the track, scrollY is also snapped to the largest
			// scroll so the content and the thumb agree.
			if (y+scrollThumbHeight >= viewHeight-3) {
				scrollY = -(contentHeight - viewHeight);
				y = viewHeight-scrollThumbHeight-2;
			}

		}
		else
		if (scrollThumbHeight > viewHeight-2) scrollThumbHeight = viewHeight-2;

		// Content is drawn after the thumb calculation because that calculation can change
		// scrollY.
		drawContent(g);

		// loading indicator
		g.setClip(0,0,viewWidth,viewHeight);
		if (loading == true) {
			g.drawImage(loadingImage, viewWidth-loadingImage.getWidth()-scrollBarWidth-1, 1, Graphics.TOP | Graphics.LEFT);
		}

		// draw scroll bar
		g.setColor(0);
		// The scroll bar spans only the view height; the footer below it is filled separately.
		g.fillRect(viewWidth-scrollBarWidth, 0, scrollBarWidth, viewHeight);
		g.setColor(0xFFFFFF);
		g.fillRect(viewWidth-scrollBarWidth+1,1+y,scrollBarWidth-2, scrollThumbHeight);

		// draw footer background
		g.setClip(0,0,viewWidth,getHeight());
		g.setColor(0xD0D0D0);
		g.fillRect(0,viewHeight,viewWidth,getHeight()-viewHeight);

		// draw dialog
		if (messageVisible == true) {
			// While the dialog shows, the soft keys are replaced by a single Ok label on the
			// right.
			Theme.drawDialog(g, dialogTitle, dialogMessage, getWidth(), viewHeight);
			Theme.drawSoftKeys(g, null, "Ok", getWidth(), getHeight());
		}
		else drawSoftKeys(g);
	}

	/**
	 * Keys act on release and on repeat rather than on press, and are dropped while loading is
	 * true.
	 */
	public final void keyReleased(int keyCode) {
		if (loading) return;
                handleKey(keyCode);
	}

        public final void keyRepeated(int keyCode) {
		if (loading) return;
                handleKey(keyCode);
        }

        /**
         * Key codes -6 and -7 (or -21/21 and -22/22 when Theme.altKeys is set) are the left and
         * right soft keys, and -11 is the back key. Every other key is mapped through
         * getGameAction.
         */
        private void handleKey(int keyCode) {

		// soft keys; without a listener they fall through to the game actions below
		if (Theme.altKeys == false && keyCode == -6 || Theme.altKeys == true && (keyCode == -21 || keyCode == 21)) {
			if (listener != null) {
				listener.onMenuEvent(this, LEFT_SOFTKEY);
				return;
			}
		}

		// The right soft key is always consumed, even when there is no listener.
		if (Theme.altKeys == false && keyCode == -7 || Theme.altKeys == true && (keyCode == -22 || keyCode == 22)) {
			if (listener != null) listener.onMenuEvent(this, RIGHT_SOFTKEY);
			return;
		}

		// Without a listener the menu key falls through to the game action checks.
		if (keyCode == -11 && listener != null) {
			listener.onMenuEvent(this, BACK_KEY);
			return;
		}

		// scroll down/up
		if (getGameAction(keyCode) == Canvas.DOWN) {

			// On the last group, down only scrolls. Otherwise, when content is taller than the
			// view and not at the bottom, it scrolls 30 pixels and advances the highlight only
			// once the next group's bottom falls within the upper half of the view, or the current
			// group's bottom has scrolled above the top. For example, with viewHeight 200, a
			// next-group bottom of 150 and a scroll of 30 gives 120, which is not under 100, so
			// the highlight stays.
			if (selectedIndex < optionGroups.size()-1) {

				if (contentHeight > viewHeight && Math.abs(scrollY) != Math.abs(contentHeight-viewHeight)) {

					scrollY -= 30;
					clampScroll();

					if (((Integer)groupOffsets.elementAt(selectedIndex + 1)).intValue() - Math.abs(scrollY) < viewHeight>>1 ||
							((Integer)groupOffsets.elementAt(selectedIndex)).intValue() - Math.abs(scrollY) < 0) {
						selectedIndex++;
					}


				}
				else selectedIndex++;
			}
			else {
				scrollY -= 30;
				clampScroll();

			}

			repaint();

			return;
		}

		if (getGameAction(keyCode) == Canvas.UP) {

			// On the first group, up only scrolls. When content is taller than the view and not at
			// the bottom, it scrolls 30 pixels and moves the highlight back once the previous
			// group's bottom sits at least 10 pixels below the top of the view. Otherwise the
			// highlight moves first, and the view scrolls up if the newly highlighted group's
			// bottom is within 10 pixels of the top.
			if (selectedIndex > 0) {
				if (contentHeight > viewHeight && Math.abs(scrollY) != Math.abs(contentHeight-viewHeight)) {

					scrollY += 30;
					clampScroll();

					if (((Integer)groupOffsets.elementAt(selectedIndex - 1)).intValue() - Math.abs(scrollY) >= 10) {
						selectedIndex--;
					}

				}
				else {

					selectedIndex--;
					if (((Integer)groupOffsets.elementAt(selectedIndex)).intValue() - Math.abs(scrollY) < 10) {
						scrollY += 30;
						clampScroll();
					}
				}
			}
			else {
				scrollY += 30;
				clampScroll();
			}

			repaint();
			return;
		}

		if (getGameAction(keyCode) == Canvas.FIRE) {

			// With no options, fire does nothing and the listener is not told.
			if (optionGroups.size() <= 0) return;

			// The check state changes before the listener runs, so the listener sees the new
			// state.
			toggleCurrent();

			if (listener == null) return;
			listener.onMenuEvent(this, FIRE_ACTION);
			return;
		}

		// check if left action
		if (getGameAction(keyCode) == Canvas.LEFT) {
			if (listener == null) return;
			listener.onMenuEvent(this, LEFT_ACTION);
				return;
		}

                // Unmapped keys reach the listener as raw key codes.
                if (listener == null) return;
		listener.onMenuEvent(this, keyCode);
	}

	/**
	 * In radio mode, fire always checks the highlighted group, so a checked option cannot be
	 * unchecked this way; in multi mode, fire flips the state.
	 */
	private void toggleCurrent() {

		// selected
		if (selectMode == 0) {
			// radio mode - add a new option just set
			int selected;
			if ((selected = getFirstCheckedIndex()) >= 0)
				checkedStates.setElementAt(new Boolean(false), selected);

			checkedStates.setElementAt(new Boolean(true), selectedIndex);
		}
		else
		if (((Boolean)checkedStates.elementAt(selectedIndex)).booleanValue()) {
			checkedStates.setElementAt(new Boolean(false), selectedIndex);
		}
		else {
			checkedStates.setElementAt(new Boolean(true), selectedIndex);
		}
		repaint();

	}

	/**
	 * Keeps scrollY, a non-positive pixel offset, within -(contentHeight-viewHeight) to 0, and
	 * content that fits pins it to 0. For example, with contentHeight 400 and viewHeight 200, -230
	 * becomes -200 and +30 becomes 0.
	 */
	private void clampScroll() {

		if (contentHeight <= viewHeight) {
			scrollY = 0;
			return;
		}

		if (scrollY > 0) scrollY = 0;
		if (Math.abs(scrollY) > Math.abs(contentHeight-viewHeight)) scrollY = -(contentHeight-viewHeight);
	}

	/**
	 * Unlike recalcLayout, this keeps the content and its measurements and only resets the
	 * position.
	 */
	public final void scrollToTop() {
		scrollY = 0;
		selectedIndex = 0;
		repaint();
	}

	// ----------------------------------------------------------------------
	// TIMER STUFF

	private Image timerImage;
	/**
	 * Countdown frame computed from elapsed time in run; it stops updating once it reaches 10.
	 */
	private int timerFrame = 0;

	private boolean timerEnabled = false;
	private long lastTickTime = 0;
	/**
	 * The running timer thread; run keeps looping only while this still refers to it, so setting
	 * it to null ends the loop.
	 */
	private Thread timerThread = null;
	/**
	 * Receives checkAnswer when the countdown reaches frame 10.
	 */
	public Quiz choiceListener = null;

	/**
	 * Loads the countdown strip on the first call; a failed load leaves timerImage null while the
	 * timer stays enabled.
	 */
	public final void setTimed(boolean enable) {
		timerEnabled = enable;

		try {
			if (timerImage == null) {
				timerImage = Image.createImage("/countdown.png");
			}
		} catch (Exception e) {
			System.out.println("Unable to load timer image");
		}
	}

	/**
	 * Only the frame is rewound; run recomputes it from lastTickTime on its next tick, and
	 * lastTickTime is reset only by startTimer.
	 */
	public final void resetTimer() {
		timerFrame = 0;
	}

	/**
	 * A new thread starts only when none is running and the timer is enabled, but every call
	 * restarts the elapsed time.
	 */
	public final void startTimer() {

		if (timerThread == null && timerEnabled) {
			timerThread = new Thread(this);
			timerThread.start();
		}

		lastTickTime = System.currentTimeMillis();
	}

	/**
	 * Does not interrupt the thread; the loop notices the null on its next check, up to one 60 ms
	 * sleep later.
	 */
	public final void stopTimer() {
		timerThread = null;
	}

	/**
	 * Repaints about every 60 ms and sets frame = elapsed ms / 1200, so frame 10 and the
	 * checkAnswer call come 12 seconds after startTimer. Once the frame reaches 10 it stops
	 * updating, so checkAnswer is called once per countdown. Exceptions in a tick are ignored and
	 * the loop continues.
	 */
	public final void run() {

		Thread thread = Thread.currentThread();

		while (timerThread == thread) {

			try {
				repaint();
				// serviceRepaints blocks until the pending paint has finished, so each tick draws
				// before sleeping.
				serviceRepaints();
				Thread.sleep(60);

				// move timer face
				if (timerFrame < 10) {
					timerFrame = (int)((System.currentTimeMillis() - lastTickTime)/1200L);

					if (timerFrame >= 10)
						choiceListener.checkAnswer();
				}

			}
			catch (Exception e) {}

		}
	}
}
