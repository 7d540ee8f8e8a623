package DraleRel;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Root component that runs either as a browser applet or, through main, full screen inside an
 * undecorated Window. isRunningAsApplet decides how errors are reported and how kill ends the
 * program.
 */
public class SlowArrow extends Applet 
    implements java.awt.event.KeyListener
{
    /**
     * Arguments are name=value pairs. An argument starting with configFile names a file whose
     * lines are applied first.
     */
    public static void main(String[] argv){
        Frame f = new Frame("The Slow Arrow of Beauty");
        Window w = new Window(f);

        w.setLayout(null);
        SlowArrow applet = new SlowArrow();
        applet.isRunningAsApplet = false;
	// Must run before the config handling, because it creates conf and rcm.
	applet.initSlowArrow();
	int numargs = argv.length;
	if (numargs > 0) {
            int j, k;
	    for (j = 0; j < numargs; j++) {
		if (argv[j].startsWith("configFile")) {
		    k = argv[j].indexOf('=');
		    if (k > -1) {
			String filename = argv[j].substring(k + 1);
			Vector configLines;
			try {
			    // An unreadable config file is ignored silently, and the remaining arguments still
			    // apply.
			    configLines = applet.rcm.readLinesFromFile(filename, 20);
			    int numargsFromFile = configLines.size();
			    for (int l = 0; l < numargsFromFile; l++) {
				applet.conf.applyConfig((String) configLines.elementAt(l));
			    }
			} catch (IOException ioe) {
			}
		    }
		}
	    }
	    // specified configuration parameters take precedence over
	    // ones specified in a config file
	    for (j = 0; j < numargs; j++) {
		// Every argument is applied here, so the configFile entry itself is also stored as a
		// property.
		applet.conf.applyConfig(argv[j]);
	    }
	}
	
        // Runs after all config is applied, so an appletSecurityEvader given on the command line
        // or in the file takes effect.
        applet.initSearchEngines();
	w.add(applet);
	// Set before initComponents, because a non-null screenDim is what makes the panel center
	// itself on the screen.
	applet.screenDim =  f.getToolkit().getScreenSize();
	applet.initComponents();
	w.setBounds(0, 0, applet.screenDim.width, applet.screenDim.height);
        w.setVisible(true);
        w.show();
	f.addKeyListener(applet);
	f.show();
	// Without a browser nothing calls start, so it is called here. It blocks until the intro has
	// finished.
	applet.start();
    }
    
    public void init() {
	isRunningAsApplet = true;
	initSlowArrow();

	// any configuration parameters passed as applet parameters
	// take precedence over the default values
	Enumeration pros = defaults.propertyNames();
	// Only keys that have a default are looked up, so an applet parameter with any other name is
	// ignored.
	while (pros.hasMoreElements()) {
	    String next = (String) pros.nextElement();
	    String proValue = getParameter(next);
	    if (proValue != null) {
		// Stored in conf itself, shadowing the value in defaults without changing it.
		conf.put(next, proValue);
	    }
	}
        initSearchEngines();
	initComponents();
	addKeyListener(this);
    }
    
    private void initSlowArrow() {

	// find out what Java version we're running
        String jver = System.getProperty("java.version");
        // split the version string using "." as the delimiter
        StringTokenizer st = new StringTokenizer(jver, ".");

	// only the leading major and minor version numbers are checked
	int majorVersion = (Integer.parseInt(st.nextToken()));
	// Only the first two dot-separated parts are read, e.g. "1.1.8" gives major 1 and minor 1. A
	// version of one part, such as "17", has minor 0.
	int minorVersion = st.hasMoreTokens() ? (Integer.parseInt(st.nextToken())) : 0;
        if (majorVersion < 1 || (majorVersion == 1 && minorVersion < 1)) {
            String nojvm = "The version of Java you are running is " +
                                      jver + ": Version 1.1 is required.";
	    // showStatus needs a browser context, so it is used only when running as an applet.
	    if (isRunningAsApplet) {
		showStatus(nojvm);
	    }
            System.err.println(nojvm);
            destroy();
	}
        setLayout(null);
        setBackground(Color.black);
	setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	defaults = new SlowArrowConfig(SlowArrowConfig.DEFAULT);
	// conf starts empty and falls back to defaults for any key it lacks, so later puts override a
	// value without losing the default.
	conf = new SlowArrowConfig(defaults);
	rcm = new ResourceManager();
    }

    private void initSearchEngines() {
	searchEngines = new SearchEngineInterface();
	// an optional class name that the search engine interface
	// loads to get around applet security restrictions
	String evaderClassName = conf.getStringProperty("appletSecurityEvader");
	if (evaderClassName.length() > 0) {
	    searchEngines.setAppletSecurityEvader(evaderClassName);
	}
	try {
	    searchEngines.init();
	}
	catch (IOException ioe) {
	    System.err.print("IOException while initializing ");
	    System.err.println("SearchEngineInterface");
	    ioe.printStackTrace();
	    // A failure to initialize the search engines ends the program.
	    kill();
	}
    }

    private void initComponents() {

	// initialize the killer tab
	int tx = conf.getIntegerProperty("killerX");
	int ty = conf.getIntegerProperty("killerY");
	int twidth = conf.getIntegerProperty("killerWidth");
	int theight = conf.getIntegerProperty("killerHeight");
	int xSlideExtent = conf.getIntegerProperty("killerSlideExtentX");
	int ySlideExtent = conf.getIntegerProperty("killerSlideExtentY");
	int slideSteps = conf.getIntegerProperty("killerSlideSteps");
	int slideDelay = conf.getIntegerProperty("killerSlideDelay");
	Point retractPoint = new Point(tx, ty);
	Point slideExtent = new Point(xSlideExtent, ySlideExtent);
	// With the defaults the tab is placed at x = -66 with width 87, so only its rightmost 21
	// pixels are on screen. The slide extent of 66 equals the hidden part.
	killer = new SlowArrowKiller(retractPoint, slideExtent,
	    slideSteps, slideDelay, this);
	killer.setBounds(tx, ty, twidth, theight);
	add(killer);
	
	// initialize the helper tab
	tx = conf.getIntegerProperty("helperX");
	ty = conf.getIntegerProperty("helperY");
	twidth = conf.getIntegerProperty("helperWidth");
	theight = conf.getIntegerProperty("helperHeight");
	xSlideExtent = conf.getIntegerProperty("helperSlideExtentX");
	ySlideExtent = conf.getIntegerProperty("helperSlideExtentY");
	slideSteps = conf.getIntegerProperty("helperSlideSteps");
	slideDelay = conf.getIntegerProperty("helperSlideDelay");
	retractPoint = new Point(tx, ty);
	slideExtent = new Point(xSlideExtent, ySlideExtent);
	helper = new SlowArrowHelper(retractPoint, slideExtent,
	    slideSteps, slideDelay, this);
	helper.setBounds(tx, ty, twidth, theight);
	add(helper);
	
	int ltx = conf.getIntegerProperty("left");
	int lty = conf.getIntegerProperty("top");
	int width = conf.getIntegerProperty("width");
	int height = conf.getIntegerProperty("height");
	int numColorSchemes = conf.getIntegerProperty("numDisplayColorSchemes");
	int numDisplays = conf.getIntegerProperty("numDisplays");
	// when running as an application, center on the screen
	if (screenDim != null) {
		ltx = (screenDim.width - width) / 2;
		lty = (screenDim.height - height) / 2;
	}
        	setBounds(ltx, lty, width, height);
	int maxHistory = conf.getIntegerProperty("maxHistory");
	history = new SlowArrowHistory(maxHistory);

	// determine the color scheme for each display, making sure
	// that each is different if the number of displays is less
	// than or equal to the number of color schemes
	int colorSchemes[] = new int[numDisplays];
	int i, j;
	boolean unique;
	for (i = 0; i < numDisplays; i++) {
	    do {
		unique = true;
		colorSchemes[i] = (int) (Math.random() * numColorSchemes);
		// Uniqueness is checked only while i is below numColorSchemes. Once there are more
		// displays than schemes, repeats are allowed, so the loop cannot spin forever. With the
		// defaults of 4 and 4, the schemes form a permutation of 0..3.
		for (j = 0; j < i && i < numColorSchemes; j++) {
		    if (colorSchemes[i] == colorSchemes[j]) {
			unique = false;
			break;
		    }
		}
	    } while(unique == false);
	}
	
	d = new SlowArrowDisplay[numDisplays];
	p = new SlowArrowProgressIndicator[numDisplays];
	int displayTop = conf.getIntegerProperty("displayTop");
	int displayWidth = conf.getIntegerProperty("displayWidth");
	int displayHeight = conf.getIntegerProperty("displayHeight");
	int displaySpacing = conf.getIntegerProperty("displaySpacing");
	int progressIndicatorBoxWidth = conf.getIntegerProperty("progressIndicatorBoxWidth");
	int progressIndicatorBoxHeight = conf.getIntegerProperty("progressIndicatorBoxHeight");
	int progressIndicatorBottomMargin = conf.getIntegerProperty("progressIndicatorBottomMargin");
	Dimension size = getSize();
	// Centers the row of displays in the panel width. With the defaults, (1024 - (4 * 224 + 3 *
	// 8)) / 2 = 52, and display i starts at 52 + i * 232.
	int displayLeft = (size.width - ((numDisplays * displayWidth) +
			  ((numDisplays - 1) * displaySpacing))) / 2;
	    
	for (i = 0; i < numDisplays; i++) {
	    int nextPixelX = displayLeft + (i * (displayWidth + displaySpacing));
	    p[i] = new SlowArrowProgressIndicator(this);
	    p[i].setColorScheme(colorSchemes[i]);
	    // The indicator sits inside the bottom of its display. With the defaults, y = 700 - 4 - 3
	    // = 693.
	    p[i].setBounds(nextPixelX, displayHeight -
		progressIndicatorBoxHeight - progressIndicatorBottomMargin,
		displayWidth, progressIndicatorBoxHeight);
	    p[i].setVisible(false);
	    d[i] = new SlowArrowDisplay(this, p[i]);
	    d[i].setBounds(nextPixelX, displayTop, displayWidth, displayHeight);
	    d[i].setColorScheme(colorSchemes[i]);
	    d[i].setVisible(false);
	    // The indicator is added before its display so that AWT paints it above the display it
	    // overlaps. Both stay hidden until the intro ends.
	    add(p[i]);
	    add(d[i]);
	}
	setVisible(true);
	piTimer = new SlowArrowProgressIndicatorTimer(this);

	// read in the list of stopwords and create the local
	// set of keywords, which is read in from a file.
	String stopwordsFile = conf.getProperty("stopwordsFile");
	int maxStopwords = 200;
	try {
	    stopwords = rcm.readLinesFromFile(stopwordsFile, maxStopwords);
	}
	catch (IOException ioe) {
	    // If the file can't be read, stopwords stays null.
	    System.err.println("Error reading stopwords from file " + stopwordsFile);
	    ioe.printStackTrace();
	}
	maxKeywords = conf.getIntegerProperty("maxKeywords");
	keywordsFile = conf.getProperty("keywordsFile");
	keywordsList = new SlowArrowKeywordsList(this);
	try {
	    Vector keywordLines;
	    keywordLines = rcm.readLinesFromFile(keywordsFile, maxKeywords);
	    // the lines must be added in reverse order
	    String nextString;
	    StringTokenizer toks;
	    int weight;
	    for (i = keywordLines.size() - 1; i >= 0; i--) {
		nextString = (String) keywordLines.elementAt(i);
		// Each line must be a keyword, a tab and an integer weight, the same format kill writes
		// back. Any other line is skipped.
		toks = new StringTokenizer(nextString, "\t");
		try {
		    nextString = toks.nextToken();
		    weight = Integer.parseInt(toks.nextToken());
		}
		catch (RuntimeException re) {
		    continue;
		}
		keywordsList.addKeyword(nextString, weight);
	    }
	}
	catch (IOException ioe) {
	    System.err.println("Error reading keywords from file " + keywordsFile);
	    ioe.printStackTrace();
	}

	int keywordsHeight = conf.getIntegerProperty("keywordsHeight");
	// With the defaults the list starts at y = 0 + 700 + 10 = 710 and is 15 pixels high.
	int keywordsTop = displayTop + displayHeight + conf.getIntegerProperty("keywordsTopMargin");
	keywordsList.setBounds(ltx, keywordsTop, width, keywordsHeight);
	add(keywordsList);
	numKeywords2Match = conf.getIntegerProperty("numKeywords2Match");
    }

    // Shows the helper and the keywords list, plays the intro and
    // then starts the displays.
    public void start() {
	helper.setVisible(true);
	helper.repaint();
	keywordsList.setVisible(true);
	keywordsList.repaint();
	// The intro is aligned with the left edge of the first display, which is x = 52 with the
	// defaults.
	playIntro(d[0].getBounds().x, 0);
	startDisplays();
    }

    /**
     * Waits 3 s, then runs the intro and polls once a second until it reports done. Only after
     * that are the displays and indicators shown. Interrupts are ignored, so this always blocks
     * the calling thread for the full intro.
     */
    private void playIntro(int leftPos, int topPos) {
	SlowArrowScrollIntro intro = new SlowArrowScrollIntro(this);
	intro.move(leftPos, topPos);
	add(intro);
	try {
	    Thread.sleep(3000);
	}
	catch (InterruptedException ie) { }
	intro.setVisible(true);
	intro.start();
	while (!intro.isDone()) {
	    try {
		Thread.sleep(1000);
	    }
	    catch (InterruptedException ie) { }
	}
	int numDisplays = d.length;
	for (int i = 0; i < numDisplays; i++) {
	    d[i].setVisible(true);
	    p[i].setVisible(true);
	    d[i].repaint();
	    p[i].repaint();
	}
	intro.setVisible(false);
	remove(intro);
	intro = null;
    }

    private void startDisplays() {
	// starts the progress indicator timer and every display
	piTimer.start();
	int numDisplays = d.length;
	for (int i = 0; i < numDisplays; i++) {
	    d[i].start();
	}
    }
    
    void showHelpPanel() {
	// The help panel is created on first use; afterwards the
	// existing one is shown again.
	if (helpPanel == null) {
	    helpPanel = new SlowArrowHelpPanel(this);
	    // Index 1 places the panel directly under the first-added component, the killer tab, and
	    // above everything else, so the killer tab stays visible over it.
	    add(helpPanel, 1);
	}
	else {
	    helpPanel.setVisible(true);
	}
    }

    void hideHelpPanel() {
	if (helpPanel == null) {
	    return;
	}
	else {
	    helpPanel.setVisible(false);
	}
    }

    void center(Component component) {
	// Centers "component" within "this"
	Dimension appletDim = getSize();
	Dimension compDim = component.getSize();
	Point centeredPoint = new Point((appletDim.width - compDim.width) / 2,
	    (appletDim.height - compDim.height) / 2);
	component.setLocation(centeredPoint);
    }

    // Key events are forwarded to the current key listener, if one is set.
    public void keyTyped(KeyEvent ke) {
	if (currentKeyListener != null) {
	    currentKeyListener.keyTyped(ke);
	}
    }

    public void keyPressed(KeyEvent ke) {
	if (currentKeyListener != null) {
	    currentKeyListener.keyPressed(ke);
	}
    }

    public void keyReleased(KeyEvent ke) {
	if (currentKeyListener != null) {
	    currentKeyListener.keyReleased(ke);
	}
    }
    
    /**
     * The null checks let stop run even if initComponents never completed.
     */
    public void stop() {
	super.stop();
	if (piTimer != null) {
	    piTimer.stop();
	}
	if (d != null) {
	    int numDisplays = d.length;
	    for (int i = 0; i < numDisplays; i++) {
		d[i].stop();
	    }
	}
    }
    
    /**
     * As an applet, this closes the browser's top window through JavaScript and saves nothing. As
     * an application, it writes the keywords back in the tab-separated format read at startup and
     * then always exits, even if writing fails.
     */
    public void kill() {
	if (isRunningAsApplet) {
	    // close the browser window holding the applet
	    JSObject window = JSObject.getWindow(this);
	    window.eval("top.close()");
	}
	else {
	    // save the keywords and their weights before exiting
	    try {
		// Overwrites keywordsFile from the start.
		OutputStreamWriter osw = new FileWriter(keywordsFile);
		BufferedWriter out = new BufferedWriter(osw);
		int numKeywords = keywordsList.listSize();
		String nextKeyword;
		int nextWeight;
		for (int i = 0; i < numKeywords; i++) {
		    nextKeyword = keywordsList.getKeyword(i);
		    out.write(nextKeyword);
		    out.write("\t");
		    nextWeight = keywordsList.getWeight(i);
		    out.write(String.valueOf(nextWeight));
		    out.write("\n");
		}
		out.close(); out = null;
		osw.close(); osw = null;
	    } catch (IOException ioe) {
	    }
	    System.exit(0);
	}
    }

    private int[] whichScheme;
    private Dimension screenDim = null;
    private String keywordsFile;
    SlowArrowConfig defaults;
    SlowArrowConfig conf;
    SlowArrowDisplay[] d;
    SlowArrowProgressIndicator[] p;
    SlowArrowHistory history;
    SlowArrowKeywordsList keywordsList;
    SlowArrowProgressIndicatorTimer piTimer;
    SlowArrowKiller killer;
    SlowArrowHelper helper;
    SlowArrowHelpPanel helpPanel = null;
    SearchEngineInterface searchEngines;
    ResourceManager rcm;
    int maxKeywords;
    int numKeywords2Match;
    Vector stopwords;
    boolean isRunningAsApplet = false;
    KeyListener currentKeyListener = null;    
}
