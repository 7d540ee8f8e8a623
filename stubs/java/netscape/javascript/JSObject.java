/*
 * Stand-in for netscape.javascript.JSObject of the browser's Java Plug-in, the host that ran
 * the applet: JDK 17's jdk.jsobject has the class without getWindow(Applet). Only the two
 * members SlowArrow calls are here. The page's top window is the applet's top-level AWT window,
 * and "top.close()" closes it as a click on its close box would (appletviewer.AppletViewer, the
 * stand-in browser, then ends).
 */
package netscape.javascript;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;

public class JSObject {
    private final Window window;

    private JSObject(Window window) {
        this.window = window;
    }

    public static JSObject getWindow(Applet applet) {
        Component c = applet;
        while (c != null && !(c instanceof Window))
            c = c.getParent();
        return new JSObject((Window) c);
    }

    public Object eval(String script) {
        if (script.trim().equals("top.close()") && window != null)
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        return null;
    }
}
