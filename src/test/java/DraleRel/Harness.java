package DraleRel;

import appletviewer.AppletViewer;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;
import standinweb.StandInWeb;

/** Shared set-up: the stand-in Web, a small test Web, applets in the stand-in browser, a Robot. */
class Harness {
    /**
     * The tests expect a fresh applet's list to hold exactly these keywords, with garden last. The
     * test Web's pages repeat them so searches and scoring find matches.
     */
    static final String[] DEFAULT_KEYWORDS = {"beauty", "arrow", "sea", "light", "Plato", "glass",
        "tide", "river", "stone", "garden"};
    private static StandInWeb web, testWeb;
    private static Robot robot;

    /** The relay prefix of the stand-in Web of stubs/web. */
    static synchronized String web() throws IOException {
        if (web == null)
            web = new StandInWeb(new File("stubs/web"), 0);
        return "http://localhost:" + web.getPort() + "/?";
    }

    /**
     * The relay prefix of a Web of one host, test.example: ten equal result pages r0..r9 whose
     * links lead to best.html (every keyword, in its markup only) and poor.html (one keyword).
     */
    static synchronized String testWeb() throws IOException {
        if (testWeb == null)
            testWeb = startTestWeb();
        return "http://localhost:" + testWeb.getPort() + "/?";
    }

    /**
     * Writes the pages into a new temporary directory, with the host name as a subdirectory, and
     * starts a StandInWeb on a free port (0). Each call gives a separate server.
     */
    static StandInWeb startTestWeb() throws IOException {
        File root = Files.createTempDirectory("testweb").toFile();
        File host = new File(root, "test.example");
        host.mkdir();
        String all = String.join(" ", DEFAULT_KEYWORDS);
        // Each result page holds the title words Plato Zircon and links to best, poor (with a
        // fragment), a missing page, mailto and a .gif. It also has entities, every default
        // keyword once, lantern three times and garden five more times, which makes lantern the
        // most frequent word that is not a keyword.
        for (int i = 0; i < 10; i++)
            write(new File(host, "r" + i + ".html"), "<html><head><title>Plato Zircon</title>\n"
                + "<style>p { color: red }</style><script>var hidden = 1;</script></head><body>\n"
                + "<a href=\"best.html\">Quartz</a> <a href=\"poor.html#part\">Feldspar</a>\n"
                + "<a href=\"gone.html\">Gone</a> <a href=\"mailto:x@test.example\">Mail</a>\n"
                + "<a href=\"pic.gif\">Picture</a> <img src=\"pic.gif\" alt=\"Mica\">\n"
                + "&amp; &lt;tag&gt; &quot;quoted&quot; " + all + "\n"
                + "lantern lantern lantern garden garden garden garden garden\n"
                + "one red onion, two green peppers and a lemon went into the pan at dusk\n"
                + "</body></html>\n");
        // The 150 filler words make best.html and poor.html long. Their keywords sit only in a
        // meta tag's content, which is markup rather than body text.
        StringBuilder filler = new StringBuilder();
        for (int i = 0; i < 150; i++)
            filler.append(" basalt" + i);
        write(new File(host, "best.html"), "<html><head><title>Obsidian</title>"
            + "<meta content=\"" + all + " " + all + " " + all + "\"></head><body>\n"
            + "<a href=\"best.html\">Again</a> <a href=\"poor.html\">Onward</a>" + filler
            + "</body></html>\n");
        write(new File(host, "poor.html"), "<html><head><title>Pumice</title>"
            + "<meta content=\"sea\"></head><body><a href=\"best.html\">Back</a>" + filler
            + "</body></html>\n");
        return new StandInWeb(root, 0);
    }

    static void write(File f, String s) throws IOException {
        Files.write(f.toPath(), s.getBytes("ISO-8859-1"));
    }

    /** A SlowArrow in the stand-in browser, after init(): no log, and nothing saved. */
    static SlowArrow applet(String... params) {
        // The AppletViewer is handed the applet and parameters and is not kept. init() runs here,
        // but start() does not.
        SlowArrow applet = new SlowArrow();
        new AppletViewer(applet, params);
        applet.init();
        return applet;
    }

    static void close(SlowArrow applet) {
        // After stopping the applet, walks up the parents to the top-level container and disposes
        // it as a Window.
        applet.stop();
        Component c = applet;
        while (c.getParent() != null)
            c = c.getParent();
        ((java.awt.Window) c).dispose();
    }

    static Vector keywords(SlowArrow applet) {
        Vector words = new Vector();
        for (int i = 0; i < applet.keywordsList.listSize(); i++)
            words.addElement(applet.keywordsList.getKeyword(i));
        return words;
    }

    /**
     * Reads a field declared on the object's own class, private or not. An inherited field is not
     * found and throws NoSuchFieldException.
     */
    static Object get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    static synchronized Robot robot() throws Exception {
        if (robot == null) {
            robot = new Robot();
            // Each Robot event is followed by a 20 ms pause.
            robot.setAutoDelay(20);
        }
        return robot;
    }

    /** The screen point at x, y of the component. */
    static Point at(Component c, int x, int y) {
        Point p = c.getLocationOnScreen();
        return new Point(p.x + x, p.y + y);
    }

    static Color pixel(Point p) throws Exception {
        return robot().getPixelColor(p.x, p.y);
    }

    static void move(Point p) throws Exception {
        robot().mouseMove(p.x, p.y);
        // The 300 ms pause gives the UI time to react to the move.
        Thread.sleep(300);
    }

    static void click(Point p) throws Exception {
        move(p);
        robot().mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot().mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Thread.sleep(300);
    }

    static void drag(Point from, int dx, int dy) throws Exception {
        move(from);
        robot().mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Moves in five equal steps, so the component sees intermediate drag positions. With dx =
        // 15 the x offsets are 3, 6, 9, 12 and 15.
        for (int i = 1; i <= 5; i++)
            robot().mouseMove(from.x + dx * i / 5, from.y + dy * i / 5);
        robot().mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Thread.sleep(300);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to seconds for the condition; true once it holds. */
    static boolean waitFor(double seconds, Condition c) throws Exception {
        // seconds may be fractional. The final check after the deadline lets a condition that
        // turned true during the last sleep still count.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            if (c.holds())
                return true;
            Thread.sleep(50);
        }
        return c.holds();
    }
}
