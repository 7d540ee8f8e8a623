/*
 * Keeps a bounded list of keywords ordered by descending weight and shows the word at the
 * textbox's scroll position between two scroller boxes, with an edit box overlaid on the same
 * area. Adding a word merges it with a case-insensitive match and inserts it by weight. While the
 * panel is showing, adding can also age every weight. Mouse events from the child components come
 * back to this panel. A drag on the textbox long enough strikes the current word, and a press and
 * release at the same spot opens the edit box. The textbox keeps its scroll position in pixels,
 * and dividing it by textboxWidth gives a list index.
 */
package DraleRel;

import java.awt.Color;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Date;
import java.util.Vector;

// This class implements 3 things:
// - list of keywords
// - methods to handle this list (add, drop an item, freeze weights if necessary)
// - GUI to display this list and to accept user input

class SlowArrowKeywordsList extends Panel
        implements MouseListener, MouseMotionListener {
    static final int NORMAL = 0;
    static final int LEFT_HILITE = 1;
    static final int RIGHT_HILITE = 2;

    SlowArrow parent;

    int max;
    int fontSize;

    Color backColor;
    Color textColor;
    Color hiliteColor;
    Color weightColor;

    private int width;
    private int height;

    SlowArrowKeywordsListTextbox textbox;
    SlowArrowKeywordsListScroller right;
    SlowArrowKeywordsListScroller left;
    SlowArrowKeywordsListEditbox editbox;

    Log log;

    /**
     * Holds SlowArrowKeyword objects, highest weight first; inserting by weight and lowering all
     * weights by one both keep that order.
     */
    private Vector keywords;
    private boolean isDragging;
    private int dragX0, dragY0;
    /**
     * Drag length, in pixels, at which the current keyword is struck.
     */
    private int mouseStrikeDistance;
    private int keywordsBaseWeight;
    /**
     * Width of one keyword slot, so scrollPos / textboxWidth is the index shown.
     */
    private int textboxWidth;

    SlowArrowKeywordsList (SlowArrow parent) {
        this.parent = parent;
        max = parent.maxKeywords;
        keywords = new Vector(max);

        // Load all properties
        fontSize = parent.conf.getIntegerProperty("fontSize");
        int colorSchemeCount = parent.conf.getIntegerProperty("keywordsNumColorSchemes");
        mouseStrikeDistance = parent.conf.getIntegerProperty("mouseStrikeDistance");
        keywordsBaseWeight = parent.conf.getIntegerProperty("keywordsBaseWeight");
        String logFile = parent.conf.getStringProperty("keywordsLogFile");
        textboxWidth = parent.conf.getIntegerProperty("keywordsTextboxWidth");

        // Select a color scheme and set colors
        int colorScheme = (int) (Math.random() * colorSchemeCount);
        backColor = parent.conf.getColorProperty("keywordsListBackColor" + colorScheme);
        textColor = parent.conf.getColorProperty("keywordsListTextColor" + colorScheme);
        hiliteColor = parent.conf.getColorProperty("keywordsListHiliteColor" + colorScheme);
        weightColor = parent.conf.getColorProperty("keywordsListWeightColor" + colorScheme);

        // With no layout manager, setBounds below places every child by hand.
        setLayout(null);
        setBackground(Color.black);

        textbox = new SlowArrowKeywordsListTextbox(this);
        textbox.addMouseListener(this);
        textbox.addMouseMotionListener(this);
        add(textbox);

        right = new SlowArrowKeywordsListScroller(this);
        right.addMouseListener(this);
        add(right);

        left = new SlowArrowKeywordsListScroller(this);
        left.addMouseListener(this);
        add(left);

        editbox = new SlowArrowKeywordsListEditbox(this);
        add(editbox);

        // No log file is opened when running as an applet, so spill then writes only to standard
        // output.
        if (!parent.isRunningAsApplet)
            log = new Log(logFile);

        spill("Initializing");
    }

    synchronized boolean addKeyword (String word) {
        // Words typed or added without a weight start at the configured base weight.
        return addKeyword(word, keywordsBaseWeight);
    }

    // Adds a word to the list. If word already exists, "freezes" it (ie. increases its weight)
    synchronized boolean addKeyword (String word, int weight) {
        // Do nothing if word is a stopword
        if (parent.stopwords.contains(word.toLowerCase()))
            return false;

        // If word already in list, freeze it
        int len = keywords.size();
        // A case-insensitive match keeps its stored spelling and adds its weight to the new one,
        // then is removed so the merged entry is reinserted at its new rank; for example, stored
        // "Java" weight 3 plus "java" weight 2 becomes "Java" weight 5.
        for (int i = 0; i < len; i++)
            if (word.equalsIgnoreCase(getKeyword(i))) {
                word = getKeyword(i);
                weight += getWeight(i);
                keywords.removeElementAt(i);
                len--;
            }

        // Log operation
        Date now = new Date();
        spill("Adding keyword " + word + " with weight " + weight + " [" + now + "]");

        // If keywords list is full, drop last element
        if (len == max) {
            spill("Dropping last item " + getKeyword(len - 1));
            keywords.removeElementAt(len - 1);
            len--;
        }

        // Add new element
        int pos = 0;
        // The new word goes before the first entry whose weight is not greater; for example,
        // weights [5,3,3,1] with a new weight 3 give pos 1.
        while (pos < len && weight < getWeight(pos))
            pos++;
        keywords.insertElementAt(new SlowArrowKeyword(word, weight), pos);
        len++;

        // Ask SlowArrowKeywordsListTextbox to scroll added item
        textbox.scrollPos = pos * textboxWidth;

        // If canvas is now showing and its total weight is > available weight,
        // decrement all weights by one, deleting
        // all words which reach 0
        if (isShowing()) {
            // Aging happens only while the panel is showing. The total is compared with len ×
            // (base + 1). With base 2 and weights 6,3,1, the total is 10 and the limit is 9, so
            // the weights become 5,2,0 and the last word is removed.
            int totalWeight = 0;
            for (int i = 0; i < len; i++)
                totalWeight += getWeight(i);
            if (totalWeight > len * (keywordsBaseWeight + 1)) {
                for (int i = 0; i < len; i++) {
                    ((SlowArrowKeyword) keywords.elementAt(i)).weight--;
                    if (getWeight(i) == 0) {
                        keywords.removeElementAt(i);
                        // Stepping i back after a removal makes sure the element that shifted into
                        // slot i is still decremented.
                        i--;
                        len--;
                    }
                }
            }

            // The return value is true in both branches; only a stopword returns false.
            textbox.keywordAdded(word);
            return true;
        } else {
            return true;
        }
    }

    // Deletes keyword
    synchronized void strikeKeyword () {
        // The index comes from the pixel scroll position; scrollPos 200 with textboxWidth 100
        // strikes entry 2. The list must not be empty, which mouseDragged checks before calling
        // this.
        int index = textbox.scrollPos / textboxWidth;

        spill("Striking keyword " + getKeyword(index));

        keywords.removeElementAt(index);
        textbox.keywordStriked();
    }

    synchronized String getKeyword (int index) {
        return ((SlowArrowKeyword) keywords.elementAt(index)).keyword;
    }

    synchronized int getWeight (int index) {
        return ((SlowArrowKeyword) keywords.elementAt(index)).weight;
    }

    synchronized int listSize () {
        return keywords.size();
    }

    /**
     * Vector.clone is shallow, so the copy shares the SlowArrowKeyword objects and their mutable
     * weights.
     */
    synchronized Vector cloneList () {
        return (Vector) keywords.clone();
    }

    /**
     * The textbox and editbox share the centered slot, and the scrollers fill the side margins
     * with gaps. With width 300 and a textboxWidth of 100, the slot is at x 100, left is 98 wide,
     * and right starts at 202 and is 96 wide.
     */
    public void setBounds (int x, int y, int width, int height) {
        textbox.setBounds((width - textboxWidth)/2, 0, textboxWidth, height);
        editbox.setBounds((width - textboxWidth)/2, 0, textboxWidth, height);
        left.setBounds(0, 0, (width - textboxWidth)/2 - 2, height);
        right.setBounds((width + textboxWidth)/2 + 2, 0, (width - textboxWidth)/2 - 4, height);

        this.width = width;
        this.height = height;

        super.setBounds(x, y, width, height);
    }

    /**
     * Only the two scrollers react to hover; textbox events pass through here without effect.
     */
    public void mouseEntered (MouseEvent e) {
        Object source = e.getSource();
        if (source == right)
            right.setHilite(true);
        else if (source == left)
            left.setHilite(true);
    }

    public void mouseExited (MouseEvent e) {
        Object source = e.getSource();
        if (source == right)
            right.setHilite(false);
        else if (source == left)
            left.setHilite(false);
    }

    /**
     * A press on a scroller closes the edit box and starts scrolling; a press on the textbox
     * records where a possible drag or click began.
     */
    public void mousePressed (MouseEvent e) {
        Object source = e.getSource();
        if (source == right) {
            if (editbox.isShowing())
                editbox.setVisible(false);
            textbox.scrollRight();
        } else if (source == left) {
            if (editbox.isShowing())
                editbox.setVisible(false);
            textbox.scrollLeft();
        } else if (source == textbox) {
            isDragging = true;
            dragX0 = e.getX();
            dragY0 = e.getY();
        }
    }

    public void mouseReleased (MouseEvent e) {
        // Dragging ends on any release, whatever the source.
        isDragging = false;
        Object source = e.getSource();
        if (source == right || source == left)
            textbox.stopScrolling();
        else if (source == textbox) {
            int x = e.getX();
            int y = e.getY();
            // A release at exactly the press point counts as a click: the editbox replaces the
            // textbox, and it reshows the textbox when it hides.
            if (x == dragX0 && y == dragY0) {
                editbox.setVisible(true);
                editbox.repaint();
                textbox.setVisible(false);
            }
        }
    }

    public void mouseClicked (MouseEvent e) {
    }

    public void mouseMoved (MouseEvent e) {
    }

    public void mouseDragged (MouseEvent e) {
        if (!isDragging)
            return;

        // An empty list has nothing to strike, so strikeKeyword is never reached with an invalid
        // index.
        if (keywords.size() == 0)
            return;

        if (e.getSource() == textbox) {
            e.consume();
            
            int x = e.getX();
            int y = e.getY();
            // A drag from (10,10) to (13,14) has distance 5; the value is capped so paintStrike
            // never draws past the strike length.
            double distance = Math.sqrt(Math.pow(x - dragX0, 2) + Math.pow(y - dragY0, 2));
            if (distance > mouseStrikeDistance)
                distance = mouseStrikeDistance;
            textbox.paintStrike(dragX0, dragY0, distance);
            if (distance >= mouseStrikeDistance) {
                // Clearing isDragging first makes one drag strike at most one keyword.
                isDragging = false;
                strikeKeyword();
            }
        }
    }

    /**
     * Every message goes to standard output, and also to the log file when one was opened.
     */
    void spill (String msg) {
        if (log != null)
            log.print(msg);
        System.out.println(msg);
    }
}
