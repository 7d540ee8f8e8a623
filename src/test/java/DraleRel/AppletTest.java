package DraleRel;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import org.junit.Test;

public class AppletTest {
    @Test
    public void parametersOverrideTheDefaultsThatExist() throws Exception {
        // A Java version of one part, as a release's first build has it, is new enough.
        String version = System.getProperty("java.version");
        // The property is changed only around the start-up call and restored in the finally block,
        // so later tests see the real value even if start-up throws.
        System.setProperty("java.version", "17");
        SlowArrow applet;
        try {
            applet = Harness.applet("appletSecurityEvader=" + Harness.testWeb(),
                "sleepDelay=5", "numDisplays=2", "noSuchSetting=1");
        } finally {
            System.setProperty("java.version", version);
        }
        try {
            assertEquals("5", applet.conf.getProperty("sleepDelay"));
            assertEquals("75", applet.defaults.getProperty("sleepDelay"));
            assertEquals(2, applet.d.length);
            // A name the defaults lack is not stored, while fontSize, never passed, still reads 11
            // through conf.
            assertNull(applet.conf.getProperty("noSuchSetting"));
            assertEquals("11", applet.conf.getProperty("fontSize"));
        } finally {
            Harness.close(applet);
        }
    }

    @Test
    public void killClosesTheHostWindowAndSavesNothing() throws Exception {
        // keywordsFile points into target, so any save would show up there as a new file.
        SlowArrow applet = Harness.applet("appletSecurityEvader=" + Harness.testWeb(),
            "keywordsFile=target/applet-keywords.txt");
        Frame frame = (Frame) applet.getParent();
        // A one-element array lets the anonymous listener record the event, because a captured
        // local must be effectively final.
        final boolean[] closing = {false};
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closing[0] = true;
            }
        });
        try {
            applet.kill();
            assertTrue(closing[0]);
            assertFalse(new java.io.File("target/applet-keywords.txt").exists());
        } finally {
            Harness.close(applet);
        }
    }
}
