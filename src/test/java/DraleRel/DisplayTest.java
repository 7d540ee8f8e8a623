/*
 * Drives SlowArrowDisplay panels of a live applet against the small test Web and watches them from
 * outside. A Robot reads screen pixels and moves the mouse, and reflection reads private fields
 * such as the parsed words, links and worker thread. Screen positions come from Courier 11 metrics
 * computed once, with row 0 text taken to start at x = 2 + column × CW. startOne and the tests
 * that call Harness.applet directly keep the applet in a field, so tearDown closes it after every
 * test, passed or failed.
 */
package DraleRel;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import standinweb.StandInWeb;

public class DisplayTest {
    /**
     * CW is the width of one monospaced cell and LH the row height. For example, column 13 of row
     * 0 starts at 2 + 13 × CW.
     */
    private static final FontMetrics FM =
        Toolkit.getDefaultToolkit().getFontMetrics(new Font("Courier", Font.PLAIN, 11));
    private static final int CW = FM.charWidth(' ');
    private static final int LH = FM.getHeight();
    private SlowArrow applet;

    @After
    public void tearDown() {
        if (applet != null)
            Harness.close(applet);
    }

    private SlowArrow startOne(String web, String... params) throws Exception {
        // The caller's parameters come first, followed by the relay prefix and numDisplays=1.
        // start() is called here because Harness.applet stops after init().
        String[] all = Arrays.copyOf(params, params.length + 2);
        all[params.length] = "appletSecurityEvader=" + web;
        all[params.length + 1] = "numDisplays=1";
        applet = Harness.applet(all);
        applet.start();
        return applet;
    }

    /** Whether the underline of the word at column col, len characters long, on row 0 is drawn. */
    private boolean underlined(SlowArrowDisplay d, int col, int len) throws Exception {
        // Samples a one-pixel-high strip two pixels above the bottom of row 0, spanning len cells.
        // A single pixel that differs from the text colour makes the word count as not underlined.
        Point p = Harness.at(d, 2 + col * CW, LH - 2);
        BufferedImage row = Harness.robot().createScreenCapture(new Rectangle(p.x, p.y, len * CW, 1));
        for (int x = 0; x < len * CW; x++)
            if (row.getRGB(x, 0) != d.textColor.getRGB())
                return false;
        return true;
    }

    @Test
    public void introScrollsAfterThreeSecondsThenShowsTheDisplays() throws Exception {
        applet = Harness.applet("appletSecurityEvader=" + Harness.testWeb());
        final Point top = Harness.at(applet, applet.d[0].getX() + 5, 2);
        final long begin = System.currentTimeMillis();
        final long[] wallpaper = {0};
        // The watcher polls a pixel near the first display's top until it turns the display's
        // background colour, for up to 8 s, then records the elapsed time. The assertion allows
        // 100 ms of slack under three seconds.
        Thread watcher = new Thread() {
            public void run() {
                try {
                    Harness.waitFor(8, () -> Harness.pixel(top).equals(applet.d[0].backColor));
                } catch (Exception e) {
                }
                wallpaper[0] = System.currentTimeMillis() - begin;
            }
        };
        watcher.start();
        assertFalse(applet.d[0].isVisible());
        applet.start();
        // join gives the watcher only one more second after start() returns, so an early start()
        // return leaves the recorded time below the limit.
        watcher.join(1000);
        assertTrue("wallpaper seen after " + wallpaper[0] + " ms", wallpaper[0] >= 2900);
        for (int i = 0; i < applet.d.length; i++)
            assertTrue(applet.d[i].isVisible() && applet.p[i].isVisible());
        // After the intro, no SlowArrowScrollIntro remains among the applet's children.
        for (Component c : applet.getComponents())
            assertFalse(c instanceof SlowArrowScrollIntro);
    }

    @Test
    public void displayTypesAPageThenLoadsItsBestLinkSkippingHistory() throws Exception {
        startOne(Harness.testWeb(), "sleepDelay=5");
        final SlowArrowDisplay d = applet.d[0];
        // Slot 0 records that the indicator was seen enabled and slot 1 that it was seen disabled,
        // sampled every 50 ms inside the wait condition.
        final boolean[] indicator = new boolean[2];
        assertTrue(Harness.waitFor(30, () -> {
            indicator[applet.p[0].isDisabled ? 1 : 0] = true;
            return applet.history.size() >= 3;
        }));
        // History reads: the result page the search chose (any of r0..r9), then best.html as its
        // best link, then poor.html, because best.html's own link back to best.html is already in
        // history.
        assertTrue(((String) applet.history.elementAt(0)).matches("http://test.example/r\\d.html"));
        assertEquals("http://test.example/best.html", applet.history.elementAt(1));
        assertEquals("http://test.example/poor.html", applet.history.elementAt(2));
        assertTrue("enabled and disabled seen", indicator[0] && indicator[1]);
        // The next search shows a result page again: its link Quartz is underlined.
        assertTrue(Harness.waitFor(20, () -> underlined(d, 13, 6)));
    }

    @Test
    public void progressIndicatorChangesEachSecondAndFadesWhileTyping() throws Exception {
        startOne(Harness.testWeb());
        // While enabled, the indicator animates, so captures 1.1 s apart differ. Once typing
        // disables it and 200 ms pass for the fade, captures 1.1 s apart must match exactly.
        SlowArrowProgressIndicator p = applet.p[0];
        Rectangle r = new Rectangle(p.getLocationOnScreen(), p.getSize());
        assertFalse(p.isDisabled);
        int[] a = capture(r);
        Thread.sleep(1100);
        assertFalse(Arrays.equals(a, capture(r)));
        assertTrue(Harness.waitFor(15, () -> p.isDisabled));
        Thread.sleep(200);
        int[] c = capture(r);
        Thread.sleep(1100);
        assertTrue(p.isDisabled);
        assertArrayEquals(c, capture(r));
    }

    /**
     * Returns the pixels as packed ARGB ints in row-major order, so Arrays.equals compares two
     * frames pixel by pixel.
     */
    private static int[] capture(Rectangle r) throws Exception {
        BufferedImage img = Harness.robot().createScreenCapture(r);
        return img.getRGB(0, 0, r.width, r.height, null, 0, r.width);
    }

    @Test
    public void analyzerLearnsTheMostFrequentOtherWord() throws Exception {
        startOne(Harness.testWeb(), "sleepDelay=5");
        // The page matches many keywords; "garden", the list's last keyword, is on it more often
        // than "lantern", which is the word to learn.
        assertTrue(Harness.waitFor(20, () -> Harness.keywords(applet).contains("lantern")));
        // garden stays in the list, and its weight must end at exactly 8.
        assertEquals(8, applet.keywordsList.getWeight(Harness.keywords(applet).indexOf("garden")));
    }

    @Test
    public void mouseHighlightsClicksFollowsLinksAndStrikes() throws Exception {
        startOne(Harness.testWeb());
        SlowArrowDisplay d = applet.d[0];
        // Typed, not the fade's first frame, which has the text's colour in one scheme.
        assertTrue(Harness.waitFor(20, () -> underlined(d, 13, 6)
            && (Integer) Harness.get(d, "textDisplayed") >= 2));
        // The title "Plato Zircon" puts Zircon in columns 6 to 11 of row 0. The sampled pixel is
        // one pixel into column 6 and one row down, and the mouse goes to column 8, inside the
        // word.
        Point zircon = Harness.at(d, 2 + 6 * CW + 1, 1);
        Harness.move(Harness.at(d, 2 + 8 * CW, LH / 2));
        // Hovering tints the word with hiliteColor. Clicking turns it clickColor and adds it as a
        // keyword, and after 2.2 s the background returns.
        assertEquals(d.hiliteColor, Harness.pixel(zircon));
        Harness.click(Harness.at(d, 2 + 8 * CW, LH / 2));
        assertEquals(d.clickColor, Harness.pixel(zircon));
        assertTrue(Harness.keywords(applet).contains("Zircon"));
        Thread.sleep(2200);
        assertEquals(d.backColor, Harness.pixel(zircon));

        // Column 15 falls inside the link Quartz, at columns 13 to 18. Clicking it adds the
        // keyword and loads best.html, after which the display types with the indicator disabled.
        Harness.click(Harness.at(d, 2 + 15 * CW, LH / 2));
        assertTrue(Harness.keywords(applet).contains("Quartz"));
        assertTrue(Harness.waitFor(10, () -> applet.history.contains("http://test.example/best.html")
            && applet.p[0].isDisabled));
        Thread.sleep(500);
        // Quartz is no longer underlined once the new page is shown. A 15-pixel diagonal drag (a
        // strike) then starts a search whose result page underlines it again.
        assertFalse(underlined(d, 13, 6));
        Harness.drag(Harness.at(d, 100, 300), 15, 15);
        assertTrue(Harness.waitFor(8, () -> underlined(d, 13, 6)));
    }

    @Test
    public void aStrikeWhileTheBestLinkLoadsStartsANewSearch() throws Exception {
        // A relay to the test Web that holds back the second read of best.html, the load after
        // its scoring.
        final String web = Harness.testWeb();
        final CountDownLatch loading = new CountDownLatch(1);
        final int[] bests = {0};
        HttpServer relay = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        relay.createContext("/", ex -> {
            // The prefix ends in /?, so the raw query is the whole target URL, which is forwarded
            // to the test Web by appending it to that Web's prefix.
            String target = ex.getRequestURI().getRawQuery();
            if (target.endsWith("/best.html") && ++bests[0] == 2) {
                loading.countDown();
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                }
            }
            HttpURLConnection c = (HttpURLConnection) new URL(web + target).openConnection();
            // A non-200 status is passed through with no body (length -1).
            if (c.getResponseCode() != 200) {
                ex.sendResponseHeaders(c.getResponseCode(), -1);
            } else {
                byte[] body = ResourceManager.toByteArray(c.getInputStream());
                ex.getResponseHeaders().set("Content-Type", "text/html");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        relay.start();
        try {
            startOne("http://localhost:" + relay.getAddress().getPort() + "/?", "sleepDelay=5");
            // The strike lands only once the delayed load has begun. History must still reach
            // three entries with best.html second.
            assertTrue(loading.await(30, TimeUnit.SECONDS));
            Harness.drag(Harness.at(applet.d[0], 100, 300), 15, 15);
            assertTrue(Harness.waitFor(15, () -> applet.history.size() >= 3));
            assertEquals("http://test.example/best.html", applet.history.elementAt(1));
        } finally {
            relay.stop(0);
        }
    }

    @Test
    public void displaysStopAfterTwelveFailedSearches() throws Exception {
        // A Web of its own is used, so stopping it leaves the shared test Web running for other
        // tests.
        StandInWeb web = Harness.startTestWeb();
        startOne("http://localhost:" + web.getPort() + "/?", "sleepDelay=5");
        // thisThread is the display's worker. After the Web stops, every search fails, and the
        // thread is expected to end within 10 s.
        Thread t = (Thread) Harness.get(applet.d[0], "thisThread");
        assertTrue(Harness.waitFor(10, () -> applet.history.size() > 0));
        web.stop();
        t.join(10000);
        assertFalse(t.isAlive());
    }

    @Test
    public void processHtmlKeepsTextLinksAndAltAndSkipsScriptStyleAndEntities() throws Exception {
        applet = Harness.applet("appletSecurityEvader=" + Harness.testWeb());
        SlowArrowDisplay d = applet.d[0];
        parse(d, "<html><head><title>T</title><style>p { color: red }</style>"
            + "<script>var x = 1;</script><base href=\"http://b.example/dir/page.html\"></head>"
            + "<body>one &amp; two &lt;b&gt; a&nbsp;b <a href=\"x.html#f\">link word</a>\n"
            + "<a href=\"mailto:m@x\">mail</a> <a href=\"i.gif\">pic</a> <img src=\"i.gif\" alt=\"Alt\">"
            + " <A HREF=\"x.html\">again</A></body></html>");
        Vector items = (Vector) Harness.get(d, "text");
        StringBuilder words = new StringBuilder();
        for (Object item : items)
            words.append(Harness.get(item, "text") + ":" + Harness.get(item, "linkIndex") + " ");
        // Title, text and alt text become words with linkIndex -1. &amp; and &lt;b&gt; decode, and
        // &nbsp; joins "a b" into one word. Words inside the first kept link get index 0. The
        // mailto and .gif links keep their text but are not recorded. "again" reuses index 0,
        // because x.html#f and x.html match once the fragment is dropped, so links holds only
        // x.html.
        assertEquals("T:-1 one:-1 &:-1 two:-1 <b>:-1 a b:-1 link:0 word:0 mail:-1 pic:-1 Alt:-1 again:0 ",
            words.toString());
        assertEquals(Arrays.asList("x.html"), Harness.get(d, "links"));
        // The base href replaces the page's host and file.
        assertEquals("b.example", Harness.get(d, "urlHost"));
        assertEquals("/dir/page.html", Harness.get(d, "urlFile"));
    }

    /**
     * Puts HTML straight into the private raw field and calls clear, then processHTML, by
     * reflection, so no page is fetched.
     */
    private static void parse(SlowArrowDisplay d, String html) throws Exception {
        Field raw = SlowArrowDisplay.class.getDeclaredField("raw");
        raw.setAccessible(true);
        raw.set(d, html);
        for (String name : new String[] {"clear", "processHTML"}) {
            Method m = SlowArrowDisplay.class.getDeclaredMethod(name);
            m.setAccessible(true);
            m.invoke(d);
        }
    }

    @Test
    public void analyzerOfAPageWithNoRepeatedOtherWordAddsNothing() throws Exception {
        applet = Harness.applet("appletSecurityEvader=" + Harness.testWeb(), "sleepDelay=1");
        SlowArrowDisplay d = applet.d[0];
        parse(d, "<p>beauty arrow sea light once only</p>");
        Field shown = SlowArrowDisplay.class.getDeclaredField("textDisplayed");
        shown.setAccessible(true);
        // Marks five words as shown, then calls the analyzer thread's run() on this thread, so its
        // work is done when the call returns.
        shown.set(d, 5);
        Constructor<?> analyzer = Class.forName("DraleRel.SlowArrowDisplay$SlowArrowDisplayAnalyzer")
            .getDeclaredConstructor(SlowArrowDisplay.class);
        analyzer.setAccessible(true);
        ((Thread) analyzer.newInstance(d)).run();
        // Every word is either a default keyword or appears once, so the list keeps its default
        // size.
        assertEquals(Harness.DEFAULT_KEYWORDS.length, applet.keywordsList.listSize());
    }

    @Test
    public void displayReadsTheDefaultsSettings() throws Exception {
        applet = Harness.applet("appletSecurityEvader=" + Harness.testWeb());
        SlowArrowDisplay d = applet.d[0];
        // Finds the colour scheme the display picked by matching its background against
        // displayBackColor0, 1 and so on, then checks the same scheme's click colour. The loop
        // expects some scheme to match.
        int scheme = 0;
        while (!applet.conf.getColorProperty("displayBackColor" + scheme).equals(d.backColor))
            scheme++;
        assertEquals(applet.conf.getColorProperty("displayClickColor" + scheme), d.clickColor);
        // 20 and 4 are the defaults' values for these display settings.
        assertEquals(20, Harness.get(d, "transitionAnimRefresh"));
        assertEquals(4, Harness.get(d, "piBoxSize"));
    }
}
