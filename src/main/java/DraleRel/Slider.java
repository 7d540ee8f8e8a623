package DraleRel;

import java.awt.Canvas;
import java.awt.Point;

/**
 * Canvas that slides out from its origin and back again
 */

class Slider extends Canvas implements Runnable {

  Slider(Point origin, Point slideExtent, 
	 int slideSteps, int slideDelay) {
    super();
    this.origin = origin;
    this.slideExtent = slideExtent;
    this.slideSteps = slideSteps;
    this.slideDelay = slideDelay;

    // Integer division, so the increment can fall short. For example, extent (100,0) over 3 steps
    // gives (33,0), and the final step is clamped to 100. slideSteps must not be 0. An axis whose
    // extent is shorter than slideSteps moves one pixel a step.
    slideInc = new Point(slideExtent.x / slideSteps,
			 slideExtent.y / slideSteps);
    if (slideInc.x == 0) slideInc.x = Integer.signum(slideExtent.x);
    if (slideInc.y == 0) slideInc.y = Integer.signum(slideExtent.y);

    slidePos = new Point(0, 0);
    setLocation(origin);

    state = WAITING;
    // The animation thread runs from construction and waits until slideOut or slideIn is called.
    start();
  }

  public void start() {
    if (anim == null) {
      anim = new Thread(this);
    }
    anim.setDaemon(true);
    anim.setPriority(Thread.MAX_PRIORITY);
    anim.start();
  }

  public synchronized void stop() {
    if (anim != null) {
      // Tell it to exit at the earliest convenience!
      Thread killme = anim;
      // Clearing anim ends the run loop, which keeps going only while the current thread is anim.
      // The interrupt wakes a thread blocked in wait or sleep.
      anim = null;
      killme.interrupt();
    }
  }

  public synchronized void slideOut() {
    requestFocus();
    state = SLIDING_OUT;
    // Wakes the animation thread if it is blocked in the WAITING case.
    notify();
  }

  public synchronized void slideIn() {
    transferFocus();
    state = SLIDING_IN;
    notify();
  }

  public void run() {
    Thread me = Thread.currentThread();
    while (me == anim) {
      switch (state) {
        case WAITING:
	  try {
	    synchronized (this) {
	      while (state == WAITING)
		wait();
	    }
	  }
	  catch (InterruptedException ie) {}
	  break;
        case SLIDING_OUT:
	  // Keeps stepping while either axis is short of the extent. An overshoot is clamped to the
	  // extent.
	  if (Math.abs(slidePos.x) < Math.abs(slideExtent.x)
              || Math.abs(slidePos.y) < Math.abs(slideExtent.y)) {
	    slidePos.translate(slideInc.x, slideInc.y);
	    if (Math.abs(slidePos.x) > Math.abs(slideExtent.x))
	      slidePos.x = slideExtent.x;
	    if (Math.abs(slidePos.y) > Math.abs(slideExtent.y))
	      slidePos.y = slideExtent.y;

	    if (slidePos.x == slideExtent.x &&
		slidePos.y == slideExtent.y) {
	      // Under the lock, so a slideIn made meanwhile is not overwritten.
	      synchronized (this) { if (state == SLIDING_OUT) state = WAITING; }
	    }
	
	    setLocation(origin.x + slidePos.x, origin.y + slidePos.y);
	
	    try { Thread.sleep(slideDelay); }
	    catch (InterruptedException ie) {}
	  }
	  // Already out: nothing to do but wait.
	  else synchronized (this) { if (state == SLIDING_OUT) state = WAITING; }
	  break;
        case SLIDING_IN:
	  if (slidePos.x != 0 || slidePos.y != 0) {
	    slidePos.translate(-slideInc.x, -slideInc.y);
	    // Stops at the origin, whichever direction the increment points.
	    if ((slideInc.x > 0 && slidePos.x < 0) ||
		(slideInc.x < 0 && slidePos.x > 0))
	      slidePos.x = 0;
	    if ((slideInc.y > 0 && slidePos.y < 0) ||
		(slideInc.y < 0 && slidePos.y > 0))
	      slidePos.y = 0;

	    if (slidePos.x == 0 && slidePos.y == 0) {
	      synchronized (this) { if (state == SLIDING_IN) state = WAITING; }
	    }
	
	    setLocation(origin.x + slidePos.x, origin.y + slidePos.y);
	
	    try { Thread.sleep(slideDelay); }
	    catch (InterruptedException ie) {}
	  }
	  else synchronized (this) { if (state == SLIDING_IN) state = WAITING; }
	  break;
      }
    }
  }

  // ---- Implementation fields ----

  protected volatile Thread anim = null;

  protected static final int WAITING = 0;
  protected static final int SLIDING_OUT = 1;
  protected static final int SLIDING_IN = 2;

  // fields dealing with sliding
  protected Point origin;
  protected Point slideExtent;
  protected Point slideInc;
  protected Point slidePos;
  protected int slideSteps;
  protected int slideDelay;
  protected int state;
}
