/*
 * Picks a random link from a search engine's results page, using engines numbered from 1 in the
 * search-engines.txt properties resource. init loads the properties and, for each engine with a
 * cgi call, asks SearchEngineAnalyzer for the prefix and suffix that bracket result links. It
 * stores them back as "N,resultPre" and "N,resultPost" and marks usable engines with "N,valid" set
 * to "true". getSearchResult then chooses a valid engine at random, fetches its page through
 * HtmlReader, and cuts one link out between those markers. init must run before getSearchResult,
 * because the markers and valid flags exist only after it.
 */
package DraleRel;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

class SearchEngineInterface {

  SearchEngineInterface() {
    super();
    props = new Properties();
    htmlReader = new HtmlReader();
  }

  public void init() throws IOException {
    loadProperties("search-engines.txt");
    // Engine keys are 1-based, so with numSearchEngines=3 this visits 1, 2 and 3; an engine
    // without a cgiCall entry is skipped and never becomes valid.
    for (int engine = 1; engine < numSearchEngines + 1; engine++) {
      String search = props.getProperty(new StringBuffer().append(engine)
					.append(",cgiCall").toString());

      if (search != null) {
	if (analyzeSearchResults(engine, search))
	  numValidSearchEngines++;
      }
    }
    // init fails only when no engine at all passed analysis, so a partly working configuration
    // still loads.
    if (numValidSearchEngines == 0)
      throw new IOException("No valid search engines available");
  }

  /**
   * Reads the resource relative to this class; numSearchEngines must be present and numeric, or
   * parseInt throws NumberFormatException.
   */
  public void loadProperties(String propertyFile) throws IOException {
    InputStream in = getClass().getResourceAsStream(propertyFile);
    try {
      props.load(in);
    }
    finally {
      if (in != null) in.close();
    }
    numSearchEngines = Integer.parseInt(
      props.getProperty("numSearchEngines"));
  }

  protected boolean analyzeSearchResults(int engine,
					 String search)
    throws IOException {

    String domain =
      props.getProperty(new StringBuffer().append(engine)
			.append(",domain").toString());

    if (domain == null)
      throw new IOException(
	"Failure to find domain while analyzing search results");

    SearchEngineAnalyzer seba = new SearchEngineAnalyzer(domain);
    if (appletSecurityEvader != null)
      seba.setAppletSecurityEvader(appletSecurityEvader);

    SearchEngineResultHint serh =
      seba.lookForSearchResultHints(search);

    // Without a hint the engine gets no valid flag, so getValidSearchEngine never returns it.
    if (serh == null) return false;

    props.put(new StringBuffer().append(engine).append(",resultPre")
	      .toString(), serh.prefix);

    props.put(new StringBuffer().append(engine).append(",resultPost")
	      .toString(), serh.suffix);

    spill("Analyzed search engine " + domain + ": ");
    spill("  prefix=[" + serh.prefix + "] suffix=[" + serh.suffix + "]");

    // The markers are stored even when empty, but an empty marker would match at every position,
    // so such an engine is left invalid.
    if (serh.prefix.length() == 0 || serh.suffix.length() == 0)
      return false;

    props.put(new StringBuffer().append(engine).append(",valid")
	      .toString(), "true");
    return true;
  }

  public URL getSearchResult(String query) throws IOException {

    int engine = getValidSearchEngine();
    if (engine == -1)
      throw new IOException("Can't find a valid search engine!");

    String search =
      props.getProperty(new StringBuffer().append(engine)
			.append(",cgiCall").toString());

    String advance =
      props.getProperty(new StringBuffer().append(engine)
			.append(",advancePage").toString());

    String resultPre =
      props.getProperty(new StringBuffer().append(engine)
			.append(",resultPre").toString());

    String resultPost =
      props.getProperty(new StringBuffer().append(engine)
			.append(",resultPost").toString());

    if (search == null) {
      throw new IOException(
	"No cgi call specified for engine #" + engine);
    }

    if (resultPre == null || resultPost == null) {
      throw new IOException(
	"No hints found for engine #" + engine);
    }

    int resultPreIndex;
    int resultPostIndex;

    String searchEngineResults = "";

    // Search from page 0, 10(+), 20(+)....
    {
      // With an advance parameter, a random page of 0, 10, ..., 90 is appended, e.g. advance "X"
      // becomes "X30".
      int page = 0;
      if (advance != null) {
	page = (int) (Math.random() * 10.0) * 10;
	advance = advance + page;
      }

      searchEngineResults =
	getSearchEngineResults(new StringBuffer()
			       .append(search)
			       .append(query)
			       .append(advance == null ? "" : advance)
			       .toString());
      // Each retry below runs only when neither marker is found: first without the page advance,
      // then with only the first '+'-separated word, then with a fixed word; a null page at any
      // stage ends the search with null.
      if (searchEngineResults == null)
	return null;	// out of luck, just return null

      resultPreIndex =
	searchEngineResults.indexOf(resultPre);
      // A missing prefix gives -1 here, and indexOf treats a negative start as 0, so the suffix is
      // then searched from the start of the page.
      resultPostIndex =
	searchEngineResults.indexOf(resultPost, resultPreIndex);

      // No result indices found, try to be smart
      if (resultPreIndex == -1 && resultPostIndex == -1) {

	// Try search without the page advance
	searchEngineResults =
	  getSearchEngineResults(new StringBuffer()
				 .append(search)
				 .append(query)
				 .toString());
	if (searchEngineResults == null)
	  return null;	// out of luck, just return null

	resultPreIndex =
	  searchEngineResults.indexOf(resultPre);
	resultPostIndex =
	  searchEngineResults.indexOf(resultPost, resultPreIndex);

	// No result indices found, try even harder
	if (resultPreIndex == -1 && resultPostIndex == -1) {
	  // Hmm, try a search without more than one word

	  int plusIndex = query.indexOf('+');
	  if (plusIndex != -1)
	    query = query.substring(0, plusIndex);

	  searchEngineResults =
	    getSearchEngineResults(new StringBuffer()
				   .append(search)
				   .append(query)
				   .toString());
	  if (searchEngineResults == null)
	    return null;	// out of luck, just return null

	  resultPreIndex =
	    searchEngineResults.indexOf(resultPre);
	  resultPostIndex =
	    searchEngineResults.indexOf(resultPost, resultPreIndex);

	  // No result indices found, try yet harder
	  if (resultPreIndex == -1 && resultPostIndex == -1) {
	    // One word is probably not even enough words,
	    // stoop to a smart word...

	    searchEngineResults =
	      getSearchEngineResults(new StringBuffer()
				     .append(search)
				     .append("Plato")
				     .toString());
	    if (searchEngineResults == null)
	      return null;	// out of luck, just return null

	    resultPreIndex =
	      searchEngineResults.indexOf(resultPre);
	    resultPostIndex =
	      searchEngineResults.indexOf(resultPost, resultPreIndex);

	    // No result indices found, you are out of luck
	    if (resultPreIndex == -1 && resultPostIndex == -1) {

	      // this search engine does not work, disable it with
	      // "valid,false" (even though its "valid,true" from Analyzer)
	      props.put(new StringBuffer().append(engine)
			.append(",valid").toString(), "false");
	      // Keeps the counter in step with the flags, so getValidSearchEngine stops once no valid
	      // engine remains.
	      numValidSearchEngines--;

	      throw new IOException(
		"Could not find preURL " + resultPre +
		" for engine #" + engine);
	    }
	  }
	}
      }
    }

    //
    // select the Nth occurence of the URL..
    //
    int which = (int) (Math.random() * 10.0);
    // which runs from 1 to 10; the loops below skip ahead to the which-th occurrence of the
    // marker.
    which++; // start on 1

    int resultStringStart;

    int preLength = resultPre.length();
    int postLength = resultPost.length();

    if (resultPreIndex == -1) {
      for (int i = 1; i < which; i++)
	resultPostIndex =
	  searchEngineResults.indexOf(resultPost,
				      resultPostIndex + postLength);

      resultStringStart = searchEngineResults.lastIndexOf("=", resultPostIndex);
      if (resultStringStart == -1)
	throw new IOException("Could not find preURL before postURL");
      resultStringStart++;

      char charAtStart = searchEngineResults.charAt(resultStringStart);
      while (Character.isWhitespace(charAtStart) ||
	     charAtStart == '"' || charAtStart == '\'') {
	resultStringStart++;
	charAtStart = searchEngineResults.charAt(resultStringStart);
      }
    }
    else {
      for (int i = 1; i < which; i++) {
	resultPreIndex =
	  searchEngineResults.indexOf(resultPre,
				      resultPreIndex + preLength);
      }
      if (resultPreIndex == -1)
	throw new IOException("Could not find preURL in stream");
      
      // With a prefix match, the link starts right after the prefix.
      resultStringStart = resultPreIndex + preLength;
    }
      
    int offset = searchEngineResults.indexOf('>', resultStringStart);

    char charAtStart = searchEngineResults.charAt(offset - 1);
    while (Character.isWhitespace(charAtStart) || charAtStart == '"' ||
	   charAtStart == '\'') {
      offset--;
      charAtStart = searchEngineResults.charAt(offset - 1);
    }

    int end = offset - resultStringStart;
    try {
      String resultStringTest =
	searchEngineResults.substring(resultStringStart, resultStringStart + end);

      URL resultUrl;
      if (!resultStringTest.startsWith("http://")) {
	resultUrl = HtmlReader.makeFullURL(search, resultStringTest);
      }
      else
	resultUrl = new URL(resultStringTest);

      return resultUrl;
    }
    catch (MalformedURLException mue) {
      System.err.println("MalformedURLException: " +
			 mue);
      return null;
    }
  }

  /**
   * Draws engines 1..numSearchEngines at random and recurses until one whose valid flag is "true"
   * turns up; returns -1 when none can be picked.
   */
  protected int getValidSearchEngine() {
    if (numSearchEngines == 0)
      return -1;

    // no engine left to pick from, stop before recursing forever
    if (numValidSearchEngines <= 0)
      return -1;

    int engine =
      (int) (Math.random() *
	     numSearchEngines);
    engine++;

    String valid =
      props.getProperty(new StringBuffer().append(engine)
			.append(",valid").toString());

    if (valid != null && valid.equals("true"))
      return engine;
    else if (numSearchEngines == 1)
      return -1;
    return getValidSearchEngine();
  }

  /**
   * A malformed URL yields null rather than an exception, and getSearchResult passes that on as
   * its null result.
   */
  protected String getSearchEngineResults(String query)
    throws IOException {
    try {
      URL searchEngineURL = new URL(query);
      return htmlReader.read(searchEngineURL);
    }
    catch (MalformedURLException mue) {
      return null;
    }
  }
  
  /**
   * Also hands the value to HtmlReader; analyzers created after this call receive it in
   * analyzeSearchResults.
   */
  public void setAppletSecurityEvader(String appletSecurityEvader) {
    this.appletSecurityEvader = appletSecurityEvader;
    htmlReader.setAppletSecurityEvader(appletSecurityEvader);
  }

  /**
   * Holds both the configured per-engine keys and the markers and valid flags written by
   * analyzeSearchResults and getSearchResult.
   */
  private Properties props;
  private HtmlReader htmlReader;
  private int numSearchEngines = 0;
  private int numValidSearchEngines = 0;
  private String appletSecurityEvader = null;

  void spill(String s) { System.out.println(s); }
}
