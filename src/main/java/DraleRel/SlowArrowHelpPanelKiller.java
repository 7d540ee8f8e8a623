package DraleRel;

import java.awt.Point;
import java.awt.event.MouseEvent;

// Class to kill the help screen ( by mouse click).

class SlowArrowHelpPanelKiller extends SlowArrowKiller {
    SlowArrowHelpPanelKiller (Point origin, Point slideExtent, int slideSteps, int slideDelay,
            SlowArrow parent) {
        super(origin, slideExtent, slideSteps, slideDelay, parent);
    }

    /**
     * A click anywhere on the killer closes the help screen; the event is consumed first.
     */
    public void mouseClicked (MouseEvent e) {
        e.consume();
        parent.hideHelpPanel();
    }
}
