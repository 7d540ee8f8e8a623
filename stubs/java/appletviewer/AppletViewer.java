/*
 * Stand-in for the Web browser that hosted the applet: no browser here runs Java applets. It
 * does the browser's part and no more: a window of the applet's size (width and height as in
 * SlowArrowConfig unless given), an AppletStub whose getParameter answers the name=value pairs
 * of the command line as an applet tag's params would, then init() and start(). When the window
 * is closed (by its close box, or by the page's JavaScript "top.close()" through the JSObject
 * stand-in), the applet is stopped and destroyed, and the browser ends.
 * Start: java --limit-modules java.desktop -cp CLASSPATH appletviewer.AppletViewer CLASS [name=value ...]
 */
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Hashtable;

public class AppletViewer implements AppletStub {
    private final Hashtable params = new Hashtable();
    private final Frame frame;

    /** Adds the applet to a window of its size and shows it; init() and start() are the caller's. */
    public AppletViewer(Applet applet, String[] nameValuePairs) {
        for (int i = 0; i < nameValuePairs.length; i++) {
            int eq = nameValuePairs[i].indexOf('=');
            if (eq > -1)
                params.put(nameValuePairs[i].substring(0, eq), nameValuePairs[i].substring(eq + 1));
        }
        applet.setStub(this);
        frame = new Frame(applet.getClass().getName());
        frame.add(applet);
        frame.addNotify();
        Insets in = frame.getInsets();
        frame.setSize(size("width", 1024) + in.left + in.right, size("height", 768) + in.top + in.bottom);
        frame.setVisible(true);
    }

    public static void main(String[] args) throws Exception {
        final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        String[] pairs = new String[args.length - 1];
        System.arraycopy(args, 1, pairs, 0, pairs.length);
        final AppletViewer viewer = new AppletViewer(applet, pairs);
        viewer.frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                viewer.frame.dispose();
                System.exit(0);
            }
        });
        applet.init();
        applet.start();
    }

    private int size(String name, int dflt) {
        String value = getParameter(name);
        return value == null ? dflt : Integer.parseInt(value.trim());
    }

    public String getParameter(String name) {
        return (String) params.get(name);
    }

    public boolean isActive() {
        return frame.isShowing();
    }

    public URL getDocumentBase() {
        return null;
    }

    public URL getCodeBase() {
        return null;
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
