package DraleRel;

/**
 * A thread that, when started, can notify a TimerListener
 */
class Timer extends Thread {
	protected TimerListener	notifyTarget; // call timerTriggered() in this
	protected int delay;  // time between triggers, ms
	/**
	 * The listener fires loops + 1 times.
	 */
	protected int loops;  // -1 to run forever, else number of times to run
	protected int loopCount; // internal counter

	/**
	 * @param notifyTarget call timerTriggered() in this one
	 * @param delay time between triggers, in milliseconds
	 * @param loops number of times to run before thread death
	 *        Use 0 for once, 1 for twice, etc.
	 */
	Timer(TimerListener notifyTarget, int delay, int loops) {
		this.notifyTarget = notifyTarget;
		this.delay = delay;
		this.loops = loops;
		loopCount = 0;
	}

	public void run() {
		for(;;) {
			try {
				Thread.sleep(delay);
			} catch(InterruptedException e) {
				// An interrupt ends the timer with no further trigger.
				break;
			}
			notifyTarget.timerTriggered();
			// Compares before incrementing, so loops 0 fires once. A negative value never matches,
			// so the timer runs until interrupted.
			if (loopCount++ == loops)
				break;
		}
	}
}
