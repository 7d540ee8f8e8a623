/*
 * Collects typed characters for a new keyword and draws them centered, with a caret that blinks on
 * a repeating Timer. Showing the box resets the idle count, starts the timer, registers the box as
 * the application's current key listener and requests focus. Hiding it stops the timer, shows the
 * textbox again and clears that registration. If no key is pressed for the configured idle time,
 * the box hides itself. Enter adds the typed text to the list.
 */
package DraleRel;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

// The editbox pops up when the user clicks on the keywords listbox, and accepts
// keyboard input for new keywords.

class SlowArrowKeywordsListEditbox extends Canvas
        implements KeyListener, TimerListener {
    private SlowArrowKeywordsList parent;
    private String text;
    private Dimension d = null;
    private Font font;
    private int charWidth;
    private Timer blinky = null;
    private int blinkDelay;
    private int maxBlinkCount;
    private int blinkCount;
    private boolean isCaretOn;

    SlowArrowKeywordsListEditbox (SlowArrowKeywordsList parent) {
        this.parent = parent;

        // Set mouse cursor to text cursor
        setCursor(new Cursor(Cursor.TEXT_CURSOR));

        // Modality is simulated using keyboard focus.
        addKeyListener(this);

        font = new Font("Courier", Font.PLAIN, parent.fontSize);
        // Text width is computed as length × the width of a space, which matches a fixed-width
        // font such as Courier.
        charWidth = Toolkit.getDefaultToolkit().getFontMetrics(font).charWidth(' ');

        setBackground(Color.black);
        setForeground(Color.lightGray);

        text = "";

        SlowArrowConfig conf = parent.parent.conf;
        blinkDelay = conf.getIntegerProperty("keywordsEditboxBlinkDelay");
        // The idle time is converted into a number of blink ticks by integer division; for
        // example, 10000 / 500 gives 20 ticks. A blinkDelay of 0 would throw here.
        maxBlinkCount = conf.getIntegerProperty("keywordsEditboxIdleTime") / blinkDelay;
    }

    public void setVisible (boolean b) {
        if (b) {
            blinkCount = 0;
            isCaretOn = true;
            if (blinky == null)
                blinky = new Timer(this, blinkDelay, -1);
            blinky.start();

            // See comment about modality in the constructor
            parent.parent.currentKeyListener = this;
            // The box is made visible before requestFocus, because a hidden component cannot take
            // keyboard focus.
            super.setVisible(true);
            requestFocus();
        } else {
            if (blinky != null) {
                blinky.interrupt();
                // The timer is interrupted and dropped, and the next show creates a new one.
                blinky = null;
            }
            // Every way of hiding the box, including Escape, Enter, a scroller press and the idle
            // timeout, shows the textbox again here.
            parent.textbox.setVisible(true);

            // See comment about modality in the constructor
            parent.parent.currentKeyListener = null;
            transferFocus();
        }

        super.setVisible(b);
    }

    public void timerTriggered () {
        // Each tick toggles the caret; keyPressed resets blinkCount, so the idle time counts from
        // the last key.
        blinkCount++;
        if (blinkCount < maxBlinkCount) {
            isCaretOn = !isCaretOn;
            repaint();
        } else {
            setVisible(false);
        }
    }

    public void paint (Graphics g) {
        if (d == null)
            d = getSize();

        g.setFont(font);
        g.clearRect(0, 0, d.width, d.height);

        int len = text.length();
        if (len > 0)
            g.drawString(text, (d.width - len*charWidth)/2, d.height - 4);

        g.setColor(parent.hiliteColor);
        if (isCaretOn) {
            // The caret sits just after the centered text; in the same example it is at x 70.
            int x = (d.width + len*charWidth)/2;
            g.drawLine(x, 2, x, d.height - 2);
        }
    }

    public void update (Graphics g) {
        paint(g);
    }

    public void keyTyped (KeyEvent e) {
    }

    public void keyReleased (KeyEvent e) {
    }

    public void keyPressed (KeyEvent e) {
        blinkCount = 0;

        int key = e.getKeyCode();

        if (key == e.VK_ESCAPE || key == e.VK_ENTER) {
            // Escape and Enter both close the box and clear the text; only Enter submits it, unless
            // it is empty.
            setVisible(false);

            // The box is already hidden when the keyword is added, so the textbox shows the newly
            // scrolled word.
            if (key == e.VK_ENTER && text.length() > 0)
                parent.addKeyword(text);
            text = "";

        } else if (key == e.VK_BACK_SPACE) {
            int len = text.length();
            if (len > 0)
                text = text.substring(0, len - 1);
            // The box is repainted even when there was nothing to delete.
            repaint();

        } else {
            char ch = e.getKeyChar();
            // Only letters, digits, '-' and '.' are kept; keys such as space or Shift are ignored.
            if (Character.isLetterOrDigit(ch) || ch == '-' || ch == '.') {
                text += ch;
                repaint();
            }
        }
    }
}
