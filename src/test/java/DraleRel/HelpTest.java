/*
 * Uses the Robot to open and close the help panel. Hovering at (10, 41) slides the helper tab to x
 * = 0 and clicking there opens the panel. Clicking the panel's own tab hides it, and a later click
 * shows the same panel instance again rather than a new one.
 */
package DraleRel;

import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpTabOpensThePanelAndThePanelsTabClosesIt() throws Exception {
        SlowArrow applet = Harness.applet("appletSecurityEvader=" + Harness.testWeb());
        try {
            Harness.move(Harness.at(applet, 10, 41));
            assertTrue(Harness.waitFor(2, () -> applet.helper.getX() == 0));
            Harness.click(Harness.at(applet, 10, 41));
            SlowArrowHelpPanel panel = applet.helpPanel;
            assertTrue(Harness.waitFor(2, () -> panel.isShowing()));
            Harness.click(Harness.at(panel, 10, 19));
            assertFalse(panel.isVisible());
            Harness.robot().mouseMove(500, 400);
            Harness.click(Harness.at(applet, 10, 41));
            assertSame(panel, applet.helpPanel);
            assertTrue(panel.isShowing());
        } finally {
            Harness.close(applet);
        }
    }
}
