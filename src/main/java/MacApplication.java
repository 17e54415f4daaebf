/*
 * Connects Mac system events to the already built main window and dialog core: opening a file
 * through the system loads it as an image, a quit request runs the dialog core's quit, and the
 * remaining events do nothing.
 */
import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import gui.generic.DialogCore;
import gui.swing.MainWindow;

class MacApplication {
    private MainWindow mw = null;
    private DialogCore dc = null;
    
    public MacApplication(MainWindow mw, DialogCore dc) {
        this.mw = mw;
        this.dc = dc;
    }
    
    /**
     * Registers the handlers on a new Application object; the startup code calls this once, and
     * only when the mrj.version property is set.
     */
    public void addApplicationListener() {
        Application app = new Application();
        app.addApplicationListener(new ApplicationListener() {
            public void handleAbout(ApplicationEvent arg0) {}
            public void handleOpenApplication(ApplicationEvent arg0) {}
            public void handleOpenFile(ApplicationEvent arg0) {
                String filename = arg0.getFilename();
                mw.loadImage(filename);                
            }
            public void handlePreferences(ApplicationEvent arg0) {}
            public void handlePrintFile(ApplicationEvent arg0) {}
            public void handleQuit(ApplicationEvent arg0) {
                dc.doQuit();
            }
            public void handleReOpenApplication(ApplicationEvent arg0) {}            
        });
    }
}
