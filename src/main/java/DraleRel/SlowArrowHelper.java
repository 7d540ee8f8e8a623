/*
 * A tab-shaped component slides out when the pointer enters it and back in when the pointer
 * leaves, using the Slider movement it inherits. A click asks the parent to show the help panel.
 * On the first paint, its whole look is rendered into one offscreen image at the component's size
 * at that moment: a background box, a tab at the right edge with a hand-drawn question mark, and a
 * "help" label. Later paints only copy that image.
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

// Help tab that slides out when the mouse enters it and opens the help panel on click.

class SlowArrowHelper extends Slider implements MouseListener {
    private SlowArrow parent;
    private Image img = null;
    private int scrollPos;

    SlowArrowHelper (Point origin, Point slideExtent, int slideSteps, int slideDelay,
            SlowArrow parent) {
        super(origin, slideExtent, slideSteps, slideDelay);
        this.parent = parent;
        // The component listens to its own mouse events, so hovering and clicking drive the slide
        // and the help panel directly.
        addMouseListener(this);
    }

    /**
     * Called lazily from paint because createImage returns null until the component is
     * displayable, and the layout depends on the size it has been given.
     */
    private void initGraphics () {
        Dimension d = getSize();

        // Load all properties
        int tabWidth = parent.conf.getIntegerProperty("helperTabWidth");
        int fontSize = parent.conf.getIntegerProperty("fontSize");

        Color backColor = parent.conf.getColorProperty("helperBackColor");
        Color textColor = parent.conf.getColorProperty("helperTextColor");
        Color tabColor = parent.conf.getColorProperty("helperTabColor");
        Color qMarkColor = parent.conf.getColorProperty("helperQMarkColor");
        Color tabOutlineColor = parent.conf.getColorProperty("helperTabOutlineColor");

        // Draw image
        int tabX = d.width - tabWidth;
        // The image size is fixed at the first paint, so a later resize still shows the old
        // drawing.
        img = createImage(d.width, d.height);
        Graphics g = img.getGraphics();

        // Draw actual box
        g.setColor(backColor);
        // The box covers everything left of the tab, from x 0 up to tabX.
        g.fillRect(0, 0, tabX, d.height);

        // Draw tab...
        g.setColor(tabColor);
        g.fillRect(tabX, 0, tabWidth, d.height);

        // ...erase its corners
        g.setColor(tabOutlineColor);
        // These 3×3 squares at the tab's top-right and bottom-right corners are painted in the
        // outline color to round the tab off.
        g.fillRect(d.width - 3, d.height - 3, 3, 3);
        g.fillRect(d.width - 3, 0, 3, 3);

        // ...draw question mark
        int qMarkX = tabX + (tabWidth - 10 - 3) / 2;
        int qMarkY = (d.height - 9) / 2;
        g.setColor(qMarkColor);
        g.fillOval(qMarkX + 2, qMarkY, 7, 6);
        g.fillOval(qMarkX + 3, qMarkY + 7, 3, 3);
        g.fillRect(qMarkX + 3, qMarkY + 4, 2, 2);
        g.setColor(tabColor);
        // A strip in the tab color over rows 2–3 cuts through the left of the 7×6 oval, leaving
        // its right side as the hook above the 2×2 stem and the 3×3 dot.
        g.fillRect(qMarkX + 1, qMarkY + 2, 6, 2);

        // Draw label
        Font font = new Font("Courier", Font.PLAIN, fontSize);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        FontMetrics metrics = toolkit.getFontMetrics(font);
        int labelHeight = metrics.getAscent();
        String label = "help";
        int labelWidth = metrics.stringWidth(label);
        g.setFont(font);
        g.setColor(textColor);
        // The label ends 5 px left of the tab and is centered vertically by its ascent; for
        // example, height 20 and ascent 10 put the baseline at 15.
        g.drawString(label, tabX - labelWidth - 5, (d.height - labelHeight)/2 + labelHeight);
    }

    public void paint (Graphics g) {
        // The offscreen image is built the first time paint runs.
        if (img == null)
            initGraphics();
        g.drawImage(img, 0, 0, this);
    }

    public void update (Graphics g) {
        // Skipping the default background clear prevents flicker, because the image covers the
        // whole component.
        paint(g);
    }

    public void mouseEntered (MouseEvent e) {
        e.consume();
        slideOut();
    }

    public void mouseExited (MouseEvent e) {
        e.consume();
        slideIn();
    }

    public void mousePressed (MouseEvent e) {
    }

    public void mouseReleased (MouseEvent e) {
    }

    public void mouseClicked (MouseEvent e) {
        e.consume();
        parent.showHelpPanel();
    }
}
