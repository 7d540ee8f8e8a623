package DraleRel;

class Debug {
	/**
	 * A constant false lets the compiler drop any branch guarded by this flag.
	 */
	static final boolean DEBUGGING_ON = false;
} //end Debug class
