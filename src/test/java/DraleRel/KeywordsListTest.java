/*
 * Exercises SlowArrowKeywordsList through its methods and through Robot input on its text box,
 * edit box and right side box. Each test gets a fresh applet with a 1.5 s edit-box idle time and a
 * half-second settle, then checks the list's order, weights and size. assertSorted states the
 * invariant every change must keep: weights never rise down the list.
 */
package DraleRel;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KeywordsListTest {
    private SlowArrow applet;
    private SlowArrowKeywordsList list;

    @Before
    public void setUp() throws Exception {
        applet = Harness.applet("appletSecurityEvader=" + Harness.testWeb(),
            "keywordsEditboxIdleTime=1500");
        list = applet.keywordsList;
        Thread.sleep(500);
    }

    @After
    public void tearDown() {
        Harness.close(applet);
    }

    private void assertSorted() {
        for (int i = 1; i < list.listSize(); i++)
            assertTrue(list.getWeight(i - 1) >= list.getWeight(i));
    }

    @Test
    public void addKeywordRefusesStopwordsFreezesRepeatsAndKeepsOrder() {
        assertEquals(Harness.DEFAULT_KEYWORDS.length, list.listSize());
        assertFalse(list.addKeyword("The"));
        assertFalse(Harness.keywords(applet).contains("The"));

        // Re-adding a word ignores case and adds to its weight instead of inserting a copy. The
        // size stays the same, the stored spelling stays lower-case, and sea reaches 15 and moves
        // to the top.
        list.addKeyword("SEA", 3);
        assertEquals(Harness.DEFAULT_KEYWORDS.length, list.listSize());
        assertEquals(15, list.getWeight(Harness.keywords(applet).indexOf("sea")));
        assertEquals("sea", list.getKeyword(0));
        assertSorted();
    }

    @Test
    public void fullListDropsItsLastAndDecayRemovesWeightZero() {
        // New words go in above garden, which stays last until the list is full. One more word
        // then drops garden, the last entry.
        for (int i = 0; list.listSize() < applet.maxKeywords; i++)
            list.addKeyword("word" + i);
        assertEquals("garden", list.getKeyword(list.listSize() - 1));
        list.addKeyword("extra");
        assertEquals(applet.maxKeywords, list.listSize());
        assertFalse(Harness.keywords(applet).contains("garden"));
        assertTrue(Harness.keywords(applet).contains("extra"));

        // faint enters at weight 1. Adding comet at 500 lowers every weight by one, which removes
        // faint at 0, leaves comet at 499 and takes beauty down to 13.
        list.addKeyword("faint", 1);
        assertTrue(Harness.keywords(applet).contains("faint"));
        list.addKeyword("comet", 500);
        assertFalse(Harness.keywords(applet).contains("faint"));
        assertEquals(499, list.getWeight(0));
        assertEquals(13, list.getWeight(Harness.keywords(applet).indexOf("beauty")));
        assertSorted();
    }

    /**
     * A negative key code means the key is typed with Shift held, and Math.abs recovers the real
     * code, so -VK_1 types Shift+1.
     */
    private void type(int... keys) throws Exception {
        for (int key : keys) {
            if (key < 0)
                Harness.robot().keyPress(KeyEvent.VK_SHIFT);
            Harness.robot().keyPress(Math.abs(key));
            Harness.robot().keyRelease(Math.abs(key));
            if (key < 0)
                Harness.robot().keyRelease(KeyEvent.VK_SHIFT);
        }
        Thread.sleep(300);
    }

    @Test
    public void editBoxTakesLettersDigitsDashAndDotAndAddsOnEnter() throws Exception {
        Harness.click(Harness.at(list.textbox, list.textbox.getWidth() / 2, 5));
        assertTrue(list.editbox.isVisible());
        assertFalse(list.textbox.isVisible());
        // The keys give n, e, Shift+1, space, o, -, 2, ., x, backspace, Enter. The box keeps only
        // letters, digits, dash and dot, so Shift+1 and space are dropped, backspace removes x,
        // and Enter adds neo-2.
        type(KeyEvent.VK_N, KeyEvent.VK_E, -KeyEvent.VK_1, KeyEvent.VK_SPACE, KeyEvent.VK_O,
            KeyEvent.VK_MINUS, KeyEvent.VK_2, KeyEvent.VK_PERIOD, KeyEvent.VK_X, KeyEvent.VK_BACK_SPACE,
            KeyEvent.VK_ENTER);
        assertFalse(list.editbox.isVisible());
        assertTrue(list.textbox.isVisible());
        assertTrue(Harness.keywords(applet).toString(), Harness.keywords(applet).contains("neo-2."));
    }

    @Test
    public void editBoxCancelsOnEscapeTakesKeysWhenReopenedAndClosesWhenIdle() throws Exception {
        Harness.click(Harness.at(list.textbox, list.textbox.getWidth() / 2, 5));
        type(KeyEvent.VK_Z, KeyEvent.VK_ESCAPE);
        assertFalse(list.editbox.isVisible());
        assertTrue(list.textbox.isVisible());
        assertEquals(Harness.DEFAULT_KEYWORDS.length, list.listSize());

        Harness.click(Harness.at(list.textbox, list.textbox.getWidth() / 2, 5));
        type(KeyEvent.VK_S, KeyEvent.VK_K, KeyEvent.VK_Y, KeyEvent.VK_ENTER);
        assertTrue(Harness.keywords(applet).toString(), Harness.keywords(applet).contains("sky"));

        // Left idle, the reopened box closes by itself after the 1.5 s set in setUp, and the wait
        // allows 3 s.
        Harness.click(Harness.at(list.textbox, list.textbox.getWidth() / 2, 5));
        assertTrue(list.editbox.isVisible());
        assertTrue(Harness.waitFor(3, () -> !list.editbox.isVisible()));
    }

    @Test
    public void aKeywordAddedDuringAScrollLetsItEndOnAKeyword() throws Exception {
        // Parks the mouse away, then holds the button on the right side box so the text box
        // scrolls. A keyword added mid-scroll must still let the scroll stop on a whole multiple
        // of the box width.
        Harness.robot().mouseMove(0, 400);
        Harness.move(Harness.at(list.right, 20, 5));
        Harness.robot().mousePress(InputEvent.BUTTON1_DOWN_MASK);
        assertTrue(Harness.waitFor(1, () -> list.textbox.scrollPos > 0));
        list.textbox.keywordAdded("comet");
        Harness.robot().mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        assertTrue(String.valueOf(list.textbox.scrollPos), Harness.waitFor(3, () ->
            list.textbox.scrollPos > 0 && list.textbox.scrollPos % list.textbox.getWidth() == 0));
    }

    @Test
    public void dragStrikesTheShownKeywordAndSideBoxesScroll() throws Exception {
        Harness.robot().mouseMove(0, 400);
        Harness.move(Harness.at(list.right, 20, 5));
        Harness.robot().mousePress(InputEvent.BUTTON1_DOWN_MASK);
        Thread.sleep(1000);
        Harness.robot().mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Thread.sleep(1000);
        // A position that is a whole multiple of the width shows exactly one keyword, at index pos
        // / width. For example, a 100-pixel box at 200 shows keyword 2.
        int pos = list.textbox.scrollPos;
        assertTrue(pos > 0 && pos % list.textbox.getWidth() == 0);
        String shown = list.getKeyword(pos / list.textbox.getWidth());

        // A 12-pixel horizontal drag across the text box strikes the shown keyword, which removes
        // it.
        Harness.drag(Harness.at(list.textbox, list.textbox.getWidth() / 2, 7), 12, 0);
        Thread.sleep(700);
        assertFalse(Harness.keywords(applet).contains(shown));
        assertEquals(Harness.DEFAULT_KEYWORDS.length - 1, list.listSize());
    }
}
