package DraleRel;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Vector;

/**
 * One of these is on the scroll canvas of a SlowArrowKeywordsList, and
 * it actually scrolls.
 */
class SlowArrowKeywordsListTextbox extends Canvas implements Runnable {
	/**
	 * States of the animation thread: WAITING blocks in wait(), SCROLLING moves scrollPos one step
	 * per pass, and BLINKING flashes the hilite image numBlinks times. Each state except WAITING
	 * falls back to WAITING by itself, BLINKING through SCROLLING when it cut a scroll short.
	 */
	static final int WAITING = 0;
	static final int SCROLLING = 1;
	static final int BLINKING = 2;
	private SlowArrowKeywordsList parent;
	private Image imgTextScroll = null;
	private Graphics gTextScroll;
	private Dimension dim;
	private Image imgHilite = null;
	private Graphics gHilite;
	/**
	 * Keyword i fills strip pixels i*dim.width up to (i+1)*dim.width. A keyword is at rest in the
	 * box only when scrollPos is an exact multiple of dim.width.
	 */
	int scrollPos; // x offset into the scroll image
	private int scrollInc;
	private Font font;
	private int charWidth;
	private int scrollDelay;
	private int scrollDirection = 0;    // 1 scrolls right, -1 left,
	                                    // anything else stops
	private boolean stopFlag = true;	// set to stop at the next keyword
	                                    // boundary, reset when scrolling starts
	private boolean isHilited = false;	// toggled during hilite
	private volatile Thread anim = null;
	private int numKeywords;
	private int state;
	private int blinkDelay;
	private int numBlinks;
	private Color strikeBackColor;
	private int weightH;
	private int pixelsPerWeight;
	private int weightBottomMargin;

	SlowArrowKeywordsListTextbox(SlowArrowKeywordsList parent) {
		this.parent = parent;
		SlowArrowConfig conf = parent.parent.conf;
		font = new Font("Courier", Font.PLAIN, parent.fontSize);
		// Courier is monospaced, so length * charWidth is a string's width for centering.
		charWidth = Toolkit.getDefaultToolkit().getFontMetrics(font).charWidth(' ');
		scrollPos = 0;

		scrollInc	 	= conf.getIntegerProperty("keywordsTextboxScrollInc");
		scrollDelay 	= conf.getIntegerProperty("keywordsTextboxScrollDelay");

		blinkDelay	 	= conf.getIntegerProperty("keywordsTextboxBlinkDelay");
		numBlinks	 	= conf.getIntegerProperty("keywordsTextboxNumBlinks");

		strikeBackColor = conf.getColorProperty("strikeBackColor");

		weightH      	= conf.getIntegerProperty("keywordsTextboxWeightHeight");
		pixelsPerWeight = conf.getIntegerProperty("keywordsTextboxPixelsPerWeight");
		weightBottomMargin = conf.getIntegerProperty("keywordsTextboxWeightBottomMargin");
	}

	/**
	 * Add a new keyword graphically and blink it in the hilite image.
	 */
	synchronized void keywordAdded(String keyword) {
		// The images exist only after the first paint. Until then the keyword is not drawn here;
		// initGraphics draws the full list later.
		if (imgTextScroll == null)
			return;
		stopScrolling();
		drawKeywords();
		gHilite.setColor(parent.hiliteColor);
		gHilite.fillRect(0, 0, dim.width, dim.height);
		gHilite.setColor(parent.backColor);
		int length = keyword.length();
		// Centred in the box. With width 100, charWidth 7 and 6 characters, x = (100 - 42) / 2 =
		// 29.
		gHilite.drawString(keyword,
		                   (dim.width - length * charWidth) / 2,
		                   dim.height-4);
		repaint();
		state = BLINKING;
		notify();
	}

	/**
	 * Called after a keyword strike.  Reinitialize all graphics and keep
	 * tab on number of keywords -- scroll pos is re-set if more than end
	 * of list.
	 */
	synchronized void keywordStriked() {
		try {
			// The monitor is held during this sleep, so the other synchronized methods wait the
			// 500ms too.
			Thread.sleep(500);  // wait 500ms
		} catch (InterruptedException ie) { }
		drawKeywords();

		// if scrolled too far right, clamp to the last keyword
		if (scrollPos > (numKeywords - 1) * dim.width)
			scrollPos = (numKeywords - 1) * dim.width;
		scrollPos = scrollPos < 0 ? 0 : scrollPos;

		repaint();
	}	

	/**
	 * Called from both keywordAdded() & strikes (since the gtextscroll
	 * canvas is re-initialized from scratch in both cases).
	 */
	synchronized void drawKeywords() {
		gTextScroll.setColor(parent.backColor);
		// Clears all parent.max slots, not only the current ones, so slots dropped from a longer
		// list disappear.
		gTextScroll.fillRect(0, 0, parent.max * dim.width, dim.height);
		int length, textX, barWidth, barStart, weight;

		Vector vector = parent.cloneList();
		numKeywords = vector.size();
		for (int i = 0; i < numKeywords; i++) {
			String keyword = ((SlowArrowKeyword)vector.elementAt(i)).keyword;
			length = keyword.length();
			textX = i * dim.width + (dim.width - length * charWidth) / 2;
			gTextScroll.setColor(parent.textColor);
			gTextScroll.drawString(keyword, textX, dim.height-4);

			weight = ((SlowArrowKeyword)vector.elementAt(i)).weight;
			// One tick per weight unit plus one. Weight 3 with 4 pixels per weight gives 13 px,
			// with ticks at 0, 4, 8 and 12. The bar is capped at the slot width.
			barWidth = pixelsPerWeight * weight + 1;
			if (barWidth > dim.width)
				barWidth = dim.width;
			barStart = i * dim.width + (dim.width - barWidth) / 2;

			gTextScroll.setColor(parent.weightColor);
			for (int x = barStart; x < barStart + barWidth; x += pixelsPerWeight)
				gTextScroll.drawLine(x, dim.height - weightBottomMargin - weightH, x, dim.height - weightBottomMargin);
		}

		// draw corner marks
		gTextScroll.setColor(parent.textColor);
		gTextScroll.fillRect(0, 0, 3, 3);
		gTextScroll.fillRect(0, dim.height-3, 3, 3);
		// With an empty list the corner marks still frame the first slot.
		int lastSlot = numKeywords > 0 ? numKeywords : 1;
		gTextScroll.fillRect(lastSlot * dim.width - 3, dim.height-3, 3, 3);
		gTextScroll.fillRect(lastSlot * dim.width - 3, 0, 3, 3);
	}

	public void start() {
		anim = new Thread(this);
		anim.setPriority(Thread.MAX_PRIORITY);
		state = WAITING;
		anim.start();
	}

	public synchronized void stop() {
		if (anim != null) {
			Thread tmp;
			tmp = anim;
			anim = null;
			tmp.interrupt();
		}
	}

	public void run() {
		Thread thisThread = Thread.currentThread();
		// The loop ends once stop() clears anim. The interrupt wakes a blocked wait() so this
		// check runs again.
		while (thisThread == anim) {
			switch (state) {
				case WAITING:
					try {
						synchronized(this) {
							while (state == WAITING)
								wait();
						}
					} catch (InterruptedException ie) { 
						continue;
					}
					break;
				case SCROLLING:
					if (scrollDirection == 1) {
						scrollPos += scrollInc;
						repaint();
						if (scrollPos >= dim.width * (numKeywords - 1)) {
							scrollPos = dim.width * (numKeywords - 1);
							state = WAITING;
							break;
						}
					} else if (scrollDirection == -1) {
						scrollPos -= scrollInc;
						repaint();
						if (scrollPos <= 0) {
							scrollPos = 0;
							state = WAITING;
							break;
						}
					} else {
						state = WAITING;
						break;
					}
					// Boundaries are exact multiples of dim.width only, so scrollInc must divide
					// dim.width for stops and pauses to happen. stopFlag is read only here, which
					// is why stopScrolling waits for the next keyword.
					if (scrollPos % dim.width == 0) {
						if (stopFlag) {
							state = WAITING;
							break;
						}
						try {
							Thread.sleep(3 * scrollDelay);
						} catch (InterruptedException ie) { }
					}
					try {
						Thread.sleep(scrollDelay);
					} catch (InterruptedException ie) { }
					break;
				case BLINKING:
					// Each blink takes 2 * blinkDelay.
					for (int i = 0; i < numBlinks; i++) {
						isHilited = true;
						repaint();
						try {
							Thread.sleep(blinkDelay);
						} catch (InterruptedException ie) { }
						isHilited = false;
						repaint();
						try {
							Thread.sleep(blinkDelay);
						} catch (InterruptedException ie) { }
					}
					// A scroll cut short by the blink goes on to the next keyword, and one asked for
					// during the blink is kept.
					synchronized (this) {
						if (state == BLINKING)
							state = scrollPos % dim.width == 0 ? WAITING : SCROLLING;
					}
					break;
			}
		}
	}

	/**
	 * Runs from the first paint, when getSize() gives the real size. The thread starts only after
	 * the images exist.
	 */
	private void initGraphics() {
		dim = getSize();
		imgTextScroll = createImage(parent.max * dim.width, dim.height);
		gTextScroll = imgTextScroll.getGraphics();
		gTextScroll.setFont(font);

		imgHilite = createImage(dim.width, dim.height);
		gHilite = imgHilite.getGraphics();
		gHilite.setFont(font);

		drawKeywords();
		scrollPos = 0;
		start();
	}

	/**
	 * Show or hide the hilite image.
	 */
	synchronized void setHilite(boolean newVal) {
		isHilited = newVal;
		repaint();
	}
	
	synchronized void scrollRight() {
		stopFlag = false;
		scrollDirection = 1;
		state = SCROLLING;
		notify();
	}

	synchronized void scrollLeft() {
		stopFlag = false;
		scrollDirection = -1;
		state = SCROLLING;
		notify();
	}

	/**
	 * Will stop scroll loop when it reaches the end of the current
	 * keyword.
	 */
    void stopScrolling() {
		stopFlag = true;
	}

	/**
	 * Paints X
	 * @param x center of strike, relative to the upper left of the current
	 *          scroll pos.  Note that the relative x coords are re-adjusted
	 *          w/ scrollPos before painting to the actual screen.
	 * @param y center of strike
	 * @param r radius of strike
	 */
	void paintStrike(int x, int y, double r) {
		// Converts box coordinates to strip coordinates.
		x += scrollPos;
		int	ir = (int)r;
		// Diameter 2*ir - 1 centred on x. For r = 5.7: ir 5, d 9, covering x-4 to x+4.
		int	d = ir * 2 - 1;
		int	xt = x - ir + 1;
		int	yt = y - ir + 1;
		
		gTextScroll.setColor(strikeBackColor);
		gTextScroll.fillOval(xt, yt,  d, d);

		gTextScroll.setColor(parent.backColor);
		// r / sqrt(2) puts the X's ends on the circle's diagonals. For r = 5.7, dr is 4.
		int dr = (int)(r / Math.sqrt(2));
		int xs = x - dr;
		int xe = x + dr;
		int ys = y - dr;
		int ye = y + dr;
		gTextScroll.drawLine(xs, ys, xe, ye);
		// Each diagonal is drawn with two neighbours, making a 3-pixel-thick stroke.
		gTextScroll.drawLine(xs + 1, ys, xe, ye - 1);
		gTextScroll.drawLine(xs, ys + 1, xe - 1, ye);
		gTextScroll.drawLine(xs, ye, xe, ys);
		gTextScroll.drawLine(xs, ye - 1, xe - 1, ys);
		gTextScroll.drawLine(xs + 1, ye, xe, ys + 1);
		// Back to box coordinates for the on-screen repaint.
		repaint(xt - scrollPos, yt,  d, d);
	}

	public void paint(Graphics g) {
		if (imgTextScroll == null)
			initGraphics();
		if (isHilited)
			g.drawImage(imgHilite, 0, 0, this);
		else
			g.drawImage(imgTextScroll, -scrollPos, 0, this);
	}

	/**
	 * Overridden so the background is not cleared before each frame.
	 */
	public void update(Graphics g) {
		paint(g);
	}
}
