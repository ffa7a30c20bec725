package appcore.application;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * TaskPane which will be displays by the application and handled by the taskpanebar.
 * 
 * Every information of the UI defined taskpane gotta be stored by this class. Direct manipulation of the
 * JComponent will produce faults when TaskPanes will be reused, i.e. for some repeating styles.
 * 
 */

public interface ApplicationTaskPane
{
    /**
     * Returns a unique name of the taskpane.
     * 
     * @return String with unique name.
     */
    public String getName();
    
    /**
     * Returns a title of the taskpane, which could accurs multiple times.
     * 
     * @return title of the taskpane or null
     */
    public String getTitle();
    
    /**
     * Help text for the taskpane
     * @return description
     */
    public String getDescription();
    
    /**
     * returns a small icon, usually 16x16
     * @return Icon or null. Null will produce a default style.
     */
    public ImageIcon getIcon();
    
    /**
     * Defines if this panel should be collapsible 
     * @return true if yes, otherwise false
     */
    public boolean isCollapsable();
    
    /**
     * Returns a list of all components which belongs to this panel. The registering
     * component will embed these componends into a panel.
     * @return List of all JComponents belongs to this taskpane, can be empty but not null.
     */
    public List<JComponent> getComponents();
}
