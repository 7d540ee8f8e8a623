package DraleRel;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* A class to analyze a site's internal search engine
* The basic algorithm is to try and determine the set of characters that precede and follow the labels of links 
* that appear to be result links
*/
class SearchEngineAnalyzer {
	// ****************** Constants *********************
	public static final String QUERY = "Plato"; //generic query to invoke a server's cgi script
	 
	// ***************** members ************************
	private String domain;
	private HtmlReader htmlReader;
	private Vector links;
	/**
	 * Map candidate context strings to the number of links they were found around.
	 */
	private Hashtable preCandidates, postCandidates;
	private String html;
	private Link curLink;
	
	// ***************** constructor ********************
	SearchEngineAnalyzer(String domainToSearch) {
		domain = domainToSearch;
		
		htmlReader = new HtmlReader();
		links = new Vector(128);
		preCandidates = new Hashtable(31);
		postCandidates=new Hashtable(31);
	}
	
	// ***************  public method *****************
	public SearchEngineResultHint lookForSearchResultHints(String searchEngineCall) {
		try {
			// QUERY is appended as-is, so the call string must end where the query value goes,
			// e.g. "...?q=" becomes "...?q=Plato".
			URL url = new URL(searchEngineCall+QUERY);
			// Any failure to read returns null rather than a hint.
			html = htmlReader.read(url);
		}
		catch (Exception e) { e.printStackTrace(); return null;}
			
		int[] tagPos = new int[2];
		int curPos=0,curBegLink=0;
		boolean inLink = false;
		
		while ( (tagPos[0]=html.indexOf('<',curPos)) != -1) {
			tagPos[1] = html.indexOf('>',tagPos[0]+1);
			if (tagPos[1] == -1) break;
			curPos = tagPos[1];
			
			// see if there is an 'A' and find the HREF if so
			String tagText = html.substring(tagPos[0]+1,tagPos[1]);
			StringTokenizer st2 = new StringTokenizer(tagText);
			if (st2.nextToken().equalsIgnoreCase("A") ) {
				// An opening tag met while a link is still open closes the previous link just
				// before this tag, with empty text.
				if (inLink) {
					curLink.endPos = tagPos[0]-1;
					curLink.text="";
				}
				String linkHref = htmlReader.getTagAttribute(tagText,"HREF");
				// beginPos is where the HREF value appears in html, not where the link text
				// starts. An empty href gives indexOf("") = 0, just after '<'.
				int linkPos = tagPos[0]+1 + tagText.indexOf(linkHref);
				
				Link l = new Link(linkPos,linkHref);
				links.addElement(l);
				curBegLink = tagPos[1];
				curLink=l;
				inLink=true;
				
				//Find ending "</A>" and extract its link's text
				do {
					// Scans closing tags until "</A". If none remains, tagPos[0] is -1 and the
					// link stays open.
					tagPos[0]=html.indexOf("</",curPos);
					if (tagPos[0] == -1) break;
					
					tagPos[1] = html.indexOf('>',tagPos[0]+1);
					if (tagPos[1] == -1) { 
						// A closing tag without '>' runs to the end of the document.
						tagPos[1] = html.length();
					}
					curPos = tagPos[1];
					
					tagText = html.substring(tagPos[0]+2,tagPos[1]);
					st2 = new StringTokenizer(tagText);
				}
				while ( !st2.nextToken().equalsIgnoreCase("A")) ;
				
				if (tagPos[0] != -1) {
					// curBegLink holds the '>' of the opening tag, so the text starts one
					// character after it.
					String linkText = html.substring(curBegLink+1,tagPos[0]);
					l.endPos = tagPos[0];
					l.text = linkText;
					inLink=false;
				}
			}
		}
		
		// now we have list of links, see if they match any of the signatures
		lookForPreCandidates("");
		lookForPostCandidates("");
		
		int linksSize = links.size();
		int preSize = preCandidates.size();
		int postSize = postCandidates.size();
		
		for (int j=0; j<linksSize;j++) {
			Link l = (Link)links.elementAt(j);
			
			Enumeration e = preCandidates.keys();
			while ( e.hasMoreElements() ) {
				String s = (String)e.nextElement();
				
				int sLen = s.length();
				int bPos = l.beginPos;
				
				// regionMatches returns false for a negative start, so a prefix longer than the
				// text before the link never matches.
				if ( html.regionMatches(bPos-sLen,s,0,sLen) ) {
					l.hint.prefix = s;
					break;
				}
			}
			
			e = postCandidates.keys();
			while (e.hasMoreElements() ) {
				String s = (String)e.nextElement();
				
				int sLen=s.length();
				int bPos = l.endPos;
				
				if ( html.regionMatches(bPos,s,0,sLen) ) {
					l.hint.suffix = s;
					break;
				}
			}
		}
		
		// now find the most common set of pre/post-characters
		Enumeration e = links.elements();
		Hashtable commonTable = new Hashtable(31);
		int maxFound=0;
		String maxPre="", maxPost="";
		
		while (e.hasMoreElements()) {
			Link l = (Link)e.nextElement();
			
			if ( ((l.hint.prefix != null) || (l.hint.suffix != null) ) &&
				// and if the link does not contain the domain name
				( l.href.indexOf(domain) == -1) && 
				// and if text matches
				(l.text.toLowerCase().indexOf(QUERY.toLowerCase()) != -1) )  {
				
				
				String s = l.hint.prefix+QUERY+l.hint.suffix;
				// A signature counts toward the maximum only from its second occurrence. Ties keep
				// whichever reached the count first.
				if (commonTable.containsKey(s) ) {
					int n = ((Integer)commonTable.get(s)).intValue();
					commonTable.put(s, new Integer(n+1));
					if (n+1 > maxFound) {
						maxFound=n+1;
						maxPre=l.hint.prefix;
						maxPost=l.hint.suffix;
					}
				}
				else commonTable.put(s,new Integer(1) );					
			}
		}
		
		// With no signature seen twice, both strings stay "".
		SearchEngineResultHint result = new SearchEngineResultHint(maxPre,maxPost);
		return result;
	} //end look for candidates
	
	// ********************** private methods ***********************
	private void lookForPreCandidates(String curLevel) {
		int size = links.size();
		Hashtable retTable = new Hashtable(31);
		
		for (int k=0; k<size; k++) {
			Link l = (Link)links.elementAt(k);
			
			// check if the text before link.beginPos matches curLevel
			int compPos = l.beginPos;
			int matchLen = curLevel.length();

			// Counts the character immediately before the already-matched context.
			if ( (compPos >= matchLen) && 
				( (matchLen <= 0) || 
				html.regionMatches(compPos-matchLen,curLevel,0,matchLen) ) ) {
				
				// get pre-character
				char preChar = html.charAt(compPos-(matchLen+1));
				// add to hashtable
				Character preCharObj = new Character(preChar);
				if (retTable.containsKey(preCharObj)) {
					int n = ((Integer)retTable.get(preCharObj)).intValue();
					retTable.put(preCharObj,new Integer(n+1));
				}
				else retTable.put(preCharObj,new Integer(1));
			}
		}
		
		// find characters we found ten or more times, then add them as possibilities
		Enumeration e = retTable.keys();
		while ( e.hasMoreElements() ) {
			Character c = (Character)e.nextElement();
			char key = c.charValue();
			
			Integer count = (Integer)retTable.get(c);
			// Ten matching links is the threshold for keeping and extending a context.
			if ( count.intValue() >= 10) {
				String keyText = key+curLevel;
				preCandidates.remove(curLevel);
				preCandidates.put(keyText,count);
				lookForPreCandidates(keyText);
			}
		}
	} //end look for pre-candidates
	
	/**
	 * Mirrors lookForPreCandidates but grows the context rightwards from endPos.
	 */
	private void lookForPostCandidates(String curLevel) {
		int size = links.size();
		Hashtable retTable = new Hashtable(31);
		
		for (int k=0; k<size; k++) {
			Link l = (Link)links.elementAt(k);
			
			// check if the text after link.endPos matches curLevel
			// endPos is the "</" of the closing tag, so every suffix begins with it.
			int compPos = l.endPos;
			int matchLen = curLevel.length();
			
			// The bound keeps compPos+matchLen a valid index for charAt.
			if ( (compPos+matchLen < html.length()) && 
				( (matchLen <= 0) || 
				html.regionMatches(compPos,curLevel,0,matchLen) ) ) {
				
				// get post-character
				char postChar = html.charAt(compPos+matchLen);
				// add to hashtable
				Character postCharObj = new Character(postChar);
				if (retTable.containsKey(postCharObj)) {
					int n = ((Integer)retTable.get(postCharObj)).intValue();
					retTable.put(postCharObj,new Integer(n+1));
				}
				else retTable.put(postCharObj,new Integer(1));
			}
		}
		
		// find characters we found ten or more times, then add them as possibilities
		Enumeration e = retTable.keys();
		while ( e.hasMoreElements() ) {
			Character c = (Character)e.nextElement();
			char key = c.charValue();
			
			Integer count = (Integer)retTable.get(c);
			if ( count.intValue() >= 10) {
				String keyText = curLevel+key;
				postCandidates.remove(curLevel);
				postCandidates.put(keyText,count);
				lookForPostCandidates(keyText);
			}
		}
	}
	
	// ******************* accessors ***********************
	
	/**
	* for use in applet when data must be retrieved through the server because
	* of security restrictions applied to applets by browser
	*/
	public void setAppletSecurityEvader (String appletSecurityEvader) {
		htmlReader.setAppletSecurityEvader(appletSecurityEvader);
	}
	
	// ************************* private class ***************
	private class Link {
		/**
		 * beginPos indexes the HREF value in html; endPos indexes the closing "</", or the
		 * character before the next opening tag.
		 */
		int beginPos, endPos;
		String href, text;
		SearchEngineResultHint hint = new SearchEngineResultHint();
		
		Link() {}
		
		Link(int pos, String href) {this();
			this.beginPos = pos; this.href=href; }
	
	} // end Link
	
}
