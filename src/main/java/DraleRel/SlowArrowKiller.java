/*
 * Draws a close panel and lets the mouse control it: a body with the word "close" and, at its
 * right edge, a tab marked with an X. The picture is rendered once into an offscreen image on the
 * first paint, and every later paint copies that image. Entering the panel calls slideOut, leaving
 * it calls slideIn, and a click calls the parent's kill().
 */
package DraleRel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class SlowArrowKiller extends Slider implements MouseListener {
	protected static final int X_SIZE = 9; // size of each X
	protected SlowArrow parent;
	protected Image img = null;
	protected int scrollPos;

	SlowArrowKiller(Point origin, Point slideExtent, int slideSteps, int slideDelay, SlowArrow parent) {
		super(origin, slideExtent, slideSteps, slideDelay);
		this.parent = parent;
		addMouseListener(this);
	}

	protected void initGraphics() {
		Dimension size = getSize();
		
		int tabW = parent.conf.getIntegerProperty("killerTabWidth");
		int fontSize = parent.conf.getIntegerProperty("fontSize");
		Color backColor = parent.conf.getColorProperty("killerBackColor");
		Color textColor = parent.conf.getColorProperty("killerTextColor");
		Color tabColor = parent.conf.getColorProperty("killerTabColor");
		Color XColor = parent.conf.getColorProperty("killerXColor");
		Color tabOutlineColor = parent.conf.getColorProperty("killerTabOutlineColor");

		img = createImage(size.width, size.height);
		Graphics g = img.getGraphics();
		// With width 100 and tabW 20, xt is 80, so the body fills x 0 to 79 and the tab fills x 80
		// to 99.
		int xt = size.width - tabW; // x pos of tab top left

		g.setColor(backColor);
		g.fillRect(0, 0, xt, size.height);
		g.setColor(tabColor);
		g.fillRect(xt, 0, tabW, size.height);
		g.setColor(tabOutlineColor);
		// These two 3x3 marks sit in the tab's right-hand corners.
		g.fillRect(size.width-3, size.height-3, 3, 3);
		g.fillRect(size.width-3, 0, 3, 3);

		int yt = (size.height - X_SIZE) / 2;
		// Centers the X in the tab, so with tabW 20 the X starts 4 pixels inside it.
		int xs = xt + (tabW - X_SIZE - 2) / 2; // x pos of the X
		g.setColor(XColor);
		// Each diagonal is drawn as three adjacent one-pixel lines to make a thick X; these three
		// run top-left to bottom-right and the next three run bottom-left to top-right.
		g.drawLine(xs + 1, yt, xs + X_SIZE - 1, yt + X_SIZE - 2);
		g.drawLine(xs + 1, yt + 1, xs + X_SIZE - 2, yt + X_SIZE - 2);
		g.drawLine(xs, yt + 1, xs + X_SIZE - 2, yt + X_SIZE - 1);
		g.drawLine(xs, yt + X_SIZE - 2, xs + X_SIZE - 2, yt);
		g.drawLine(xs + 1, yt + X_SIZE - 2, xs + X_SIZE - 2, yt + 1);
		g.drawLine(xs + 1, yt + X_SIZE - 1, xs + X_SIZE - 1, yt + 1);

		Font font = new Font("Courier", Font.PLAIN, fontSize);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		FontMetrics fontMetrics = toolkit.getFontMetrics(font);
		int charHeight = fontMetrics.getAscent();
		String str = "close";
		int strWidth = fontMetrics.stringWidth(str);
		g.setFont(font);
		g.setColor(textColor);
		// The text ends 5 pixels left of the tab, and the baseline centers the ascent vertically:
		// height 20 and ascent 10 give a baseline of 15.
		g.drawString(str, xt - strWidth - 5, (size.height - charHeight) / 2 + charHeight);
	}

	public void paint(Graphics g) {
		// Built on the first paint because createImage returns null until the component is
		// displayable.
		if (img == null)
			initGraphics();
		g.drawImage(img, 0, 0, this);
	}

	public void update(Graphics g) {
		// Skips the default background clear, so the image is copied over the old pixels.
		paint(g);
	}

	public void mouseEntered(MouseEvent e) {
		e.consume();
		slideOut();
	}

	public void mouseExited(MouseEvent e) {
		e.consume();
		slideIn();
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		e.consume();
		parent.kill();
	}
}
