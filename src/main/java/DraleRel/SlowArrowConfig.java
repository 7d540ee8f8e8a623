/*
 * Holds the program's settings as string key/value pairs and turns them into typed values on
 * request. The DEFAULT constructor fills a table with built-in values. The constructor that takes
 * a Properties object chains to that table, so a key missing here falls back to it. SlowArrow uses
 * this to keep its defaults in one object and its overrides in another. applyConfig, merge and
 * load add or replace entries. The typed getters parse the stored strings and return a fallback or
 * null when a key is missing or unparsable.
 */
package DraleRel;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

class SlowArrowConfig extends Properties {
    static final int DEFAULT = 0;

    SlowArrowConfig() {
	super();
    }

    /**
     * Only DEFAULT is recognised; any other value leaves the table empty, so every lookup on it
     * returns null or the getters' fallbacks.
     */
    SlowArrowConfig(int defaultsType) {
        super();
	switch (defaultsType) {
	case DEFAULT:
	    loadDefaults();
	    break;
	}
    }
    /**
     * Entries in defaults are read through getProperty but are not copied here. Putting a key here
     * hides the default without changing it.
     */
    SlowArrowConfig(Properties defaults) {
	super(defaults);
    }
    
    /**
     * Colors are stored as the hex form of getRGB, which includes the alpha byte. For example,
     * white becomes "ffffffff", eight digits, and getColorProperty later keeps only the last six.
     */
    void loadDefaults() {
	// The general settings are for a screen of 1024 x 768
	put("left", "0");
	put("top", "0");
	put("width", "1024");
	put("height", "768");
	put("numDisplays", "4");
	put("numDisplayColorSchemes", "4");
	put("displayWidth", "224");
	put("displayHeight", "700");
	put("displayTop", "0");
	put("displaySpacing", "8");
	put("maxHistory", "100");
	put("introScrollInc", "10");
	put("introScrollAnimRefresh", "20");
	put("maxHistory", "100");

	put("numKeywords2Match", "3");
	put("maxKeywords", "20");
	put("keywordsFile", "keywords.txt");
	put("stopwordsFile", "stopwords.txt");
	put("sleepDelay", "75");
	put("maxLinks2Scan", "12");
	put("mouseStrikeDistance", "10");
	put("magicNumber", "3");

	put("fontSize", "11");
	put("progressIndicatorBoxWidth", "8");
	put("progressIndicatorBoxHeight", "4");
	put("progressIndicatorBottomMargin", "3");

	put ("progressIndicatorTimerRefresh", "1000");
	put("progressIndicatorFadePercent", "50");
	put("keywordsBaseWeight", "10");
	put("keywordsNumColorSchemes", "2");
	put("keywordsHeight", "15");
	put("keywordsTopMargin", "10");
	put("keywordsLogFile", "keywords.log");
	put("displayTransitionAnimRefresh", "20");
	put("displayTransitionSteps", "10");
	put("keywordsTextboxWidth", "180");
	put("keywordsTextboxScrollInc", "10");
	put("keywordsTextboxScrollDelay", "20");
	put("keywordsTextboxBlinkDelay", "100");
	put("keywordsTextboxNumBlinks", "4");
	put("keywordsTextboxWeightHeight", "2");
	put("keywordsTextboxPixelsPerWeight", "6");
	put("keywordsTextboxWeightBottomMargin", "1");
	put("keywordsEditboxBlinkDelay", "500");
	put("keywordsEditboxIdleTime", "7000");
	put("killerX", "-66");
	put("killerY", "12");
	put("killerWidth", "87");
	put("killerHeight", "15");
	put("killerSlideExtentX", "66");
	put("killerSlideExtentY", "0");
	put("killerSlideSteps", "2");
	put("killerSlideDelay", "25");
	put("killerTabWidth", "19");
	put("killerBackColor", Integer.toHexString(Color.white.getRGB()));
	put("killerTextColor", Integer.toHexString(Color.black.getRGB()));
	put("killerXColor", Integer.toHexString(Color.red.getRGB()));
	put("killerTabColor", Integer.toHexString(Color.black.getRGB()));
	put("killerTabOutlineColor", Integer.toHexString(Color.lightGray.getRGB()));
	put("helperX", "-66");
	put("helperY", "34");
	put("helperWidth", "87");
	put("helperHeight", "15");
	put("helperSlideExtentX", "66");
	put("helperSlideExtentY", "0");
	put("helperSlideSteps", "2");
	put("helperSlideDelay", "25");
	put("helperTabWidth", "19");
	put("helperBackColor", Integer.toHexString(Color.white.getRGB()));
	put("helperTextColor", Integer.toHexString(Color.black.getRGB()));
	put("helperQMarkColor", Integer.toHexString(Color.cyan.getRGB()));
	put("helperTabColor", Integer.toHexString(Color.black.getRGB()));
	put("helperTabOutlineColor", Integer.toHexString(Color.lightGray.getRGB()));
	put("helpPanelImageFile", "helpPanel.gif");
	put("helpPanelWidth", "605");
	put("helpPanelHeight", "405");
	put("helpPanelImageX", "0");
	put("helpPanelImageY", "0");
	put("helpPanelBackColor", Integer.toHexString(Color.lightGray.getRGB()));
	put("helpPanelKillerX", "-66");
	put("helpPanelKillerY", "12");
	put("helpPanelKillerWidth", "87");
	put("helpPanelKillerHeight", "15");
	put("helpPanelKillerSlideExtentX", "66");
	put("helpPanelKillerSlideExtentY", "0");
	put("helpPanelKillerSlideSteps", "2");
	put("helpPanelKillerSlideDelay", "25");
	
	put("displayBackColor0", Integer.toHexString(Color.blue.getRGB()));
	put("displayTextColor0", Integer.toHexString(Color.pink.getRGB()));
	put("displayHiliteColor0", Integer.toHexString(Color.cyan.getRGB()));
	put("displayTypeOnColor0", Integer.toHexString(Color.gray.getRGB()));
	put("displayClickColor0", Integer.toHexString(Color.orange.getRGB()));

	put("displayBackColor1", Integer.toHexString(Color.orange.getRGB()));
	put("displayTextColor1", Integer.toHexString(Color.blue.getRGB()));
	put("displayHiliteColor1", Integer.toHexString(Color.green.getRGB()));
	put("displayTypeOnColor1", Integer.toHexString(Color.lightGray.getRGB()));
	put("displayClickColor1", Integer.toHexString(Color.darkGray.getRGB()));
	
	put("displayBackColor2", Integer.toHexString(Color.cyan.getRGB()));
	put("displayTextColor2", Integer.toHexString(Color.red.getRGB()));
	put("displayHiliteColor2", Integer.toHexString(Color.red.getRGB()));
	put("displayTypeOnColor2", Integer.toHexString(Color.lightGray.getRGB()));
	put("displayClickColor2", Integer.toHexString(Color.blue.getRGB()));

	put("displayBackColor3", Integer.toHexString(Color.darkGray.getRGB()));
	put("displayTextColor3", Integer.toHexString(Color.green.getRGB()));
	put("displayHiliteColor3", Integer.toHexString(Color.yellow.getRGB()));
	put("displayTypeOnColor3", Integer.toHexString(Color.gray.getRGB()));
	put("displayClickColor3", Integer.toHexString(Color.cyan.getRGB()));

	put("keywordsListBackColor0", Integer.toHexString(Color.darkGray.getRGB()));
	put("keywordsListTextColor0", Integer.toHexString(Color.lightGray.getRGB()));
	put("keywordsListHiliteColor0", Integer.toHexString(Color.white.getRGB()));
	put("keywordsListWeightColor0", Integer.toHexString(Color.green.getRGB()));
	put("keywordsListBackColor1", Integer.toHexString(Color.lightGray.getRGB()));
	put("keywordsListTextColor1", Integer.toHexString(Color.darkGray.getRGB()));
	put("keywordsListHiliteColor1", Integer.toHexString(Color.green.getRGB()));
	put("keywordsListWeightColor1", Integer.toHexString(Color.blue.getRGB()));

	put("strikeBackColor", Integer.toHexString(Color.red.getRGB()));
	put("appletSecurityEvader", "");
    }
    
    void merge(SlowArrowConfig otherConf) {
	// Values specified in otherConf replace the ones already set here.
	Enumeration otherPros = otherConf.keys();
	String nextKey;
	while (otherPros.hasMoreElements()) {
	    nextKey = (String) otherPros.nextElement();
	    put(nextKey, otherConf.getProperty(nextKey));
	}
    }
	
    /**
     * The pair is split at the first '=', so "a=b=c" sets key "a" to "b=c" and "=x" sets the empty
     * key. A string without '=' is ignored, and neither side is trimmed.
     */
    void applyConfig(String nameValuePair) {
	// In this case, the existing value, if there is one, will be overriden
	int eqPos = nameValuePair.indexOf('=');
	if (eqPos > -1) {
	    put(nameValuePair.substring(0, eqPos),
		nameValuePair.substring(eqPos + 1));
	}
    }

    /**
     * Nothing happens unless the path is an existing regular file. The stream is closed in the
     * finally block even when parsing throws, and any exception is printed rather than passed on.
     */
    void load(File propFile) {
	if (propFile.isFile()) {
	    try {
		FileInputStream propStream=new FileInputStream(propFile);
		try {
		    load(propStream);
		}
		finally {
		    propStream.close(); propStream = null;
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Quotes are removed only when the value has at least two characters and both ends are '"'.
     * For example, "\"abc\"" gives abc, while a lone '"' is returned unchanged. A missing key
     * returns null.
     */
    String getStringProperty(String key) {
	// strips surrounding double quotes, if present
	String value = getProperty(key);
	if (value != null) {
	    int vlen = value.length();
	    if (vlen >= 2) {
		if (value.charAt(0) == '\"' &&
		    value.charAt(vlen - 1) == '\"') {
		    value = value.substring(1, vlen - 1);
		}
	    }
	}
	return value;
    }
    
    boolean getBooleanProperty(String key) {
	String value = getProperty(key);
        if (value != null) {
            // The value is trimmed first, so " true " counts as true. Every other value, including
            // a missing key, returns false.
            value = value.trim();
	    if (value.equals("true") || (value.equals("1"))) {
		return true;
	    }
	    else if (value.equals("false") || (value.equals("0"))) {
		return false;
	    }
	}
        return false;
    }
    
    /**
     * Any value that does not parse returns 0, including one with surrounding spaces such as " 5",
     * because it is not trimmed. Layout sizes read this way silently become 0.
     */
    int getIntegerProperty(String key) {
	String value = getProperty(key);
	if (value != null) {
	    try {
		return Integer.parseInt(value);
	    }
	    catch (NumberFormatException ne) {
	    }
	}
	return 0;
    }

    Color getColorProperty(String key) {
	// only the last six hex digits (RGB) are used
	Color theColor = null;
	String value = getProperty(key);
	if (value != null) {
	    int vlen = value.length();
	    // Longer values keep their last six characters. For example, "ffff0000" becomes "ff0000",
	    // which gives red. Six or fewer characters are parsed as they are.
	    if (vlen > 6) {
		value = value.substring(vlen - 6);
	    }
	    // A value with non-hex characters throws NumberFormatException, which is not caught here.
	    // A missing key returns null.
	    theColor = new Color(Integer.parseInt(value, 16));
	}
	return theColor;
    }
}
