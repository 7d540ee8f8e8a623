package DraleRel;

/**
 * Implementers receive timer triggers.
 */
interface TimerListener {
	/**
	 * Called on the Timer's own thread after each delay.
	 */
	public void timerTriggered();
}
