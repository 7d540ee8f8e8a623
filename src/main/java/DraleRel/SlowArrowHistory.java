package DraleRel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

// This class implements a list of URLs.

class SlowArrowHistory extends Vector {
    SlowArrowHistory () {
    }

    SlowArrowHistory (int initialCapacity) {
        super(initialCapacity);
    }

    SlowArrowHistory (int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
    }

    /**
     * Stores URLs as strings and skips duplicates by string equality. At 100 entries the oldest is
     * dropped first, so this method keeps the size at most 100.
     */
    synchronized void add (URL url) {
        String urlStr = url.toString();

        // If URL is already in history, do nothing
        if (contains(urlStr))
            return;

        // If history has reached its max size, drop oldest URL
        if (size() >= 100)
            removeElementAt(0);

        addElement(urlStr);
    }

    /**
     * Returns null if the stored string no longer parses as a URL. An out-of-range index throws
     * from elementAt.
     */
    synchronized URL getURL (int index) {
        try {
            return new URL((String) elementAt(index));
        } catch (MalformedURLException e) {
            System.err.println(e);
        }
        return null;
    }
}
