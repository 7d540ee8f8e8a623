/*
 * Runs a background loop that, every delay milliseconds, calls trigger() on each progress
 * indicator in parent.p that is present and not disabled. stop() clears the thread field so the
 * loop ends after its current pass, and the interrupt cuts short any sleep in progress.
 */
package DraleRel;

class SlowArrowProgressIndicatorTimer implements Runnable {
	private int delay, numDisplays;
	private SlowArrow parent;
	private Thread timer = null;

	SlowArrowProgressIndicatorTimer(SlowArrow parent) {
		this.parent = parent;
		delay = parent.conf.getIntegerProperty("progressIndicatorTimerRefresh");
		numDisplays = parent.conf.getIntegerProperty("numDisplays");
	}

	public void start() {
		timer = new Thread(this);
		timer.start();
	}

	public void run() {
		Thread thisThread = Thread.currentThread();
		// Any thread other than the one stored in timer leaves this loop, so a stopped or replaced
		// thread exits.
		while (thisThread == timer) {
			for (int i = 0; i < numDisplays; i++)
				if (parent.p[i] != null)
					if (! parent.p[i].isDisabled)
						parent.p[i].trigger();
			try {
				Thread.sleep(delay);
			} catch (InterruptedException ie) { }
		}
	}

	public synchronized void stop() {
		if (timer != null) {
			Thread tmp;
			tmp = timer;
			timer = null;
			tmp.interrupt();
		}
	}
}
