package DraleRel;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* A class that reads HTML documents into Strings
*/
class HtmlReader {
// ************************************* Members ********************************************
static final int INITIAL_READ_CAPACITY = 32*1024;
/**
 * Keys are the full entity text, from '&' through ';', because replaceSpecialChars looks up
 * exactly that substring.
 */
private Hashtable specialChars = null;
/**
 * Entries include the leading dot and are matched case-sensitively, so ".JPG" does not match
 * ".jpg".
 */
private Vector ignoreFileExtensions = null;
/**
 * When non-null, this is prefixed to the text of every URL that read() fetches.
 */
private String appletSecurityEvader = null;

// ************************************* Constructors ***************************************

/**
* Sets up the special characters and the file extensions to ignore
*/
HtmlReader() {
	// define special characters
	specialChars = new Hashtable(31);
	specialChars.put("&nbsp;",new Character(' '));
	specialChars.put("&quot;",new Character('"'));
	specialChars.put("&lt;",new Character('<'));
	specialChars.put("&gt;",new Character('>'));
	specialChars.put("&amp;",new Character('&'));
	
	// define file extensions that we want to ignore
	ignoreFileExtensions = new Vector(40);
	//  Application formats
	ignoreFileExtensions.addElement(".bin"); // binaries : .bin, .lha, .lzh, .class
	ignoreFileExtensions.addElement(".lha");
	ignoreFileExtensions.addElement(".lzh");
	ignoreFileExtensions.addElement(".class");

	ignoreFileExtensions.addElement(".ai"); // postscript : .ai, .eps, .ps
	ignoreFileExtensions.addElement(".eps");
	ignoreFileExtensions.addElement(".ps");
	
	ignoreFileExtensions.addElement(".rtf"); // rich text document : .rtf
	
	ignoreFileExtensions.addElement(".Z"); // compressed file : .Z, .gtar, .gz, .zip
	ignoreFileExtensions.addElement(".gtar");
	ignoreFileExtensions.addElement(".gz");
	ignoreFileExtensions.addElement(".zip");
	
	//  Audio formats
	ignoreFileExtensions.addElement(".au"); // Sun audio : .au, .snd
	ignoreFileExtensions.addElement(".snd");
	ignoreFileExtensions.addElement(".mpga"); // mpeg audio : .mpga, .mp2
	ignoreFileExtensions.addElement(".mp2"); 
	ignoreFileExtensions.addElement(".aif"); // AIFF audio : .aif, .aiff, .aifc
	ignoreFileExtensions.addElement(".aiff");
	ignoreFileExtensions.addElement(".aifc");
	
	ignoreFileExtensions.addElement(".ram"); // audio streams : .ram, .rpm, .ra
	ignoreFileExtensions.addElement(".rpm"); 
	ignoreFileExtensions.addElement(".ra");
	ignoreFileExtensions.addElement(".wav"); // audio master : .wav
		
	// Image formats
	ignoreFileExtensions.addElement(".gif"); // GIF
	ignoreFileExtensions.addElement(".jpeg"); // JPEG - JFIF : .jpeg, .jpg, .jpe
	ignoreFileExtensions.addElement(".jpg");
	ignoreFileExtensions.addElement(".jpe");
	ignoreFileExtensions.addElement(".png"); // png
	ignoreFileExtensions.addElement(".tiff"); // TIFF : .tiff, tif
	ignoreFileExtensions.addElement(".tif");
	ignoreFileExtensions.addElement(".xbm"); // XBM : .xbm
	
	// Video formats - background
	ignoreFileExtensions.addElement(".mpeg"); // MPEG : .mpeg, .mpg, mpe
	ignoreFileExtensions.addElement(".mpg");
	ignoreFileExtensions.addElement(".mpe");
	ignoreFileExtensions.addElement(".qt"); // Quicktime : .qt, .mov
	ignoreFileExtensions.addElement(".mov"); 
	ignoreFileExtensions.addElement(".avi"); // MSvideo : .avi
	
	// Video formats - foreground
	ignoreFileExtensions.addElement(".movie"); // QuickTime Movie 
}

// ************************************* Public Methods *************************************


/**
* Reads an HTML document into a String
*/
public String read (URL url) throws IOException {
	// A length of -1 means none is expected: readStream then stops only at end of stream or at its
	// pass limit.
	return read(url,-1);
}

/**
* Reads an HTML document into a String using the specified expected length
*/
public String read (URL url, int defaultLength) throws IOException {
	if (url == null) throw new IOException("URL is null in htmlReader.read");
	
	// pre-condition input URL
	String  inStr = "";
	
	// Prefix P and URL U become the single URL string P+U, so P must already end where a full URL
	// can follow.
	if (appletSecurityEvader != null) {
		url = new URL(appletSecurityEvader+url.toString());	
	}
	
	// open connection
	URLConnection c = url.openConnection();
	
	HttpURLConnection hc = null;
	try {
		// hc stays null for non-HTTP connections, so the response code keeps its default of 200
		// and there is no disconnect.
		if (c instanceof HttpURLConnection) hc = (HttpURLConnection)c;
	}
	catch (Exception e) {}
	
	// Request settings must come before connect(); URLConnection rejects them once connected.
	c.setUseCaches(false);
	// readStream waits for data in blocking reads, so a server that stops sending ends them here.
	c.setReadTimeout(10000);
	c.setRequestProperty("User-Agent","DraleRel 2.2");
	c.connect();
	
	// get content type
	String contentType=null;
	try {
		// check content type of URL
		contentType = c.getContentType();
		// A missing content type is accepted; only a type present and not starting with "text" is
		// rejected.
		if (contentType != null && !contentType.startsWith("text")) {
			if (hc != null) hc.disconnect();
			throw new IOException("URL is not text");
		}
	}
	catch (NullPointerException e) {
		throw new IOException("Exception generated at getContentType()");
	}
	
	int iResponseCode=200;
	if (hc != null)  iResponseCode = hc.getResponseCode();
	
	// Any code of 300 or above, including a redirect the connection did not follow, ends in
	// IOException.
	if (iResponseCode < 300) { // error code greater than 300 generate IOException
		// get and read InputStream
		int len = c.getContentLength();
		// getContentLength gives -1 when the server sends no length.
		if (len == -1) len = defaultLength; // if content-length not available then use default length
		
		InputStream is = c.getInputStream();
		try {
			inStr = readStream(is,len);
		}
		finally {
			is.close();	
		
			// disconnect
			if (hc != null) hc.disconnect();
		}
	}
	else { // IO Exception for error codes
		if (hc != null) {
			hc.disconnect();
		}
		throw new IOException("HTTP Response code = "+iResponseCode);
	}
	
	// post-condition output String
	return inStr;
}

/**
 * A len of -1 reads to end of stream; otherwise up to len bytes, fewer if the stream ends first.
 * Bytes are decoded with the platform default charset.
 */
public  String readStreamLoTech (InputStream is, int len) throws IOException {
	if (len == -1) { //if no content length
		byte[] buf = ResourceManager.toByteArray(is);
		return new String(buf);
	}
	
	byte[] buf = new byte[len];
	int n = 0, got;
	while (n < len && (got = is.read(buf,n,len-n)) != -1) n += got;
	return new String(buf,0,n);
}

/**
* Reads an InputStream into a String using the specified expected length
* Stops reading once the specified length has been reached
*/
public String readStream (InputStream is, int len) throws IOException {
	StringBuffer sb = new StringBuffer();
	// The 32K buffer only sizes the BufferedInputStream; the result grows without limit in sb.
	BufferedInputStream in = new BufferedInputStream(is,INITIAL_READ_CAPACITY);
	
	int bytesRead=0;
	
	int cnt;
	// At most 200 passes (0 to 9950 in steps of 50), each followed by a 50 ms sleep. cnt reaches
	// 10000 only when no break occurred.
	for (cnt=0; cnt< 10000; cnt+=50) {
		// Reads what is already available, or with nothing available waits for at least one byte,
		// so a pause in the stream does not end the read and its end is seen as -1.
		byte[] b = new byte[Math.max(1, in.available())];
		bytesRead = in.read(b); // From specifications: Number of bytes read. 
		if ( bytesRead == -1) break; // end of stream
		// Each chunk is decoded on its own with the default charset, and sb.length() counts
		// chars while len counts bytes.
		sb.append(new String(b,0,bytesRead));
		
		// do not continue if content length specified and totalLen >= len 
		if ( (len > -1) && (sb.length()>=len) ) {
			break;
		}
		
		try {
			Thread.sleep(50);
		}
		catch (Exception e) {}
	}
	
	// A page cut short by the timeout is an error, not a page.
	if (cnt==10000) throw new IOException("timeout waiting for HTTP stream");
	in.close();
	
	return new String(sb);	
}

/**
* Returns the tag attribute value for a specified attribute name
* tagText = entire HTML tag as a string
* attribName = the name of the attribute you are looking for
*/
public String getTagAttribute(String tagText, String attribName) {
	// Tokens split on whitespace, so the attribute must be written name=value with no spaces
	// around '='. A quoted value containing spaces keeps only its first word.
	StringTokenizer st = new StringTokenizer(tagText);
	int count = st.countTokens();
	String s="";
	int aEnd = -1;
	boolean found = false;
	for (int i=0; i<count; i++) {
		s = st.nextToken();
		aEnd = s.indexOf('=');
		if ((aEnd != -1) && (s.substring(0,aEnd).trim().equalsIgnoreCase(attribName))) {
			found = true;
			break;
		}
	}
	// A missing attribute gives "", never null.
	if (!found) return "";
	
	String value = s.substring(aEnd+1).trim();
	
	// remove quotes, either " or ' may be used as the quote character
	if (value.startsWith("\"") || value.startsWith("\'")) value = value.substring(1);
	// Each end loses at most one quote, checked separately, so a quote on one side only is also
	// removed.
	if (value.endsWith("\"") || value.endsWith("\'"))  value = value.substring(0,value.length()-1);
	
	return value;
}

/**
* Replaces "special" characters such as &nbsp; with their proper chars
* text = String to work on
*/
public String replaceSpecialChars(String text) {
	int pos1 = 0, pos2 =0, posB=0;
	StringBuffer sb = new StringBuffer(text.length());
	// Text from an '&' that does not start an entity of specialChars, or that has no later ';', is
	// copied unchanged.
	while ( pos1 < text.length()) {
		pos1 = text.indexOf('&',posB);
		
		if (pos1 == -1) { 
			sb.append(text.substring(posB)); 
			break;
		}
		
		pos2 = text.indexOf(';',pos1);
		if (pos2 == -1) {
			sb.append(text.substring(posB));
			break;
		}
		
		sb.append(text.substring(posB,pos1));
		String key = text.substring(pos1,pos2+1);
		if (specialChars.containsKey(key)) {
			Character c = (Character)specialChars.get(key);
			sb.append(c.charValue());
			posB = pos2+1;
		}
		else {
			sb.append('&');
			posB = pos1+1;
		}
	}
	
	return new String(sb);
	
}

/**
* Check if a url is valid, returns false if it is one with a known
* extension like JPG, WAV etc
*/
public boolean validLink(String link) {
	// check for file extension
	int fBeg = link.lastIndexOf('.');
	// The last dot anywhere in the link decides. "a.gif?x=1" yields ".gif?x=1", which is not in
	// the list, so it counts as valid.
	if (fBeg == -1) return true;
	
	String fileExt = link.substring(fBeg);
	if (ignoreFileExtensions.contains(fileExt)) { 
		return false;
	}
	
	return true;
}

/**
* Returns a "full path" URL if it is not already
*/
public static URL makeFullURL(String baseHost, int basePort, String baseFile, 
String url) {
	try {
		if (url.startsWith("http://") || url.startsWith("https://")) { // "http(s)://...."
			return new URL(url);
		}
		
		if (url.startsWith("/")) { // "/...."
			return new URL("http",baseHost,basePort,url);
		}
		
		// Keeps the directory with its trailing slash, e.g. "/a/b/c.html" gives "/a/b/".
		String path = baseFile.substring(0,baseFile.lastIndexOf('/')+1);
		for (;url.startsWith("../");) { // "../...."
			// Each "../" drops one directory: "/a/b/" becomes "/a/". The search starts at length-2
			// to skip the trailing slash, and going above "/" leaves an empty path.
			path = path.substring(0,path.lastIndexOf('/',path.length()-2)+1);			
			url = url.substring(3);
		}
		
		for (;url.startsWith("./"); url = url.substring(2)) {}; // "./"
		
		return new URL("http",baseHost,basePort,path+url);
	}
	catch (MalformedURLException e) { return null;}
	
}

/**
* Returns a "full path" URL if it is not already
*/
public static URL makeFullURL(String baseUrl, String url) {
	try {
		URL base = new URL(baseUrl);
		// getPort() is -1 when the base URL has no explicit port, and the URL constructor treats
		// -1 as the protocol default.
		return HtmlReader.makeFullURL(base.getHost(), base.getPort(),base.getFile(),url);
	}
	catch (MalformedURLException e) { System.err.println(e); return null;}
	
}

public void setAppletSecurityEvader(String val) {
	appletSecurityEvader = val;
} //end setAppletSecurityEvader


}
