/*
 * Holds the prefix and suffix that bracket a result link on a search engine page; equals compares
 * both fields by reference, not by content.
 */
package DraleRel;

class SearchEngineResultHint {

  SearchEngineResultHint() {
    super();
  }

  SearchEngineResultHint(String prefix, String suffix) {
    this();
    this.prefix = prefix;
    this.suffix = suffix;
  }

  public boolean equals(Object o) {
    if (o instanceof SearchEngineResultHint) {
      SearchEngineResultHint serh = (SearchEngineResultHint) o;
      if (serh.prefix == prefix &&
	  serh.suffix == suffix) {
	return true;
      }
    }
    return false;
  }

  public String prefix;
  public String suffix;
}
