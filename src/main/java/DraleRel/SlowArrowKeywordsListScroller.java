/*
 * Draws a plain colored box on each side of the keyword list. On its first paint it renders two
 * solid images at its current size, one in the list's background color and one in its highlight
 * color. setHilite chooses which of the two paint draws, then repaints.
 */
package DraleRel;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

// Scroller objects are small boxes which are used to scroll the keyword listbox

class SlowArrowKeywordsListScroller extends Canvas {
    private SlowArrowKeywordsList parent;
    private Image imgNormal = null;
    private Image imgHilite = null;
    private boolean isHilited = false;

    SlowArrowKeywordsListScroller (SlowArrowKeywordsList parent) {
        this.parent = parent;
    }

    private void initGraphics () {
        Dimension d = getSize();

        // Draw Normal image
        imgNormal = createImage(d.width, d.height);
        Graphics g = imgNormal.getGraphics();
        g.setColor(parent.backColor);
        g.fillRect(0, 0, d.width, d.height);
        // The Graphics object is released as soon as each image has been filled.
        g.dispose();

        // Draw Hilite image
        imgHilite = createImage(d.width, d.height);
        g = imgHilite.getGraphics();
        g.setColor(parent.hiliteColor);
        g.fillRect(0, 0, d.width, d.height);
        g.dispose();
    }

    void setHilite (boolean isHilited) {
        this.isHilited = isHilited;
        repaint();
    }

    public void paint (Graphics g) {
        if (imgNormal == null)
            initGraphics();

        if (isHilited)
            g.drawImage(imgHilite, 0, 0, this);
        else
            g.drawImage(imgNormal, 0, 0, this);
    }

    public void update (Graphics g) {
        // Skipping the default background clear avoids flicker, because each image covers the
        // whole box.
        paint(g);
    }
}
