/*
 * Tests SearchEngineInterface against the engine settings in search-engines.txt. The first test
 * checks that engines 1 and 2 pass analysis. It then checks that a search yields a URL whose file
 * under stubs/web holds a query word, and that without advancePage the first query sent ends in
 * the bare search term. The second test checks the messages that init and getSearchResult throw
 * when no engine can be reached through the relay address.
 */
package DraleRel;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;
import org.junit.Test;

public class SearchEngineTest {
    @Test
    public void eachEngineIsAnalysedAndASearchGivesAStandInPage() throws Exception {
        Properties engines = new Properties();
        engines.load(SearchEngineInterface.class.getResourceAsStream("search-engines.txt"));
        final Vector<String> asked = new Vector<String>();
        // Records every query passed to getSearchEngineResults, so the last part of the test can
        // check what was sent.
        SearchEngineInterface sei = new SearchEngineInterface() {
            protected String getSearchEngineResults(String query) throws IOException {
                asked.addElement(query);
                return super.getSearchEngineResults(query);
            }
        };
        sei.setAppletSecurityEvader(Harness.web());
        sei.loadProperties("search-engines.txt");
        // Each engine is analysed with its own cgiCall, read from a separate copy of the resource.
        for (int e = 1; e <= 2; e++)
            assertTrue(sei.analyzeSearchResults(e, engines.getProperty(e + ",cgiCall")));
        sei.init();

        // A search picks one of the first ten results: with fewer, some tries find none.
        URL page = null;
        // Only the "no preURL" IOException is tolerated, and any other message fails at once. If
        // all 50 tries fail, page stays null and the next line throws NullPointerException.
        for (int i = 0; i < 50 && page == null; i++) {
            try {
                page = sei.getSearchResult("lantern+keepers");
            } catch (IOException e) {
                assertEquals("Could not find preURL in stream", e.getMessage());
            }
        }
        // A directory URL maps to its index.html file, so "/a/" is read as "/a/index.html".
        String path = page.getPath().endsWith("/") ? page.getPath() + "index.html" : page.getPath();
        File f = new File("stubs/web/" + page.getHost() + path);
        assertTrue(page.toString(), new String(Files.readAllBytes(f.toPath()), "ISO-8859-1")
            .toLowerCase().matches("(?s).*(lantern|keepers).*"));

        // An engine without advancePage is asked for its first page.
        Field props = SearchEngineInterface.class.getDeclaredField("props");
        // props is private, so it is reached by reflection in order to delete the advancePage
        // keys.
        props.setAccessible(true);
        ((Properties) props.get(sei)).remove("1,advancePage");
        ((Properties) props.get(sei)).remove("2,advancePage");
        asked.clear();
        try {
            // The outcome is ignored: only the first query recorded by the subclass matters.
            sei.getSearchResult("lantern");
        } catch (IOException e) {
        }
        assertTrue(asked.toString(), asked.elementAt(0).endsWith("=lantern"));
    }

    @Test
    public void withoutUsableEnginesInitAndSearchFail() throws Exception {
        SearchEngineInterface sei = new SearchEngineInterface();
        sei.setAppletSecurityEvader("http://localhost:1/?");
        try {
            sei.init();
            fail();
        } catch (IOException e) {
            assertEquals("No valid search engines available", e.getMessage());
        }
        try {
            sei.getSearchResult("sea");
            fail();
        } catch (IOException e) {
            assertEquals("Can't find a valid search engine!", e.getMessage());
        }
    }
}
