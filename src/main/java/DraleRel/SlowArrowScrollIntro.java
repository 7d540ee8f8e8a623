/*
 * Reveals a band of colored columns, one per display in that display's background color, by
 * sliding it down from above. initGraphics builds the image once, sized from the config. run()
 * then raises yScroll by scrollInc every scrollDelay milliseconds, and paint() draws the image at
 * y offset yScroll - scrollEnd, so it descends into view. isDone() reports when yScroll has
 * reached the display height.
 */
package DraleRel;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Simple scrolling wallpaper.
 *
 * Note that the width is computed from the default displayWidth and
 * displaySpacing, so changing the x position of a display might cause
 * this to be painted incorrectly.
 */
class SlowArrowScrollIntro extends Canvas implements Runnable {
	SlowArrow parent;
	private int nDisplays;	// of parent

	private volatile Thread thisThread = null;
	private Image img = null;
	private Graphics g;
	private int yScroll = 0;
	private int scrollEnd, scrollInc;
	private int scrollDelay;
	private Dimension dim;

	SlowArrowScrollIntro(SlowArrow parent) {
		this.parent = parent;
		scrollEnd		= parent.conf.getIntegerProperty("displayHeight");
		
		scrollInc		= parent.conf.getIntegerProperty("introScrollInc");
		scrollDelay		= parent.conf.getIntegerProperty("introScrollAnimRefresh");
	}

	public synchronized void stop() {
		thisThread = null;
	}

	public void start() {
		// The image must exist before the thread starts, because run() uses dim.
		if (img == null)
			initGraphics();
		if (thisThread == null)
			thisThread = new Thread (this);
		thisThread.start();
	}

	public void run() {
		while (yScroll < scrollEnd) {
			yScroll += scrollInc;
			// Asks for a repaint starting at the previous edge of the revealed band.
			repaint(0, yScroll - scrollInc, dim.width, yScroll);
			try {
				Thread.sleep(scrollDelay);
			} catch (InterruptedException ie) { }
		}
	}

	public void paint(Graphics g) {
		if (img == null)
			initGraphics();
		// With scrollEnd 200 and yScroll 50, the image is drawn at y -150, so only its bottom 50
		// pixels show.
		g.drawImage(img, 0, -scrollEnd + yScroll,  this);
	}

	public void update(Graphics g) {
		paint (g);
	}

	private void initGraphics() {
		int nDisplays	 = parent.conf.getIntegerProperty("numDisplays");
		int displayWidth = parent.conf.getIntegerProperty("displayWidth");
		int displaySpace = parent.conf.getIntegerProperty("displaySpacing");
		// Three displays of width 100 with spacing 10 give a width of 320.
		int width = displayWidth * nDisplays + displaySpace * (nDisplays - 1);
		int height = scrollEnd;
		dim = new Dimension(width, height);
		resize(dim);
		img = createImage(width, height);
		g = img.getGraphics();
		for (int i = 0; i < nDisplays; i++) {
			g.setColor(parent.d[i].backColor);
			// Column i starts at i * (displayWidth + displaySpace) and leaves the spacing gaps
			// unpainted.
			g.fillRect(i * (displayWidth + displaySpace), 0, displayWidth, height);
		}
	}

	boolean isDone() {
		// yScroll only grows, so once this returns true it stays true.
		return yScroll >= scrollEnd;
	}
}
