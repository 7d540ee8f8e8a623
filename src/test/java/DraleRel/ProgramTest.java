/*
 * Each test makes a temporary root that goes on the child's classpath ahead of target/classes,
 * whose DraleRel subfolder is the child's working directory. A test writes configuration and
 * keyword files there, runs the program until its close tab is clicked, then reads back what was
 * saved.
 */
package DraleRel;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;

/** SlowArrow.main in a child JVM, as its README starts it; its close tab clicked as a user would. */
public class ProgramTest {
    private File classes, dir;

    @Before
    public void setUp() throws Exception {
        classes = Files.createTempDirectory("program").toFile();
        dir = new File(classes, "DraleRel");
        dir.mkdir();
    }

    private void write(String name, String text) throws Exception {
        Harness.write(new File(dir, name), text);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "ISO-8859-1");
    }

    /** Starts the program, waits for its full-screen window, clicks its close tab. */
    private void runAndClose(String... args) throws Exception {
        // The child runs with only the java.desktop module and what it requires. Its output and
        // errors go to out.txt in the temporary root.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "--limit-modules", "java.desktop", "-cp",
            classes + File.pathSeparator + new File("target/classes").getAbsolutePath(),
            "DraleRel.SlowArrow", "appletSecurityEvader=" + Harness.web()));
        cmd.addAll(Arrays.asList(args));
        Harness.robot().mouseMove(500, 400);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(classes, "out.txt")).start();
        try {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            // The tab is looked for 10 pixels right of and 19 down from the corner of a 1024×768
            // window centred on the screen. On a 1920×1080 screen that point is (458, 175).
            Point x = new Point((screen.width - 1024) / 2 + 10, (screen.height - 768) / 2 + 19);
            assertTrue("close tab shown", Harness.waitFor(20, () -> Harness.pixel(x).equals(Color.red)));
            Harness.click(x);
            assertTrue(p.waitFor(10, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
        } finally {
            p.destroy();
        }
    }

    @Test
    public void configFileAppliesFirstAndArgumentsOverrideIt() throws Exception {
        write("cfg.txt", "keywordsFile=fromfile.txt\nkeywordsLogFile=cfg.log\n");
        write("mine.txt", "sea\t12\nlight\t9\nPlato\t9\n");
        // The missing nosuch.txt is skipped and cfg.txt applies. The later keywordsFile argument
        // then overrides fromfile.txt, so keywords go to mine.txt, written back unchanged, while
        // the log goes to cfg.log.
        runAndClose("configFile=nosuch.txt", "configFile=cfg.txt", "keywordsFile=mine.txt");
        assertTrue(new File(dir, "cfg.log").exists());
        assertFalse(new File(dir, "fromfile.txt").exists());
        assertEquals("sea\t12\nlight\t9\nPlato\t9\n", read("mine.txt"));
    }

    @Test
    public void closeTabSavesTheKeywordsThatTheNextStartReads() throws Exception {
        // Loading merges sea and SEA, ignoring case, into one SEA entry of weight 13. The save
        // lists entries by falling weight, and a second run reads and writes the file unchanged.
        write("saved.txt", "light\t9\nsea\t12\nSEA\t1\nPlato\t10\n");
        runAndClose("keywordsFile=saved.txt");
        assertEquals("SEA\t13\nPlato\t10\nlight\t9\n", read("saved.txt"));
        runAndClose("keywordsFile=saved.txt");
        assertEquals("SEA\t13\nPlato\t10\nlight\t9\n", read("saved.txt"));
    }
}
