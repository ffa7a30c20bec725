package appcore.application;

import java.util.List;

/**
 * Wrapper interface for defining taskpanes.
 */
public interface ApplicationTaskPaneBar extends ApplicationComponent
{
    /**
     * Looks up a task pane by its unique name, as listed in getLayout.
     */
    public ApplicationTaskPane getTaskPane(String name);
    
    /**
     * Returns a layout with all taskane names which should be used by layout
     * managers.
     * 
     * @return List of all names.
     */
    public List<String> getLayout( );
    
}
