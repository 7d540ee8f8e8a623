/*
 * Checks pieces that need no screen: HtmlReader's URL resolution, stream reading, attribute,
 * entity and link rules; SlowArrowConfig's typed getters and fallback to defaults;
 * SlowArrowHistory's cap and duplicates; Slider's motion states; a Log whose path cannot be
 * opened; and ResourceManager's lines.
 */
package DraleRel;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.Test;

public class RulesTest {
    private final HtmlReader reader = new HtmlReader();

    @Test
    public void makeFullURLResolvesAbsoluteRootParentAndCurrentLinks() {
        // A link starting with / keeps only scheme, host and port. ../ climbs from /a/b/ to /a/
        // and ../../ to /. ./ and a bare name resolve in /a/b/, and absolute http and https links
        // come back as given.
        String base = "http://h.example:8/a/b/c.html";
        assertEquals("http://x.example/y", HtmlReader.makeFullURL(base, "http://x.example/y").toString());
        assertEquals("http://h.example:8/r.html", HtmlReader.makeFullURL(base, "/r.html").toString());
        assertEquals("http://h.example:8/a/p.html", HtmlReader.makeFullURL(base, "../p.html").toString());
        assertEquals("http://h.example:8/p.html", HtmlReader.makeFullURL(base, "../../p.html").toString());
        assertEquals("http://h.example:8/a/b/q.html", HtmlReader.makeFullURL(base, "./q.html").toString());
        assertEquals("http://h.example:8/a/b/q.html", HtmlReader.makeFullURL(base, "q.html").toString());
        assertEquals("https://x.example/y", HtmlReader.makeFullURL(base, "https://x.example/y").toString());
    }

    @Test
    public void readWaitsThroughAPauseAndKeepsOnlyTheBytesRead() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            // Length 0 makes the response chunked. The server flushes "first ", pauses one second,
            // then sends "second", so read must keep going across the pause.
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            out.write("first ".getBytes());
            out.flush();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            out.write("second".getBytes());
            out.close();
        });
        server.start();
        try {
            assertEquals("first second",
                reader.read(new URL("http://localhost:" + server.getAddress().getPort() + "/")));
        } finally {
            server.stop(0);
        }
        // This stream gives at most three bytes per read, so all 8 bytes arrive only by looping:
        // abc, def, gh.
        InputStream pieces = new ByteArrayInputStream("abcdefgh".getBytes()) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 3));
            }
        };
        assertEquals("abcdefgh", reader.readStreamLoTech(pieces, 8));
    }

    @Test
    public void tagAttributesEntitiesAndLinkTypes() {
        // Attribute names match ignoring case, and single or double quotes are accepted. A missing
        // attribute gives an empty string.
        assertEquals("x.html", reader.getTagAttribute("a HREF=\"x.html\" name=n", "href"));
        assertEquals("y", reader.getTagAttribute("img alt='y'", "ALT"));
        assertEquals("", reader.getTagAttribute("a name=n", "href"));

        // Known entities decode, with &nbsp; becoming a plain space. An unknown one such as
        // &eacute; stays as written, and a bare & is left alone.
        assertEquals("<b> \"q\"& ", reader.replaceSpecialChars("&lt;b&gt;&nbsp;&quot;q&quot;&amp;&nbsp;"));
        assertEquals("caf&eacute;", reader.replaceSpecialChars("caf&eacute;"));
        assertEquals("a & b", reader.replaceSpecialChars("a & b"));
        assertEquals("a & b; <", reader.replaceSpecialChars("a & b; &lt;"));

        // Image and archive links are refused, while pages and paths ending in / pass.
        assertFalse(reader.validLink("pic.gif"));
        assertFalse(reader.validLink("http://h.example/a.zip"));
        assertTrue(reader.validLink("page.html"));
        assertTrue(reader.validLink("dir/"));
    }

    @Test
    public void configTypedGettersAndDefaults() {
        // conf falls back to defaults, which holds SlowArrowConfig.DEFAULT. Quotes around a value
        // are stripped. A value with a leading space, like a missing name, reads 0 from the
        // integer getter, a line with no = sets nothing, and only "1" here reads true.
        SlowArrowConfig defaults = new SlowArrowConfig(SlowArrowConfig.DEFAULT);
        SlowArrowConfig conf = new SlowArrowConfig(defaults);
        conf.applyConfig("name=\"quoted\"");
        conf.applyConfig("flag=1");
        conf.applyConfig("sleepDelay=5");
        conf.applyConfig("bad= 5");
        conf.applyConfig("noEquals");
        assertEquals("quoted", conf.getStringProperty("name"));
        assertTrue(conf.getBooleanProperty("flag"));
        assertFalse(conf.getBooleanProperty("name"));
        assertEquals(5, conf.getIntegerProperty("sleepDelay"));
        assertEquals(75, defaults.getIntegerProperty("sleepDelay"));
        assertEquals(0, conf.getIntegerProperty("bad"));
        assertEquals(0, conf.getIntegerProperty("missing"));
        // These two come from the defaults, while an unset colour gives null.
        assertEquals(20, conf.getIntegerProperty("displayTransitionAnimRefresh"));
        assertNull(conf.getProperty("noEquals"));
        assertEquals(Color.red, conf.getColorProperty("strikeBackColor"));
        assertNull(conf.getColorProperty("missing"));
    }

    @Test
    public void historyKeepsNoRepeatsAndDropsTheOldestAtHundred() throws Exception {
        // With a cap of 100, a repeated URL is stored once. The 101st distinct URL drops the
        // oldest, leaving 1 to 100, with 100 at index 99. elementAt gives the string form and
        // getURL the URL.
        SlowArrowHistory history = new SlowArrowHistory(100);
        history.add(new URL("http://h.example/0"));
        history.add(new URL("http://h.example/0"));
        assertEquals(1, history.size());
        for (int i = 1; i <= 100; i++)
            history.add(new URL("http://h.example/" + i));
        assertEquals(100, history.size());
        assertFalse(history.contains("http://h.example/0"));
        assertEquals("http://h.example/1", history.elementAt(0));
        assertEquals(new URL("http://h.example/100"), history.getURL(99));
    }

    @Test
    public void sliderRestsWhenAskedToSlideWhereItAlreadyIs() throws Exception {
        // slideOut rests at x = 10 in WAITING, and a second slideOut there must also end in
        // WAITING. slideIn returns it to 0, and stop() ends its motion before the test finishes.
        Slider slider = new Slider(new Point(0, 0), new Point(10, 0), 2, 1);
        slider.slideOut();
        assertTrue(Harness.waitFor(2, () -> slider.getX() == 10 && slider.state == Slider.WAITING));
        slider.slideOut();
        assertTrue(Harness.waitFor(2, () -> slider.state == Slider.WAITING));
        slider.slideIn();
        assertTrue(Harness.waitFor(2, () -> slider.getX() == 0 && slider.state == Slider.WAITING));
        slider.stop();
    }

    @Test
    public void aLogThatCannotBeOpenedLogsNothing() throws Exception {
        File dir = Files.createTempDirectory("log").toFile();
        // The log's directory does not exist, so printing and closing must not throw and must not
        // create it.
        Log log = new Log(new File(dir, "missing/keywords.log").getPath());
        log.print("lost");
        log.close();
        assertFalse(new File(dir, "missing").exists());
    }

    @Test
    public void resourcesAreReadTrimmedAndAMissingOneThrows() throws Exception {
        // Lines are read by resource name and trimmed, so numSearchEngines=2 matches exactly. A
        // name that does not exist throws IOException.
        ResourceManager rcm = new ResourceManager();
        Vector lines = rcm.readLinesFromFile("search-engines.txt", 10);
        assertTrue(lines.contains("numSearchEngines=2"));
        try {
            rcm.readLinesFromFile("nosuch.txt", 10);
            fail();
        } catch (IOException e) {
        }
    }
}
