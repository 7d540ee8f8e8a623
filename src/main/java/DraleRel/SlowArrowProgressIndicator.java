/*
 * Shows a row of equal boxes, each filled with a random color from a fixed palette of nine. On
 * each trigger() the boxes get new colors, and on setEnabled(false) they are faded toward the
 * background. The offscreen image, its box count and its color array are built on the first paint,
 * and trigger() does nothing until then. The fade reuses the color indices saved by the last
 * full-color pass.
 */
package DraleRel;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A progress indicator for each display.
 */
class SlowArrowProgressIndicator extends Canvas {
	private static final Color COLOR_CHOICES[] = {Color.darkGray, Color.pink, Color.cyan, Color.green, Color.lightGray, Color.blue, Color.orange, Color.yellow, Color.magenta};
	/**
	 * Must match the length of COLOR_CHOICES, because random indices are drawn in the range 0 to
	 * NUM_CHOICES - 1.
	 */
	private static final int NUM_CHOICES = 9;

	SlowArrow parent;
	boolean isDisabled = false;
	private int boxW, boxH;
	private int colorIndices[]; // color indices for each box
	private int numBoxes;
	private Image img = null;
	private Graphics gc;
	/**
	 * The constructor overwrites this with the configured value.
	 */
	private int fadePercent = 50; // how much to fade towards background color when disabled

	SlowArrowProgressIndicator(SlowArrow parent) {
		this.parent = parent;
		boxW = parent.conf.getIntegerProperty("progressIndicatorBoxWidth");
		boxH = parent.conf.getIntegerProperty("progressIndicatorBoxHeight");
		fadePercent = parent.conf.getIntegerProperty("progressIndicatorFadePercent");
	}

	void setColorScheme(int cNum) {
		// The config key takes the scheme number, so cNum 2 reads "displayBackColor2"; the fade
		// later blends toward this color.
		setBackground(parent.conf.getColorProperty("displayBackColor" + cNum));
	}

	public void setEnabled(boolean enable) {
		isDisabled = ! enable;
		// Enabling only clears the flag, so faded boxes stay until the next trigger().
		if (isDisabled)
			paintFadedBoxes();
	}

	void trigger() {
		if (isDisabled)
			return;
		if (img == null)
			return;
		paintBoxes();
		// Draws at once through the component's own Graphics instead of queuing a repaint, and the
		// context is released afterward.
		Graphics g = getGraphics();
		paint(g);
		g.dispose();
	}

	/**
	 * Main workhorse: paints the bars at full color.
	 */
	private void paintBoxes() {
		int colorIndex;
		for (int i = 0; i < numBoxes; i++) {
			colorIndex = (int)((Math.random() * NUM_CHOICES));
			gc.setColor(COLOR_CHOICES[colorIndex]);
			gc.fillRect(i * boxW, 0, boxW, boxH);
			// Saved so that paintFadedBoxes can fade the same colors that are showing.
			colorIndices[i] = colorIndex;
		}
	}

	/**
	 * Paints the bars faded towards the background color.
	 */
	private void paintFadedBoxes() {
		Color background = getBackground();
		int backRed = background.getRed();
		int backGreen = background.getGreen();
		int backBlue = background.getBlue();

		int r, g, b;
		int colorRed, colorGreen, colorBlue;
		for (int i = 0; i < numBoxes; i++) {
			colorRed = COLOR_CHOICES[colorIndices[i]].getRed();
			colorGreen = COLOR_CHOICES[colorIndices[i]].getGreen();
			colorBlue = COLOR_CHOICES[colorIndices[i]].getBlue();
			// Blends linearly from the background toward the box color: back 0, color 200 and
			// fadePercent 50 give 100. A value of 100 keeps the full color, and 0 gives the
			// background.
			r = backRed + (colorRed - backRed) * fadePercent / 100;
			g = backGreen + (colorGreen - backGreen) * fadePercent / 100;
			b = backBlue + (colorBlue - backBlue) * fadePercent / 100;
			gc.setColor(new Color(r, g, b));
			gc.fillRect(i * boxW, 0, boxW, boxH);
		}
		repaint();
	}

	public void paint(Graphics g) {
		// The first paint clears the area, builds the image and fills the boxes, but it does not
		// copy the image yet. A later paint or trigger() shows it.
		if (img == null) {
			Dimension dim = getSize();
			g.clearRect(0, 0, dim.width, dim.height);
			img = createImage(dim.width, dim.height);
			gc = img.getGraphics();
			// Width 100 with boxW 12 gives 8 boxes, which leaves 4 pixels on the right unfilled.
			numBoxes = dim.width / boxW;
			colorIndices = new int[numBoxes];
			paintBoxes();
		} else
			g.drawImage(img, 0, 0, this);
	}

	public void update(Graphics g) {
		paint(g);
	}
}
