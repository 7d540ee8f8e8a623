package DraleRel;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;
import org.junit.Test;

public class RulesTest {
    private final HtmlReader reader = new HtmlReader();

    @Test
    public void makeFullURLResolvesAbsoluteRootParentAndCurrentLinks() {
        String base = "http://h.example:8/a/b/c.html";
        assertEquals("http://x.example/y", HtmlReader.makeFullURL(base, "http://x.example/y").toString());
        assertEquals("http://h.example:8/r.html", HtmlReader.makeFullURL(base, "/r.html").toString());
        assertEquals("http://h.example:8/a/p.html", HtmlReader.makeFullURL(base, "../p.html").toString());
        assertEquals("http://h.example:8/p.html", HtmlReader.makeFullURL(base, "../../p.html").toString());
        assertEquals("http://h.example:8/a/b/q.html", HtmlReader.makeFullURL(base, "./q.html").toString());
        assertEquals("http://h.example:8/a/b/q.html", HtmlReader.makeFullURL(base, "q.html").toString());
    }

    @Test
    public void tagAttributesEntitiesAndLinkTypes() {
        assertEquals("x.html", reader.getTagAttribute("a HREF=\"x.html\" name=n", "href"));
        assertEquals("y", reader.getTagAttribute("img alt='y'", "ALT"));
        assertEquals("", reader.getTagAttribute("a name=n", "href"));

        assertEquals("<b> \"q\" ", reader.replaceSpecialChars("&lt;b&gt;&nbsp;&quot;q&quot;&amp;&nbsp;"));
        assertEquals("a & b", reader.replaceSpecialChars("a & b"));

        assertFalse(reader.validLink("pic.gif"));
        assertFalse(reader.validLink("http://h.example/a.zip"));
        assertTrue(reader.validLink("page.html"));
        assertTrue(reader.validLink("dir/"));
    }

    @Test
    public void configTypedGettersAndDefaults() {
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
        assertEquals(20, conf.getIntegerProperty("displayTransitionAnimRefresh"));
        assertNull(conf.getProperty("noEquals"));
        assertEquals(Color.red, conf.getColorProperty("strikeBackColor"));
        assertNull(conf.getColorProperty("missing"));
    }

    @Test
    public void historyKeepsNoRepeatsAndDropsTheOldestAtHundred() throws Exception {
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
    public void resourcesAreReadTrimmedAndAMissingOneThrows() throws Exception {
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
