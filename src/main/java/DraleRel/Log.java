package DraleRel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
* A class that writes lines to a log file, log.txt by default
*/
class Log {
	FileOutputStream file;
	private PrintWriter out;
	
	Log() {
		this( "log.txt");
	}
	
	/**
	 * If the file cannot be opened, the error is swallowed, out stays null and nothing is logged.
	 */
	Log(String logFileName) {
		try {
			file = new FileOutputStream(logFileName);
			// Autoflush is on, so each print reaches the file at once.
			out = new PrintWriter(file,true);
		}
		catch (IOException e) { }
	}
	
	void print(String s) {
		if (out != null) out.println(s);
	}
	
	void close() {
		if (out == null) return;
		try {
			out.close();
			file.close();
		}
		catch(IOException e) {}
	}
	
	protected void finalize() {
		close();
	}
	
}
