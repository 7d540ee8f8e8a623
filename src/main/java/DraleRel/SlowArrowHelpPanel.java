/*
 * Builds a help screen whose size, background color and image offset come from configuration
 * values read through the parent, centers it with the parent's help, and adds a sliding close
 * control to it. The image is loaded once, in the constructor. paint draws whatever was loaded at
 * the configured offset, and update calls paint directly, so the background is not cleared first.
 */
package DraleRel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.io.IOException;

// Help screen

class SlowArrowHelpPanel extends Panel {
    private SlowArrow parent;
    private Image helpImage = null;
    private int helpImageX;
    private int helpImageY;
    private SlowArrowHelpPanelKiller killer;

    SlowArrowHelpPanel (SlowArrow parent) {
        this.parent = parent;

        String helpImageFile = parent.conf.getStringProperty("helpPanelImageFile");
        int panelWidth = parent.conf.getIntegerProperty("helpPanelWidth");
        int panelHeight = parent.conf.getIntegerProperty("helpPanelHeight");
        helpImageX = parent.conf.getIntegerProperty("helpPanelImageX");
        helpImageY = parent.conf.getIntegerProperty("helpPanelImageY");
        Color backColor = parent.conf.getColorProperty("helpPanelBackColor");
        
        try {
            // If loading throws IOException, helpImage stays null and the panel shows only its
            // background.
            helpImage = parent.rcm.getImage(helpImageFile);
        } catch (IOException e) {
            System.err.println("Error reading help image " + helpImageFile);
        }
        // The panel gets its size at origin 0,0 before parent.center is called with it.
        setBounds(0, 0, panelWidth, panelHeight);
        parent.center(this);
        setBackground(backColor);

        // The close control's geometry and slide settings come from their own keys; because it is
        // added as a child, killerX and killerY are relative to this panel.
        int killerX = parent.conf.getIntegerProperty("helpPanelKillerX");
        int killerY = parent.conf.getIntegerProperty("helpPanelKillerY");
        int killerWidth = parent.conf.getIntegerProperty("helpPanelKillerWidth");
        int killerHeight = parent.conf.getIntegerProperty("helpPanelKillerHeight");
        int killerSlideExtentX = parent.conf.getIntegerProperty("helpPanelKillerSlideExtentX");
        int killerSlideExtentY = parent.conf.getIntegerProperty("helpPanelKillerSlideExtentY");
        int killerSlideSteps = parent.conf.getIntegerProperty("helpPanelKillerSlideSteps");
        int killerSlideDelay = parent.conf.getIntegerProperty("helpPanelKillerSlideDelay");
        Point killerPosition = new Point(killerX, killerY);
        Point killerSlideExtent = new Point(killerSlideExtentX, killerSlideExtentY);
        // The constructor receives the start point, slide extent, step count and delay but no
        // size, so the bounds are set on the next line.
        killer = new SlowArrowHelpPanelKiller(killerPosition, killerSlideExtent, killerSlideSteps, killerSlideDelay, parent);
        killer.setBounds(killerX, killerY, killerWidth, killerHeight);
        add(killer);
    }

    public void paint(Graphics g) {
        g.drawImage(helpImage, helpImageX, helpImageY, this);
    }

    public void update(Graphics g) {
        // Calling paint directly skips the background clear that the default container update
        // performs before painting.
        paint(g);
    }
}
