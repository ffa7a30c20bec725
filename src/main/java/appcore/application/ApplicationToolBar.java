package appcore.application;

import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Interface for toolbars.
 * 
 * A toolbar controls the visibility and the content of the toolbars.
 * The toolbars and its components are n:m mapped. The ids must be unqiue.
 */

public interface ApplicationToolBar extends ApplicationComponent
{
    /** Small Gab value.**/
    public static final String SMALL_GAP = " ";
    /** Medium Gab Value.**/
    public static final String MEDIUM_GAP = "  ";
    /** Big Gab value.**/
    public static final String BIG_GAP = "   ";
    /** Value for flexible area.**/
    public static final String FLEXBLE_GAP = "\t";
    /** Value for separators.**/
    public static final String SEPARATOR = "-";

    /**
     * Get the registered Action for a id.
     * 
     * @param id
     *            key
     * @return registered Action for the id.
     */
    public Action getAction( String id );

    /**
     * Get the registered JComponent for a id.
     * 
     * @param id
     *            key
     * @return registered JComponent for the id.
     */
    public JComponent getComponent( String id );

    /**
     * Returns a list of ids which represents the layout of the toolbar.
     * 
     * With this information it is possible to set multiple toolbars with the same
     * interface for components but a different layout of the components.
     * 
     * @return List a layout with all ids.
     */
    public List<String> getLayout( );

}
