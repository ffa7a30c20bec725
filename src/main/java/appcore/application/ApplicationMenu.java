package appcore.application;

import javax.swing.JMenuBar;

/**
 * Application component providing a menu bar.
 */

public interface ApplicationMenu extends ApplicationComponent
{
    /**
     * The menu bar is supplied here, separately from the getComponent inherited from
     * ApplicationComponent.
     */
    public JMenuBar getMenu();
}
