/*
 * Loads resources found relative to this class, either as a vector of trimmed text lines or as an
 * AWT image built from raw bytes. toByteArray drains any stream into an array of exactly the bytes
 * read, and HtmlReader also uses it.
 */
package DraleRel;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

class ResourceManager {

	public Vector readLinesFromFile(String resource, int initialCap) throws IOException 
	{
    		Vector v = new Vector(initialCap);
    		
    		InputStream is = getClass().getResourceAsStream(resource);
    		// A null stream means the resource was not found, so it is reported as an IOException.
    		if (is == null) throw new IOException("Resource "+resource+" not found");
    		BufferedReader br = new BufferedReader(new InputStreamReader(is));
    		
    		String s = null;
    		while (  (s=br.readLine()) != null) {
    			// Lines are trimmed, but blank lines are kept as empty strings.
    			v.addElement(s.trim());	
    		}

    		br.close();
    		v.trimToSize();
    		
    		return v;
    	}
    	
    	//read an jpg or gif image
    	public Image getImage(String resource) throws IOException
	{
    		InputStream is = getClass().getResourceAsStream(resource);
    		if (is == null) throw new IOException("Image "+resource+" not found");
    		
    		// toByteArray leaves the stream open, so it is closed here.
    		byte[] imageBuf = toByteArray(is);
    		is.close();  
    	
    		return Toolkit.getDefaultToolkit().createImage(imageBuf);
    	}
    
    	public static byte[] toByteArray(InputStream in) throws IOException
	{
   		int TMP_BUF_LEN = 5000;
    		boolean finished = false;
    		int len, bufIndex=0;
    		int buflen = 1; //in 5K increments
    		byte[]  buf = new byte[TMP_BUF_LEN * buflen]; //5K
    		byte[]  tmpBuf = new byte[TMP_BUF_LEN];
    
    		while (!finished) {
        		//read in chunks into buf
        		len=0;
        	
        		// When nothing is available, a single-byte read blocks until data or end of stream
        		// arrives, so a pause in the stream does not end reading.
        		int privateAvail = in.available();
        		if (privateAvail != 0) {
             		len = in.read(tmpBuf);   
             		finished = (len == -1);
         	}
         	else {
             		int ch = in.read();
             		finished = (ch == -1); 
             		tmpBuf[0] = (byte)ch;
             		if (!finished) len = 1; 
         	}

         	if (!finished) {
             		// The buffer grows by one 5000-byte step; one step is enough because a chunk
             		// is at most 5000 bytes. For example, bufIndex 4998 plus len 10 gives 5008, so
             		// buf becomes 10000 bytes.
             		if ((bufIndex+len) > (TMP_BUF_LEN * buflen) ) {
               			buflen +=1;
               			byte[] newbuf = new byte[TMP_BUF_LEN * buflen]; //increase buf to new size
               			System.arraycopy(buf,0,newbuf,0,bufIndex); //copy old into new
               			buf = newbuf; //assign old to new
            		}

            		//append chunk into buffer
            		//arraycopy(Object src, int src_position, Object dst, int dst_position, int length);
           		System.arraycopy(tmpBuf,0,buf,bufIndex,len);
            		bufIndex+=len;
         	}
    	} //end while 
        
    	//create bytestream from buffer
    	byte[]  inStream = new byte [bufIndex];
    	// An empty stream yields a zero-length array.
    	if ( bufIndex != 0) System.arraycopy(buf,0,inStream,0,bufIndex);

    	return inStream;
    	
   }
}
