/*
 * Fetches web pages one after another and types their words onto an offscreen image, one word at a
 * time, while the user can highlight words, click links or drag a "strike" to jump elsewhere. A
 * single worker thread runs the state machine in run(): a URL is loaded by setURL, parsed into
 * words and links by processHTML, typed by display, and then scanLinks scores some of the page's
 * links against the weighted keywords and loads the best one or a fresh search result. Mouse
 * handlers on the AWT event thread set LINK_CLICKED or STRIKED and raise interruptFlag, which the
 * parsing, typing and scanning loops check so they end early and run() picks up the new state. The
 * worker and the event thread share the word list, the mouseSensor grid of item indices per
 * character cell, the scroll offset and the offscreen Graphics. For each displayed page a
 * low-priority analyzer thread follows the typing, counts repeated words and may add the most
 * frequent one to the keyword list.
 */
package DraleRel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs itself as the worker thread, receives its own mouse events and acts as the TimerListener
 * for the click highlight.
 */
class SlowArrowDisplay extends Panel
                       implements Runnable, 
                                  MouseListener, 
                                  MouseMotionListener, 
                                  TimerListener
{
    
    /**
     * Phases of the worker loop. The worker moves itself through HAVE_URL, HTML_PROCESSED and
     * DISPLAY_DONE at the end of each phase, while LINK_CLICKED and STRIKED are set from mouse
     * handlers.
     */
    final private static int WAITING = 0;
    final private static int HAVE_URL = 1;
    final private static int HTML_PROCESSED = 2;
    final private static int DISPLAY_DONE = 3;
    final private static int LINK_CLICKED = 4;
    final private static int STRIKED = 5;
    final private static int RESTING = 6;
    
    /**
     * getNewURL stops the parent when this many search attempts in a row end in IOException.
     */
    final private static int MAX_CONSECUTIVE_GETURL_FAILURES = 12;
    
    
    /**
     * Supplies conf, history, searchEngines, keywordsList, stopwords and the keyword limits used
     * throughout.
     */
    SlowArrow parent;
    
    /**
     * backColor, textColor, hiliteColor, typeOnColor and clickColor are only set by
     * setColorScheme, which must run before the first display because the transition and typing
     * read them.
     */
    Color backColor;
    Color textColor;
	Color linkColor;
    Color typeOnColor;
    Color hiliteColor;
    Color clickColor;
	Color strikeColor;
	Color strikeBackColor;
    
    /**
     * May be null; run() checks it before each enable or disable.
     */
    private SlowArrowProgressIndicator progressIndicator = null;
    
    private HtmlReader htmlReader;
    /**
     * Page text returned by htmlReader.read, scanned by processHTML.
     */
    private String raw;
    /**
     * Index into links of the anchor open at the current parse position, or -1 outside any anchor;
     * each word added records it.
     */
    private int linkIndex;
    private String curLink;
    /**
     * One entry per word in page order; the entry's index is the item number stored in
     * mouseSensor, hilitedItem, clickedItem and textDisplayed.
     */
    private Vector text;
    /**
     * Distinct href strings with any fragment removed; a word's linkIndex points here.
     */
    private Vector links;
    
    /**
     * stop() sets this to null; run() returns when it no longer matches the running thread.
     */
    private volatile Thread thisThread = null;
    /**
     * Offscreen buffer: all drawing goes through gc into img, and paint copies img to the screen.
     */
    private Image img = null;
    private Graphics gc;
    private Font font;
    private FontMetrics fm;
    /**
     * Width of a space in a Courier font; since every character of that font has this width, a
     * word's width is charWidth times its length and each mouseSensor column is one character
     * wide.
     */
    private int charWidth;
    private int lineHeight;
    /**
     * Text area inside the panel, computed on the first display call from the panel size minus a
     * two-pixel margin and the progress box height.
     */
    private Rectangle displayBounds = null;
    
    /**
     * Next word position in page coordinates; the screen y is always curY - scrollY, and scrollY
     * grows by lineHeight for every line scrolled.
     */
    private int curX;
    private int curY;
    private int scrollY;
    
    /**
     * Base used to resolve relative links; set from each loaded URL and replaced by a BASE tag if
     * the page has one.
     */
    private String urlHost;
    private String urlFile;
    private int urlPort;
    private int state;
    
    /**
     * mouseSensor[col][row] holds the item index drawn in that character cell of the visible area,
     * or -1 for an empty cell; rows shift up whenever the text scrolls.
     */
    private short[][] mouseSensor = null;
    private int mouseSensorW;
    private int mouseSensorH;
	/**
	 * True while getNextPosition is scrolling, so mouse moves and presses do not read a grid in
	 * mid-shift.
	 */
	private boolean isScrolling;
    /**
     * Both hold an item index or -1 for none.
     */
    private short hilitedItem;
    private short clickedItem;
	
    private int httpResponseCode = 0;
    
    private Log log = null;
    /**
     * Set by mouseReleased to the clicked word's link index, read by followLink.
     */
    private int linkIndex2Follow;
    /**
     * Press position recorded by mousePressed; mouseDragged measures the strike from it.
     */
    private int dragX0;
    private int dragY0;
    private Timer clickTimer;
    
    private SlowArrowDisplayAnalyzer analyzer = null;
    /**
     * Index of the last word fully placed by display, or -1 after clear; the analyzer waits until
     * each word's index is at or below this value.
     */
    private int textDisplayed;
    
    // Config items
    private int sleepDelay;
    /**
     * magicNumber is the largest number of keywords put into one search query.
     */
    private int maxLinks2Scan;
    private int mouseStrikeDistance;
    private int magicNumber;
    private int fontSize;
    private int piBoxSize;
    private int httpStreamBufferLength;
    private int transitionAnimRefresh;
	private int strikeX = -1;
	private int strikeY = -1;
    private int strikeShowDistance;
	
	/**
	 * Reset to zero by each successful search.
	 */
	private int consecutiveGetURLFailures = 0;
    
    /**
     * Raised by mouse handlers to make processHTML, display and scanLinks return early; setURL
     * clears it before loading and checks it again before setting HAVE_URL.
     */
    private boolean interruptFlag = false;
    
    private String appletSecurityEvader = null;
    
    
    
    /**
     * Reads all sizing and timing values from the parent's configuration and measures the font,
     * but draws nothing; the offscreen image is made in start() once the panel has a size.
     */
    SlowArrowDisplay(SlowArrow parent, SlowArrowProgressIndicator progressIndicator)
    {
       
        // setup layout style
		setLayout(null);
		
		// setup event handlers for mouse clicks and drag
		addMouseListener(this);
		// The panel handles its own clicks, drags and moves.
		addMouseMotionListener(this);
		
		this.parent = parent;
		this.progressIndicator = progressIndicator;
		
		// initialize buffers
		htmlReader = new HtmlReader();
		// Initial capacities only; both vectors grow as needed.
		text = new Vector(3000);
		links = new Vector(20, 20);
		
		// read configuration file items
		sleepDelay            = parent.conf.getIntegerProperty("sleepDelay");
        maxLinks2Scan         = parent.conf.getIntegerProperty("maxLinks2Scan");
		mouseStrikeDistance   = parent.conf.getIntegerProperty("mouseStrikeDistance");
		magicNumber           = parent.conf.getIntegerProperty("magicNumber");
		fontSize              = parent.conf.getIntegerProperty("fontSize");
		piBoxSize             = parent.conf.getIntegerProperty("progressIndicatorBoxHeight");
		httpStreamBufferLength= parent.conf.getIntegerProperty("httpStreamBufferLength");
		transitionAnimRefresh = parent.conf.getIntegerProperty("displayTransitionAnimRefresh");
		strikeShowDistance    = parent.conf.getIntegerProperty("strikeShowDistance");
		
		strikeBackColor = parent.conf.getColorProperty("strikeBackColor");
		
		// determine display dimensions
        font = new Font("Courier", Font.PLAIN, fontSize);
		// Metrics come from the toolkit rather than from a Graphics, so they are available before
		// the panel is ever painted.
		fm = Toolkit.getDefaultToolkit().getFontMetrics (font);
		charWidth = fm.charWidth (' ');
		lineHeight = fm.getHeight();   
        
		// setup threads
		thisThread = new Thread(this);
		
        // init display vars
        hilitedItem   = -1;
        // Created here but started only in start().
        clickedItem   = -1;
		
		appletSecurityEvader = parent.conf.getStringProperty("appletSecurityEvader");
		// The configured string is passed straight to the HTML reader, which uses it for every
		// read.
		htmlReader.setAppletSecurityEvader(appletSecurityEvader);
	}
    
    
	
	/**
	 * Builds the offscreen buffer before the worker can draw into it, pauses a second, and starts
	 * the worker in RESTING so its first pass waits three seconds and then searches. A new Thread
	 * is created when stop() has cleared the old one, because a Thread can be started only once.
	 */
	public void start()
	{
		createOffscreenImage();
        if (thisThread == null)
        {
	        thisThread = new Thread(this);
        }
        // wait a bit before starting the thread
        try
        {
            Thread.sleep(1000);			
        }
        catch (InterruptedException e) { }
        
        state = RESTING;
		thisThread.start();
	}
    

    /**
     * Synchronized like the mouse drag and release handlers, so a stop cannot interleave with
     * them. The analyzer and click timer are stopped first, then the worker is detached and
     * interrupted to wake it from any sleep.
     */
    public synchronized void stop()
    {
        if (analyzer != null)
        {
            analyzer.kill();
            analyzer = null;
        }
        if (clickTimer != null)
        {
            clickTimer.stop();
            clickTimer = null;
        }
        if (thisThread != null)
        {
            Thread t = thisThread;
            // Clearing the field before interrupting makes the worker's identity check fail on its
            // next pass, so run() returns.
            thisThread = null;
            t.interrupt();
        }
		if (log != null)
		{
			log.close();
		}       
    }
    
    
    
    /**
     * Each pass performs one phase, and the phase itself sets the next state. The worker runs at
     * normal priority while parsing and typing, at minimum priority during background link
     * scanning, and at maximum priority to respond to a click or strike.
     */
    public void run()
	{
        Thread t = Thread.currentThread();
        while (true)
        {
            // Checked once per phase, so a phase that is in progress finishes or returns on its
            // own before the loop exits.
            if (thisThread != t)
            {
                return;
            }

            switch (state)
            {
                // Blocks until another thread changes state and notifies this object; an interrupt
                // also ends the wait.
                case WAITING:
                    try
                    {
                        synchronized (this)
                        {
                            while (state == WAITING)
                            wait();
                        }
                    }
                    catch (InterruptedException e) { }
                    break;
                
                case HAVE_URL:
		            thisThread.setPriority(Thread.NORM_PRIORITY);
                    processHTML();
		            break;
                    
                // The indicator is disabled while a page is being typed and enabled again for
                // scanning, clicks and strikes.
                case HTML_PROCESSED:
                    if (progressIndicator != null)
                    {
                        progressIndicator.setEnabled(false);
                    }
					thisThread.setPriority(Thread.NORM_PRIORITY);
                    display();
                    break;
                    
                case DISPLAY_DONE:
                    if (progressIndicator != null)
                    {
                        progressIndicator.setEnabled(true);
                    }
					thisThread.setPriority(Thread.MIN_PRIORITY);
                    scanLinks();
                    break;
					
				case LINK_CLICKED:
		            thisThread.setPriority(Thread.MAX_PRIORITY);
			    	if (progressIndicator != null)
                    {
                        progressIndicator.setEnabled(true);
                    }
                    followLink();
			        break;
				
				// A strike discards the current page and its links and starts over from a keyword
				// search.
				case STRIKED:
		            thisThread.setPriority(Thread.MAX_PRIORITY);
			    	if (progressIndicator != null)
                    {
                        progressIndicator.setEnabled(true);
                    }
                    setURL(getNewURL());
                    break;
                    
                // Any state not listed above is treated like RESTING: a three-second pause, then a
                // fresh search.
                case RESTING:
                default:
                    try
                    {
            	        Thread.sleep(3000);
            	    }
            	    catch (InterruptedException e) { }
                    setURL(getNewURL());
                    break;
            }
        }
	}
	
    
    
	/**
	 * Loads the page for url, or for search results when url is null or unreadable, and prepares
	 * the fields that processHTML needs.
	 */
	private void setURL(URL url)
	{
        // clear() runs before the load, so the words, links and mouse grid of the previous page
        // are gone even if the load fails.
        clear();
        // Clearing the flag here lets the new page's parse, display and scan run to completion
        // unless another click or strike arrives.
        interruptFlag = false;

        // getNewURL returns null after it has stopped the parent, so this loop keeps searching
        // until it gets a URL or stop() has cleared thisThread.
        while (url == null)
        {
            if (thisThread == null)
            {
                // stopped - give up
                return;
            }
            url = getNewURL();
        }
		try
		{
			// An unreadable URL is still recorded in history and another search-chosen URL is
			// tried by recursion, one call level deeper for each failure in a row.
			raw = htmlReader.read(url);			
		}
		catch (IOException e)
		{
			// could not read URL  - cull it as a bad link!
			parent.history.add(url);
			setURL(getNewURL());
			return;
			
		}
		
        // History is updated before parsing, so scanLinks can skip this page when it shows up
        // again as a link.
        parent.history.add(url);
		   
		// getPort returns -1 when the URL has no explicit port; the value is passed unchanged to
		// makeFullURL.
		urlHost = url.getHost();
        urlPort = url.getPort();
		urlFile = url.getFile();
		
		// Set last, so the next pass of run() parses this page. followLink, the strike and resting
		// cases and scanLinks all end here. A strike or click made during the load keeps its state
		// instead.
		synchronized (this) { if (!interruptFlag) state = HAVE_URL; }
	}
    

        
    /**
     * Asks the search engines for a result using freshly chosen keywords. On IOException it
     * retries by recursion, stopping the parent after MAX_CONSECUTIVE_GETURL_FAILURES failures in
     * a row.
     */
    private URL getNewURL()
	{
        URL searchResult = null;
        try
        {
            searchResult = parent.searchEngines.getSearchResult(chooseKeywords());
        }
        catch (IOException e)
        {
            // An exception whose toString equals this text stops the parent at once, without
            // counting toward the failure limit.
            if (e.toString().equals("Can't find a valid search engine!"))
            {
                spill("Stopping.");
                parent.stop();
                return null;
            }
			
			consecutiveGetURLFailures++;
			// The counter is only reset on success, so once it has reached the limit, the next
			// failure also stops the parent immediately.
			if (consecutiveGetURLFailures >= MAX_CONSECUTIVE_GETURL_FAILURES)
			{
				spill("Too many consecutiveGetURLFailures!\n" +
					  "Stopping.");
                parent.stop();
                return null;				
			}
			
            return getNewURL();
        }
		// Any successful search resets the failure count.
		consecutiveGetURLFailures = 0;
        return searchResult;
	}
    
    
    
    /**
     * Picks between 1 and magicNumber distinct keywords, each drawn with probability proportional
     * to its weight, and joins them with '+'. For example, with weights 5, 3 and 2 the sum is 10;
     * a draw of 6 passes running totals 5 and then 8, so index 1 is chosen.
     */
    private String chooseKeywords()
    {
        // cloneList is called once, and the same Vector is used for the weight sum and for every
        // lookup, so both agree on the entries.
        Vector tmpKeywordList = parent.keywordsList.cloneList();
        int numKeywordsAvailable = tmpKeywordList.size();
        
        // determine the total sum of weights of all keywords available
        int sum = 0;
        for (int i = 0; i < numKeywordsAvailable; i++)
        {
            sum += ((SlowArrowKeyword)tmpKeywordList.elementAt(i)).weight;
        }
        
        // determine how many keywords to choose
        int numKeywords2Choose = (int)(Math.random() * magicNumber) + 1;
        
        // choose that many keywords
        Vector chosenKeywords = new Vector(numKeywords2Choose);
        // A draw that repeats an earlier word is simply redrawn, so the loop ends only if there
        // are at least numKeywords2Choose distinct keywords with positive weight.
        int choicesMade = 0;
        
        // Each draw is a value in [0, sum); the first index whose running total exceeds it is
        // taken.
        while (choicesMade < numKeywords2Choose)
        {
            // choose a random number within the sum of weights
        	int randomWeight = (int)(Math.random() * sum);
            int runningTotal = 0;
            int chosenIndex;

            // find out which element of the list that random number corresponds to
            for (chosenIndex = 0; chosenIndex < numKeywordsAvailable; chosenIndex++)
            {
                runningTotal += ((SlowArrowKeyword)tmpKeywordList.elementAt(chosenIndex)).weight;
                if (randomWeight < runningTotal)
                {
                    // got it!
                    break;
                }
            }
            
            // add the chosen entry to the chosenKeywords vector, but only if this
            // word has not been chosen before
            String keyword = ((SlowArrowKeyword)tmpKeywordList.elementAt(chosenIndex)).keyword; 
            // contains compares the keyword strings with equals, so a word held by two entries
            // counts only once.
            if ( !chosenKeywords.contains(keyword))
            {
                chosenKeywords.addElement(keyword);
                choicesMade++;
            }
        }
        
        // build an expression with the selected keywords
        String expression = "";
        // For chosen words "sea" and "fish" this builds "+sea+fish", and the leading '+' is cut
        // off on return, giving "sea+fish".
        for (int i = 0; i < numKeywords2Choose; i++)
        {
            expression += "+" + chosenKeywords.elementAt(i);
        }
        // drop the leading plus
        return expression.substring(1);
    }

	
	
    /**
     * Walks raw one character at a time, turning runs of visible characters into word entries and
     * tags into link bookkeeping. Every word carries the index of the anchor it appears inside.
     */
    private void processHTML()
	{
		// Skipping stops at the end of the string; a tag without a closing '>' runs to the end of
		// raw.
		int rawLen = raw.length();
		int currentTagEndPos = 0;
        
        // go through the entire raw data file extracting displayable
        // text and links
        for (int i = 0; i < rawLen; i++)
		{
			char ch = raw.charAt(i);
			// Whitespace only separates words and is never stored.
			if (Character.isWhitespace(ch))
			{
				// skip these characters
				continue;
			}
			else if (ch == '<')
			{
				// move on to the next character
				i++;
				
				// get the end pos of this tag (or end of this URL if none found)
				currentTagEndPos = raw.indexOf('>', i);
				// After the tag is handled, i is set to the '>' position and the loop's own
				// increment steps past it; a tag with no '>' ends the scan.
				if (currentTagEndPos == -1)
				{
					currentTagEndPos = rawLen;
				}
				
				// extract the tag
				int tmpPos = raw.indexOf(' ', i);
				// The tag name ends at the first space inside the tag, or at '>' when there is
				// none, so "a href=x" gives "A" and "/a" gives "/A".
				String tag;
                if ((tmpPos > -1) && tmpPos < currentTagEndPos)
				{
					tag = raw.substring(i, tmpPos);
					tag.trim();
				}
				else
				{
					tag = raw.substring(i, currentTagEndPos).trim();
				}
				// Tags are compared in upper case, so any mix of letter case is recognized; tags
				// not listed below are skipped without effect.
				String tagUC = tag.toUpperCase();
				// what kind of tag is this?
				if (tagUC.compareTo("A") == 0)
				{
					// link - extract the link name and ignore the rest
					String tmp = getTagAttribute(raw.substring(i, currentTagEndPos), "HREF");
                    // Only links that htmlReader accepts get a link index; words inside a rejected
                    // anchor keep whatever linkIndex was already set.
                    if (htmlReader.validLink(tmp))
                    {
						linkIndex = addLink(tmp);
                    }
				}
				else if (tagUC.compareTo("/A") == 0)
				{
					// link ended
					linkIndex = -1;
				}
				else if (tagUC.compareTo("IMG") == 0)
				{
					// add this ALT text if there is one
					String s = getTagAttribute(raw.substring(i, currentTagEndPos), "ALT");
					// getTagAttribute yields an empty string when there is no ALT, and that
					// produces no tokens; ALT words are added under the current link like ordinary
					// text.
					if (s != "")
					{
						StringTokenizer st = new StringTokenizer(s);
						while (st.hasMoreTokens())
						{
							text.addElement(new SlowArrowDisplayText(st.nextToken(), linkIndex));
						}						
					}
				}
				else if (tagUC.compareTo("BASE") == 0)
				{
					// A BASE href replaces the base used to resolve this page's relative links; a
					// malformed value leaves the current base unchanged.
					String s = getTagAttribute(raw.substring(i, currentTagEndPos), "HREF");
                    URL tmpURL;
                    try
                    {
                    	tmpURL = new URL(s);
						urlHost = tmpURL.getHost();
                    	urlPort = tmpURL.getPort();
						urlFile = tmpURL.getFile();
                    }
                    catch (MalformedURLException e2)
                    {
                        // skip
                    }
				}
				else if (tagUC.compareTo("SCRIPT") == 0)
				{
					// go to end of this script tag
					do
					{
						// Jumps from one "</" to the next until the tag text, trimmed and compared
						// ignoring case, is "</SCRIPT". For example, in "<script>a</b>c</script>x"
						// the "</b" is passed over and the scan stops at the '>' of "</script", so
						// nothing inside is shown.
						i = raw.indexOf("</", currentTagEndPos);
						if (i == -1)
						{
							// unclosed: the rest of the page is script
							i = currentTagEndPos = rawLen;
							break;
						}						
						// A close tag missing its '>' is treated as ending at the last character
						// of raw.
						currentTagEndPos = raw.indexOf('>', i);
						if (currentTagEndPos == -1)
						{
							currentTagEndPos = rawLen - 1;
						}
						
					} while (raw.substring(i, currentTagEndPos).trim().equalsIgnoreCase("</SCRIPT") == false);
				}
				else if (tagUC.compareTo("STYLE") == 0)
				{
					// go to end of this style tag
					do
					{
						// Same skipping as for SCRIPT, ending at "</STYLE".
						i = raw.indexOf("</", currentTagEndPos);
						if (i == -1)
						{
							// unclosed: the rest of the page is style
							i = currentTagEndPos = rawLen;
							break;
						}						
						currentTagEndPos = raw.indexOf('>', i);
						if (currentTagEndPos == -1)
						{
							currentTagEndPos = rawLen - 1;
						}
						
					} while (raw.substring(i, currentTagEndPos).trim().equalsIgnoreCase("</STYLE") == false);
				}
				// ignore all unknown tags
				
				i = currentTagEndPos;
			}
			else
			{
				// potential text displayable
				StringBuffer buf = new StringBuffer();
				// Collects characters above space that are not '<'; at the last character of raw
				// the collection stops without reading past the end.
				while (ch > ' ' && ch != '<')
				{
					buf.append(ch);
					if (i == rawLen-1)
					{
						break;
					}
					ch = raw.charAt(++i);
				}
				// When the word ended at a tag, i steps back one so the loop's increment lands on
				// the '<' and the tag is processed next; for "foo<b>" the word is "foo" and the
				// next pass sees "<b>".
				if (ch == '<')
				{
					i--;
				}
				
                String tmpS = new String(buf);
                // Entity replacement is only attempted on words that contain '&'.
                if (tmpS.indexOf('&') != -1)
                {
                    tmpS = htmlReader.replaceSpecialChars(tmpS);    
                }
				tmpS.trim();
				// check again because of char replacement etc
				if (tmpS.length() == 0)
				{
					// A word that became empty after entity replacement adds nothing.
					continue;			
				}
				
				// Both branches leave linkIndex at -1 for plain text; the two constructors differ
				// only in whether the index is passed.
				if (linkIndex != -1)
				{
					text.addElement(new SlowArrowDisplayText(tmpS, linkIndex));					
				}
				else
				{
					text.addElement(new SlowArrowDisplayText(tmpS));
				}
			}
			// Yields once per character or tag, and a raised interruptFlag returns without setting
			// HTML_PROCESSED, so the state set by the click or strike stays in force.
			Thread.yield();
			if (interruptFlag == true)
			{
				
				return;
			}
		}
        
		// Tells run() to type the page on its next pass.
		state = HTML_PROCESSED;
    }
    
    
    
    /**
     * Types the parsed words one at a time: each word flashes in typeOnColor, is erased, is placed
     * (wrapping and scrolling if needed), drawn in textColor, trimmed of punctuation for hit
     * testing, and entered into the mouse grid. Ends with DISPLAY_DONE unless interrupted.
     */
    private void display()
    {
        // Bounds and the grid size are fixed on the first call. For a 404-pixel-wide panel with
        // charWidth 8, the bounds are 400 wide, giving 50 grid columns.
        if (displayBounds == null)
        {
            Dimension size = getSize();
            displayBounds = new Rectangle(2,
            							  0, 
                                          size.width - 2*2, 
                                          size.height - piBoxSize - 2);
            mouseSensorW = displayBounds.width / charWidth;
            mouseSensorH = displayBounds.height / lineHeight;
            if (mouseSensor == null)
            {
            	mouseSensor = new short[mouseSensorW][mouseSensorH];
            	for (int j = 0; j < mouseSensorH; j++)
            	{
                	for (int k = 0; k < mouseSensorW; k++)
                	{
                    	mouseSensor[k][j] = -1;
                	}
            	}
            }
        }

        
		// Fades the whole image from the highlight colour to the background before the new page is
		// typed.
		displayTransition();

        
        
        // spawn a keyword analyzer process, killing any one still running
        if (analyzer != null)
        {
            // Only one analyzer exists at a time; a new one is made for every page, and its word
            // count is fixed from text at construction.
            if (analyzer.isAlive())
            {
                analyzer.kill();
            }
            analyzer = null;
        }
        analyzer = new SlowArrowDisplayAnalyzer(this);
        analyzer.start();
	   
        
        // Typing always starts at the top-left of the text area with no scroll.
        curX = displayBounds.x;
        curY = displayBounds.y;
	    scrollY = 0;
        SlowArrowDisplayText o;
        int textLen, itemWidth;
        int i,j,k,col,row,stripLength,itemX;
        int size = text.size();
        
        
        for (int m = 0; m < size; m++)
        {
            
            // Entries are always SlowArrowDisplayText, so the instanceof check only skips foreign
            // objects.
            Object obj = text.elementAt(m);
           
            if (obj instanceof SlowArrowDisplayText)
            {
                o = (SlowArrowDisplayText)obj;
                textLen = o.text.length();
                itemWidth = charWidth * textLen;
                
                // type on
                gc.setColor(typeOnColor);
                // Text is drawn with a baseline lineHeight - 4 below the top of the line.
                gc.drawString(o.text,
                              curX, 
                              curY - scrollY + lineHeight - 4);
                repaint(curX, curY - scrollY, itemWidth, lineHeight);
                try
                {
                    Thread.sleep(sleepDelay);
                }
                catch (InterruptedException e) { return; }
                        

                
                // blink by erasing the string
                gc.setColor(backColor);
                // Drawing the same string in the background colour erases it, giving the blink.
                gc.drawString(o.text,
                              curX, 
                              curY - scrollY + lineHeight - 4);
                repaint(curX, curY - scrollY, itemWidth, lineHeight);
                try
                {
                    Thread.sleep(sleepDelay);
                }
                catch (InterruptedException e) { return; }

                // position next item
                getNextPosition(itemWidth, lineHeight);
                
                // redraw the word
                gc.setColor(textColor);
                // Drawn at the position getNextPosition chose, which is the start of the next line
                // if the word did not fit.
                gc.drawString(o.text,
                              curX, 
                              curY - scrollY + lineHeight - 4);
                
                // strip trailing and leading brackets/quotes etc
                j = itemWidth;
                // j tracks the width used for the underline and the stored hit box, and it shrinks
                // with the stripping below, while the visible string keeps its punctuation.
                stripLength = textLen;
                
                // end of word
                k = stripLength;
                // Trims trailing punctuation and closing brackets; "(Bob's)," loses ")," and
                // becomes "(Bob's".
                while (k > 0)
                {
                    if (o.text.charAt(k-1) == ',' ||
                        o.text.charAt(k-1) == '.' ||
                        o.text.charAt(k-1) == '!' ||
                        o.text.charAt(k-1) == ';' ||
                        o.text.charAt(k-1) == ':' ||
                        o.text.charAt(k-1) == '?' ||
                        o.text.charAt(k-1) == ')' ||
                        o.text.charAt(k-1) == '\'' ||
                        o.text.charAt(k-1) == '"' ||
                        o.text.charAt(k-1) == '`' ||
                        o.text.charAt(k-1) == '}' ||
                        o.text.charAt(k-1) == ']' ||
                        o.text.charAt(k-1) == '>')
                    {
                        k--;
                    }
                    else
                    {
                        break;
                    }
                }
                if (k != stripLength)
                {
                    stripLength = k;
                    j = stripLength * charWidth;
                    o.text = o.text.substring(0, stripLength);
                }
                
                // beginning of word
                itemX = curX;
                // Trims leading opening brackets and quotes, moving itemX right one character per
                // trimmed character; "(Bob's" becomes "Bob's".
                k = 0;
                while (k < stripLength)
                {
                    if (o.text.charAt(k) == '(' ||
                        o.text.charAt(k) == '"' ||
                        o.text.charAt(k) == '\'' ||
                        o.text.charAt(k) == '{' ||
                        o.text.charAt(k) == '[' ||
                        o.text.charAt(k) == '<')
                    {
                        k++;
                    }
                    else
                    {
                        break;
                    }
                }
                if (k != 0)
                {
                    o.text = o.text.substring(k);
                    stripLength -= k;
                    j = stripLength * charWidth;
                    itemX += charWidth*k;                        
                }
                
                // end of word again - check for apostrophe-s
                if (stripLength > 2)
                {
                    // A trailing "'s" is dropped only from words longer than two characters, so
                    // "Bob's" becomes "Bob" while "'s" alone stays.
                    if (o.text.charAt(stripLength-2) == '\'' &&
                        o.text.charAt(stripLength-1) == 's')
                    {
                        // make it stripLength-2
                        stripLength -= 2;
                        o.text = o.text.substring(0, stripLength);
                        j = stripLength * charWidth;
                    }
                }
                
                // The underline spans the trimmed width starting at itemX.
                if (o.linkIndex != -1)
                {
                    // Underline if a link
                    gc.drawLine(itemX,
                                curY - scrollY + lineHeight - 2, 
                                itemX + j, 
                                curY - scrollY + lineHeight - 2);                        
                }
                
                // The repaint covers the full untrimmed width so the whole drawn word reaches the
                // screen.
                repaint(curX, curY - scrollY, itemWidth, lineHeight);
                
                // Set the appropriate location values to be used by the mouse sensor
                col = (curX - displayBounds.x) / charWidth;
                // Row is the on-screen line after scrolling, which is the grid row.
                row = (curY - scrollY - displayBounds.y) / lineHeight;
                // Marks stripLength cells starting at the word's own column; the i < mouseSensorW
                // test stops the marking at the grid width.
                for (i = 0; i < stripLength; i++)
                {
                    if (i < mouseSensorW)
                    {
                        mouseSensor[col + i][row] = (short)m;
                    }
                    else
                    {
                        break;
                    }
                }

                
                // save the x and y location of the item for later
                o.x = itemX;
                // y is stored in page coordinates; paintItem subtracts the scroll offset in force
                // when it repaints.
                o.y = curY;
                o.w = j;
                o.h = lineHeight;
                // Set only after the word has been trimmed and stored, so the analyzer always
                // reads the trimmed text.
                textDisplayed = m;

                try
                {
                    Thread.sleep(sleepDelay);
                }
                catch (InterruptedException e) { return; }
                        
                
                // determine new position along X axis
                curX += itemWidth + charWidth;                
            }
           

			// A raised flag returns without DISPLAY_DONE, so run() goes straight to the click or
			// strike state.
			if (interruptFlag == true)
			{
				return;
			}
        }
		
        // Hands over to link scanning on the next pass of run().
        state = DISPLAY_DONE;
    }
    
    
    
    /**
     * Paints ten full-image frames: the highlight colour, eight blends toward the background, then
     * the background itself, each shown for transitionAnimRefresh milliseconds.
     */
    private void displayTransition()
    {
		// paint from a hilite color to background color
		Dimension size = getSize();
		int step = 10;
         
		int r1 = backColor.getRed();
		int g1 = backColor.getGreen();
		int b1 = backColor.getBlue();
		int r2 = hiliteColor.getRed();
		int g2 = hiliteColor.getGreen();
		int b2 = hiliteColor.getBlue();
		
		// Integer steps per channel: background red 250 with highlight red 50 gives a step of 20
		// and blends of 70 up to 210, so the last blend can stop short of the background.
		int rStep = (r1 - r2) / step;
		int gStep = (g1 - g2) / step;
		int bStep = (b1 - b2) / step;
        
        
		gc.setColor(hiliteColor);
		gc.fillRect(0,
					0, 
					size.width,
					size.height);	
		repaint();
		try
		{
            Thread.sleep(transitionAnimRefresh);
        }
		catch (InterruptedException e) { }		
		
		// m runs from 1 to 8; the first and last frames are painted outside the loop.
		for (int m = 1; m < step-1; m++)
		{
			gc.setColor(new Color(r2 + m * rStep, g2 + m * gStep, b2 + m * bStep));
			gc.fillRect(0,
						0, 
						size.width,
						size.height);
			repaint();
			try
			{
				Thread.sleep(transitionAnimRefresh);
			}
			catch (InterruptedException e) { }		
		}

        gc.setColor(backColor);
        gc.fillRect(0,
                    0, 
                    size.width,
                    size.height);
        repaint();
		try
		{
            Thread.sleep(transitionAnimRefresh);
        }
		catch (InterruptedException e) { }		
        
    }
    
    
    /**
     * Moves curX and curY to where a word of the given width goes, scrolling text already drawn
     * when the new line would fall below the text area.
     */
    private void getNextPosition(int width, int height)
    {
        int i,j,k;
        // move to the next line?
        if (displayBounds.contains(curX+width, curY-scrollY) == false)
        {
            // A word wraps when its right edge at the current line is outside displayBounds.
            curX = displayBounds.x;
            curY += lineHeight;
            // need to scroll up?
            while (curY-scrollY > displayBounds.height - lineHeight)
            {				
				// Each pass of this loop scrolls twelve lines, leaving room at the bottom before
				// typing resumes.
				isScrolling = true;
				
				// The highlight is removed first, because the pixel copy would move it away from
				// the item's stored position.
				if (hilitedItem != -1)
				{
					paintItem(hilitedItem, backColor, textColor);
				}
				
				// copy the area with the existing text up to level of first char
				// to the same place one row above
                for (j = 0; j < 12; j++)
		        {
				    // Copies the whole text area up by one line, then blanks the next higher line
				    // at the bottom, so after pass j the bottom j+1 lines are empty.
				    gc.copyArea(displayBounds.x,
							    displayBounds.y,
							    displayBounds.width,
							    displayBounds.height, 
							    0, -lineHeight);
            	    gc.setColor(backColor);
            	    gc.fillRect(displayBounds.x,
                    	        displayBounds.y + displayBounds.height - lineHeight * (j+1),
                        	    displayBounds.width,
                            	lineHeight);
		            repaint();
		    	    // Keeps stored page coordinates valid, since screen y is page y minus scrollY.
		    	    scrollY += lineHeight;
                
                    // adjust the mouse sensor also
                    for (k = 0; k < mouseSensorH-1; k++)
                    {
                        // Shifts the grid up one row to match the pixel copy, so hit testing stays
                        // aligned with the text on screen.
                        for (i = 0; i < mouseSensorW; i++)
                        {
                            mouseSensor[i][k] = mouseSensor[i][k+1];
                        }
                    }
                    // erase the last row
                    for (k = 0; k < mouseSensorW; k++)
                    {
                        // The freed bottom row holds no item.
                        mouseSensor[k][mouseSensorH-1] = -1;
                    }
                    try
                    {
                    	Thread.sleep(sleepDelay);
                    }
                    catch (InterruptedException e) { }
        		}
				
				// Mouse handling resumes only after the whole scroll.
				isScrolling = false;
			}
			
        }		
    }


    
    /**
     * Scores up to maxLinks2Scan links of the current page by counting keyword occurrences in each
     * linked page, then loads the best scorer, or a fresh search result when every link scores
     * zero or is skipped.
     */
    private void scanLinks()
    {
	    int size = links.size();
	    int maxHits = 0;
        URL result = null;
        Vector linksList = new Vector(maxLinks2Scan); // links to consider
        
        // prepare a list of links to consider according to maxLinks2Scan var
        if (size > maxLinks2Scan)
        {
            // Picks distinct random links by redrawing any link already chosen; since links holds
            // no duplicates, this ends after maxLinks2Scan picks.
            int k;
            // only choose maxLinks2Scan number of links 
            for (int j = 0; j < maxLinks2Scan; j++)
            {
                // choose a random link
                do
                {
                    k = (int)(Math.random() * size);
                } while (linksList.contains(links.elementAt(k)));
                linksList.addElement(links.elementAt(k));
            }
            // now reset size to the maxLinks2Scan
            size = maxLinks2Scan;       
        }
        else
        {
            // consider all links
            linksList = (Vector)links.clone();
        }


        // now we have a links list with maximum of maxLinks2Scan elements
        // go through the links looking for keywords
        
		// get a fresh list of keywords to scan (changes all the time)        
        Vector keywords = parent.keywordsList.cloneList();
        // The keyword list is read again here because it changes while pages are shown.
        int numKeywords = keywords.size();
        
        for (int j = 0; j < size; j++)
		{
            // Each link is resolved against the current page's base before use.
            String tmp = (String)linksList.elementAt(j);
            // make a full URL out of this
            URL tmpURL = HtmlReader.makeFullURL(urlHost, urlPort, urlFile, tmp);
            // Pages already in history are skipped, so a visited page is not chosen again.
            if (parent.history.contains(String.valueOf(tmpURL)))            
            {
            	continue;                
            }
            

            // now get the file in question
            String page;
            try
	    	{
	    		// The 8192 limit is passed to the reader; unreadable links are skipped.
	    		page = htmlReader.read(tmpURL, 8192);			
            }
	    	catch (IOException e)
	    	{
                continue;
            }
            // trim leading or trailing whitespace
            page = page.trim();

            // A page that is empty after trimming is skipped like an unreadable one.
            if (page == "")
            {
                // skip it - probably a bad URL
                continue;
            }
            
            int hits = 0;
            String kw;			
            
            try
		    {
		    	// The pause before and after each fetch keeps this minimum-priority scan gentle;
		    	// an interrupt ends the scan without loading anything.
		    	Thread.sleep(sleepDelay);
		    }
			catch (InterruptedException e) { return; }

			// scan for each keyword
			for (int m = 0; m < numKeywords; m++)
            {
	            	// Each keyword adds its weight per occurrence in lower case, upper case and
	            	// capitalized form; "river" with weight 3 on a page containing "River river
	            	// RIVER" scores 9.
	            	SlowArrowKeyword k = (SlowArrowKeyword)keywords.elementAt(m);
                	kw = k.keyword;
                    int weight = k.weight;
	            	
					// scan for all occurences of the keyword 
	            	hits += tallyKeyword(kw.toLowerCase(), page, weight);
                    hits += tallyKeyword(kw.toUpperCase(), page, weight);
                    // A keyword with letter-free forms, such as "42", matches identically in all
                    // three forms and is counted three times per occurrence.
                    String tmpKeyword = mixedCase(kw);
                    if (tmpKeyword != null)
                    {
					    hits += tallyKeyword(tmpKeyword, page, weight);                        
                    }
				}
			
			// is this link one to consider?
            if (hits > maxHits)
            {
                // Only a strictly higher score replaces the leader, so ties keep the earlier link
                // and zero-score links are never chosen.
                maxHits = hits;
                result = tmpURL;
            }
            
            try
            {
            	Thread.sleep(sleepDelay);
			}
			catch (InterruptedException e) { return; }
			
            // A click or strike ends the scan; run() then handles that state instead.
            if (interruptFlag == true)
			{
				return;
			}
		}
        
        // Either branch goes through setURL, which sets HAVE_URL for the next pass.
        if (result != null)
        {
            setURL(result);
        }
        else
        {
            setURL(getNewURL());
        }
	}

	
	
    /**
     * Adds weight once per occurrence, from the text's first character on. After each match the
     * search resumes len characters past its start, so overlapping matches count once.
     */
    private int tallyKeyword(String keyword, String text, int weight)
    {
		int len = keyword.length();
		int total = 0;
        // Starting at -len makes the first search begin at index 0; for "aaaa" and "aa", matches
        // are found at 0 and 2, giving twice the weight.
        int pos = -len;
        
		while ((pos = text.indexOf(keyword, pos + len)) != -1)
		{
			total += weight;
		}
		
		return total;
	}


    
    /**
     * Resets everything tied to the shown page before a new one loads; the analyzer is killed
     * first so it stops reading text.
     */
    private void clear()
    {
        if (analyzer != null && analyzer.isAlive())
        {
            analyzer.kill();
        }
        linkIndex = -1;
        text.removeAllElements();
		links.removeAllElements();
        if (mouseSensor != null)
        {
            for (int k = 0; k < mouseSensorH; k++)
            {
               for (int l = 0; l < mouseSensorW; l++)
               {
                   mouseSensor[l][k] = -1;
               }
            }
        }
		isScrolling = false;
        hilitedItem = -1;
        clickedItem = -1;
        // -1 makes a new analyzer wait for the first word of the next page.
        textDisplayed = -1;
    }
    

    
    /**
     * Returns the index of str in links, adding it when new, or -1 for mail, ftp and telnet links
     * and blank strings.
     */
    private int addLink(String str)
    {
        // These checks look for the scheme anywhere in the string, not only at its start.
        if (str.indexOf("mailto:") != -1)
        {
            // someone's e-mail address
            return -1;
        }
        if (str.indexOf("ftp:") != -1)
        {
            // someone's ftp address
            return -1;
        }
        
        if (str.indexOf("telnet:") != -1)
        {
            // someone's telnet address
            return -1;
        }
        
		if (str.trim() == "")
		{
			// blank
			return -1;
		}

        // trim tokens ie. links with '#'
        int pos = str.indexOf('#');
        // Drops the fragment, so "page.html#top" and "page.html" share one link.
        if (pos != -1)
        {
            str = str.substring(0, pos);
        }

        // A repeated href returns the existing index, so words under both anchors lead to the same
        // link.
        if (links.contains(str))
        {
            return links.indexOf(str);
        }
        
        links.addElement(str);
        return links.size()-1;
    }
   


    /**
     * Splits the tag text on spaces and '=' and returns the token after the first name matching
     * attrib, ignoring case, with one leading and one trailing double quote removed. For 'a
     * href="x.html"' the result is x.html. Returns an empty string when the attribute is missing
     * or has no value, and a value containing spaces is cut at its first space.
     */
    private String getTagAttribute(String str, String attrib)
    {
		StringTokenizer tokens = new StringTokenizer(str, " =");
		String tmp, s = "";
		int numTokens = tokens.countTokens();
		for (int i = 0; i < numTokens; i++)
		{
			tmp = tokens.nextToken();
			if (attrib.equalsIgnoreCase(tmp))
		    {
                try
                {
                    s = tokens.nextToken();                    
                }
                catch (NoSuchElementException e)
                {
                    break;
                }
                
				if (s.startsWith("\""))
				{
					s = s.substring(1);
				}				
                if (s.endsWith("\""))
				{
					s = s.substring(0, s.length() - 1);
				}
				break;
			}
		}

		return s;
	}

	
	
	/**
	 * Called by start() and paint(), on different threads; the lock keeps img and gc on the same
	 * image.
	 */
	private synchronized void createOffscreenImage()
	{
		// Made once at the panel's size at that moment; a later resize keeps the old buffer.
		if (img == null)
		{ 
			Dimension size = getSize();
			img = createImage(size.width, size.height);
			gc = img.getGraphics();
			gc.setFont(font);
		}
	}

	
	
	/**
	 * Nothing is copied until display has set the bounds; the clip limits the copy to the text
	 * area, leaving the progress box area below it untouched.
	 */
	public void paint(Graphics g)
    {
		createOffscreenImage();
	    if (displayBounds != null)
        {
		    g.clipRect(displayBounds.x,
					   displayBounds.y, 
					   displayBounds.width,
					   displayBounds.height);
		    g.drawImage(img, 0, 0, this);
        }
	}

    
    
	/**
	 * Overridden so AWT does not clear the panel before painting; the offscreen image already
	 * covers the text area.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}

    
    
    /**
     * Repaints the screen region right away.
     */
    private void paintItem(int index, Color backColor, Color textColor)
    {
		paintItem(index, backColor, textColor, false);
    }
    
    
    
    /**
     * Repaints one word over its stored hit box with the given fill and text colours, converting
     * its page y to screen y with the current scroll. Highlight, click and restore all go through
     * here.
     */
    private void paintItem(int index, Color backColor, Color textColor, boolean deferredUpdate)
    {
        Object obj = text.elementAt(index);
		if (obj instanceof SlowArrowDisplayText)
		{
			SlowArrowDisplayText text = (SlowArrowDisplayText)obj;
			// So does this copy of gc: the event thread's colours don't reach the typing thread.
			Graphics gc = this.gc.create();
		    gc.setColor(backColor);
		    // The fill covers only the trimmed width recorded by display.
		    gc.fillRect(text.x,
					 	text.y - scrollY,
					 	text.w,
					 	text.h);
		    gc.setColor(textColor);
		    gc.drawString(text.text,
				  	      text.x, 
				  	      text.y - scrollY + lineHeight - 4);
	
		    if (text.linkIndex != -1)
		    {
		      	// Underline links
		      gc.drawLine(text.x,
					  	      text.y - scrollY + lineHeight - 2,
					  	      text.x + text.w,
					  	      text.y - scrollY + lineHeight - 2);		      
		    }
            
            if (deferredUpdate == false)
            {
				repaint(text.x, text.y - scrollY, text.w, text.h);            
            }
            gc.dispose();
		}
	}
    

    
    /**
     * Moves the highlight to the word under the pointer, if any. Ignored before the first display,
     * while scrolling and while a click or strike is being handled.
     */
    public void mouseMoved(MouseEvent event)
	{
		if (displayBounds == null)
        {
            return;
        }
		
		if (isScrolling)
		{
			return;
		}
        if (state == LINK_CLICKED || state == STRIKED)
        {
            return;
        }
		
        // where is the mouse?
		int mouseX = event.getX();
		int mouseY = event.getY();
		
		// Which item is it over?
		int col = (mouseX - displayBounds.x) / charWidth;
		// With charWidth 8 and lineHeight 16, a pointer at (42, 35) gives column (42-2)/8 = 5 and
		// row 35/16 = 2.
		int row = (mouseY - displayBounds.y) / lineHeight;
		if (col >= 0 && col < mouseSensorW && row >= 0 && row < mouseSensorH)
		{
			short item = mouseSensor[col][row];
			// The previously highlighted word is restored only when the pointer is over a
			// different cell item.
			if (hilitedItem != item && hilitedItem != -1)
			{
				// unhilite the previously selected item
				paintItem(hilitedItem, backColor, textColor);
			}
            hilitedItem = -1;
			// A clicked word keeps its click colour and is not highlighted.
			if (item != -1 && item != clickedItem)
			{
				// hilite it
				paintItem(item, hiliteColor, backColor);
				hilitedItem = item;
			}
		}
	}
	

    
	/**
	 * Grows a strike mark around the press point as the pointer moves away, and triggers a strike
	 * once the distance reaches mouseStrikeDistance.
	 */
	public synchronized void mouseDragged(MouseEvent event)
    {
		if (displayBounds == null)
        {
            return;
        }
        // After a strike, further dragging draws nothing more.
        if (state == STRIKED)
		{
			// already striked, so do nothing
			return;
        }
		// the user is making a strike
		event.consume();
		
		// let's display the effect on the screen
		int x = event.getX();
		int y = event.getY();
		
		// Pressing at (100, 100) and dragging to (130, 140) gives 50; with a strike distance of 40
		// it is capped at 40 and counts as a hit.
		double d = Math.sqrt(Math.pow(x - dragX0, 2) + Math.pow(y - dragY0, 2));
		
		if (d > mouseStrikeDistance)
		{
			// consolidate the effect at mouseStrikeDistance
			d = mouseStrikeDistance;
		}
		
		paintStrike(dragX0, dragY0, d);
		 
		// Only a capped distance reaches this test as equal, so the strike fires exactly when the
		// drag reaches the limit.
		if (d >= mouseStrikeDistance)
		{
			// hit!
			state = STRIKED;
			
			// interrupt the running display work
			interruptFlag = true;
		}
	}
	

	
	/**
	 * Draws a filled circle of radius r around (x0, y0) in strikeBackColor and a thick X inside it
	 * in strikeColor.
	 */
	private void paintStrike(int x0, int y0, double r)
    {
		int r2 = (int)r;
		// The diameter 2r-1 with the corner at x0-r+1 centres the circle on the press point.
		int strikeW = 2 * r2 - 1;
		int strikeX = x0 - r2 + 1;
		int strikeY = y0 - r2 + 1;
		
		// Blank out background
		gc.setColor(strikeBackColor);
		gc.fillOval(strikeX, strikeY, strikeW, strikeW);
		
		// draw the big strike
		gc.setColor(strikeColor);
		// r divided by the square root of two places the X's ends on the circle; for r = 40 each
		// arm reaches 28 pixels in x and y.
		int r3 = (int)(r / Math.sqrt(2));
		int x1 = x0 - r3;
		int x2 = x0 + r3;
		int y1 = y0 - r3;
		int y2 = y0 + r3;
		gc.drawLine(x1, y1, x2, y2);
		// Each diagonal is drawn three times, the extra two shifted one pixel, to thicken the
		// line.
		gc.drawLine(x1 + 1, y1, x2, y2 - 1);
		gc.drawLine(x1, y1 + 1, x2 - 1, y2);
		gc.drawLine(x1, y2, x2, y1);
		gc.drawLine(x1, y2 - 1, x2 - 1, y1);
		gc.drawLine(x1 + 1, y2, x2, y1 + 1);
		
		
		repaint(strikeX, strikeY, strikeW, strikeW);
	}
	

    
    public void mouseClicked(MouseEvent event) { }
    
    
    
    public void mouseEntered(MouseEvent event) { }



    /**
     * Restores the highlighted word when the pointer leaves the panel.
     */
    public void mouseExited(MouseEvent event)
    {
        // While a link is being followed the display has been cleared, so nothing is repainted.
        if (state == LINK_CLICKED)
        {
            // a link is being followed - leave the display alone
            return;
        }
        if (hilitedItem != -1)
        {
            paintItem(hilitedItem, backColor, textColor);
        }
   }

    
    
    /**
     * Colours the pressed word with clickColor for two seconds and always records the press point
     * as the centre of a possible strike.
     */
    public void mousePressed(MouseEvent event)
    {
		if (displayBounds == null)
        {
            return;
        }
        int mouseX, mouseY, col, row; 
		mouseX = event.getX();
		mouseY = event.getY();
		if (isScrolling == false)
		{
			// where is the mouse?
			col = (mouseX - displayBounds.x) / charWidth;
			row = (mouseY - displayBounds.y) / lineHeight;
			if (col >= 0 && col < mouseSensorW && row >= 0 && row < mouseSensorH)
			{
				short item = mouseSensor[col][row];
				if (item != -1)
				{
	            	if (text.elementAt(item) instanceof SlowArrowDisplayText)
		        	{
                    	// show that this item was clicked
                    	if (clickTimer != null)
                    	{
                        	// A previous click highlight still showing is cancelled and restored
                        	// first, so only one word is shown as clicked.
                        	clickTimer.stop();
                        	clickTimer = null;
                        	paintItem(clickedItem, backColor, textColor);
                    	}
                    	paintItem(item, clickColor, backColor);
                    	clickedItem = item;
                    	// timerTriggered restores the word when this timer fires.
                    	clickTimer = new Timer(this, 2000, 1);
                    	clickTimer.start();
                    }
				}
			}
		}
		dragX0 = mouseX;
		dragY0 = mouseY;    
    }
    
    
    
    /**
     * On release over a word, adds that word as a keyword and, when the word is a link, clears the
     * text area and switches the worker to following it.
     */
    public synchronized void mouseReleased(MouseEvent event)
    {
		if (displayBounds == null)
        {
            return;
        }
		
		// Consumed so no other listener acts on this release.
		event.consume();
		
        int mouseX, mouseY, col, row, item;
        mouseX = event.getX();
        mouseY = event.getY();
        
		// A release after a strike has already fired changes nothing.
		if (state == STRIKED)
        {
            // Another button click?
            return;
        }
		// where is the mouse?
		col = (mouseX - displayBounds.x) / charWidth;
		row = (mouseY - displayBounds.y) / lineHeight;
		if (col < 0 || col >= mouseSensorW || row < 0 || row >= mouseSensorH)
		{
			return;
		}
		item = mouseSensor[col][row];
		if (item == -1)
		{
			return;
		}
	    Object obj = text.elementAt(item);
	    if (obj instanceof SlowArrowDisplayText)
		{
			SlowArrowDisplayText t = (SlowArrowDisplayText)obj;
			if (t.linkIndex != -1)
			{
				// Blanking the whole text area at once signals the jump before the link page
				// loads.
				gc.setColor(backColor);
				gc.fillRect(displayBounds.x,
							displayBounds.y,
							displayBounds.width,
							displayBounds.height);

				paintItem(item, backColor, textColor);
				
				repaint();

				// follow this link
		    	state = LINK_CLICKED;
				// followLink reads this index; the worker's current phase returns early because
				// interruptFlag is set.
				linkIndex2Follow = t.linkIndex;
				interruptFlag = true;
			}
			// Adds the trimmed text of any released-on word as a keyword, link or not.
			parent.keywordsList.addKeyword(t.text);
		}
    }

    
    
	/**
	 * The link is looked up before setURL runs, because setURL's clear empties links.
	 */
	private void followLink()
	{
	    URL url;
		String tmp = (String)links.elementAt(linkIndex2Follow);
		url = HtmlReader.makeFullURL(urlHost, urlPort, urlFile, tmp);
		setURL(url);		
	}
	

    
    /**
     * Called when the click timer fires: restores the clicked word's normal colours and forgets
     * it.
     */
    public void timerTriggered()
    {
        if (clickedItem > -1)
        {
            paintItem(clickedItem, backColor, textColor);
        }
        clickedItem = -1;
        clickTimer = null;
    }

	
	
    /**
     * Returns the capitalized form, "rIVER" becoming "River", or null for words shorter than two
     * characters.
     */
    private String mixedCase(String s)
	{
		if (s.length() < 2)
		{
			// cant make mixed case from this
			return null;
		}

		return s.substring(0,1).toUpperCase() + s.substring(1).toLowerCase();
	}
     
    
    
	/**
	 * Reads five colours whose configuration names end in the scheme number, so scheme 2 reads
	 * "displayBackColor2" and so on.
	 */
	void setColorScheme(int colorScheme)
	{
		backColor = parent.conf.getColorProperty("displayBackColor"+colorScheme);
		textColor = parent.conf.getColorProperty("displayTextColor"+colorScheme);
        hiliteColor = parent.conf.getColorProperty("displayHiliteColor"+colorScheme);
        typeOnColor = parent.conf.getColorProperty("displayTypeOnColor"+colorScheme);
        clickColor = parent.conf.getColorProperty("displayClickColor"+colorScheme);
	    setBackground(backColor);
		// The strike X is drawn in the background colour over the strikeBackColor circle.
		strikeColor = backColor;
	}
     
    
    
	private void openLog(String logFileName)
	{
		log = new Log(logFileName);		
	}
	
	
	
	/**
	 * Always prints to standard output, and to the log as well when one has been opened.
	 */
	private void spill(String s)
	{
		if (log != null)
		{
			log.print(s);
		}
		System.out.println(s);
	}
     

    
	/**
	 * One displayed word: its text, the link it belongs to (or -1), and its hit box, stored by
	 * display in page coordinates with the trimmed width.
	 */
	private class SlowArrowDisplayText
    {
		public String text;
		public int linkIndex = -1;
		public int x;
		public int y;
		public int w;
		public int h;
		
		SlowArrowDisplayText(String s)
		{
		    text = s;
		}
  		
  		SlowArrowDisplayText(String s, int lIndex)
		{
  			this(s);
		    linkIndex = lIndex;
		}
	}

    
    
    /**
     * Runs alongside the typing of one page. It follows display word by word and tallies
     * non-keyword words of three or more letters or digits that are not stop words. At the end, if
     * enough distinct keywords appeared on the page, the most repeated word is added as a keyword.
     */
    private static class SlowArrowDisplayAnalyzer extends Thread
    {
        /**
         * Word counts for the page; highScore and leader track the first word to reach the highest
         * count.
         */
        private Hashtable table;
        private int n;
        private int highScore;
        private String leader;
        private Vector keywordMatches;
        /**
         * Set by kill(); every exit path checks it so a killed analyzer never adds a keyword.
         */
        private boolean mustDie;
        private final SlowArrowDisplay display;
        


        SlowArrowDisplayAnalyzer(SlowArrowDisplay display)
        {
            this.display = display;
            mustDie = false;
            // The word count is fixed here, so words parsed later would not be analyzed.
            n = display.text.size();
            table = new Hashtable(1777);
            setPriority(MIN_PRIORITY);
            highScore = 0;
            keywordMatches = new Vector(display.parent.maxKeywords);
        }
        
        
        
        /**
         * Each word is handled only after display has finished placing it, so its text is already
         * trimmed of punctuation.
         */
        public void run()
        {
            Vector keywords = display.parent.keywordsList.cloneList();
            int numKeywords = keywords.size();
            int half = numKeywords / 2;
            try
            {
                for (int i = 0; i < n; i++)
                {
                    // wait until this item has been drawn
                    while (i > display.textDisplayed)
                    {    
                        // If display stops early, this wait lasts until kill() from clear or
                        // display ends the thread.
                        Thread.sleep(2 * display.sleepDelay);                    
                    }
                    
                    if (mustDie == true)
                    {
                        throw new InterruptedException("Must die now");
                    }
                    if (display.text == null)
                    {
                        throw new InterruptedException("Must die now");                        
                    }

                    Object obj = display.text.elementAt(i);
                    if (obj instanceof SlowArrowDisplayText)
                    {
                        String s = ((SlowArrowDisplayText) obj).text;
                        
                        // no short words or punctuation
                        s = s.trim();
                        int len = s.length();
                        // Words under three characters, or containing any character that is not a
                        // letter or digit, are skipped.
                        if (len >= 3)
                        {
                            int k = 0;
                            while (k < len)
                            {
                                char ch = s.charAt(k);
                                if (Character.isLetterOrDigit(ch) == false)
                                {
                                    // no punctuation
                                    break;
                                }
                                k++;
                            }
                            if (k < len)
                            {
                                // Characters that were not letters or digits
                                // Not interested in them - next...
                                continue;
                            }
                            
                            // Candidate word - check if a stop word
                            if (display.parent.stopwords != null)
                            {
                                // Stop words are compared in lower case.
                                if (display.parent.stopwords.contains(s.toLowerCase()))
                                {
                                    // it is a stop word - next...
                                    continue;
                                }
                            }
                            
                            // Match keywords
                            for (k = 0; k < numKeywords; k++)
                            {
                                // Pauses at the first keyword and again halfway through the list,
                                // twice per candidate word when the list has two or more keywords.
                                if (k == 0 || k == half)
                                {
                                    Thread.sleep(display.sleepDelay);                    
                                }
                            
                                if (mustDie == true)
                                {
                                    throw new InterruptedException("Must die now");
                                }
                                String keyword = ((SlowArrowKeyword)keywords.elementAt(k)).keyword;
                                // A word equal to a keyword, ignoring case, counts as a keyword
                                // match and is not tallied.
                                if (s.equalsIgnoreCase(keyword))
                                {
                                    // matched
                                    keywordMatched(keyword);
                                    break;
                                }
                            }
                            if (k < numKeywords)
                            {
                                // matched above - next word
                                continue;
                            }
                            
                            // keep tally of this word
                            Object o = table.get(s);
                            // A first occurrence is stored with count 1 and cannot lead, so a
                            // leader always appears at least twice.
                            if (o == null)
                            {
                                table.put(s, new Integer(1));
                            }
                            else
                            {
                                int score = ((Integer)o).intValue() + 1;
                                table.put(s, new Integer(score));
                                // Only a strictly higher count changes the leader, so among words
                                // with equal counts the first to reach that count is kept.
                                if (score > highScore)
                                {
                                    highScore = score;
                                    leader = s;
                                }
                            }
                        }
                    }
                }
            }
            catch (InterruptedException e)
            {
                // An interrupt that did not come from kill() falls through to the finally block,
                // which can still add the leader.
                if (mustDie == true)
                {
                    // killed - ignore it
                    return;
                }
            }
            finally
            {
                // Runs after normal completion and after a non-kill interrupt; a killed analyzer
                // returns without touching the keyword list.
                if (mustDie == true)
                {
                    // killed - ignore it
                    return;
                }
                
                // With numKeywords2Match at 2, a page that mentions the keywords "river" and
                // "fish" and has "salmon" three times adds "salmon".
                if (display.parent != null)
                {
                	if (display.parent.keywordsList != null)
                	{
                		// leader is null when no other word came twice.
                		if (keywordMatches.size() >= display.parent.numKeywords2Match && leader != null)
                		{
                			display.parent.keywordsList.addKeyword(leader);
                		}
                	}
                }
            }
        }
        
        
        
        /**
         * Records each distinct matched keyword once, so repeats of the same keyword do not count
         * toward numKeywords2Match.
         */
        private void keywordMatched(String s)
        {
            if (keywordMatches.contains(s) == false)
            {
                keywordMatches.addElement(s);                
            }
        }
        
        
        
        /**
         * Sets mustDie before Thread.stop so that the ThreadDeath unwinding through finally sees
         * the flag and returns.
         */
        void kill()
        {
            mustDie = true;
            stop();
        }
    }
    
}
