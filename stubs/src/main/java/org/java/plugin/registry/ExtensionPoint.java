package org.java.plugin.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.java.plugin.Plugin;

/**
 * Stand-in for the plugin framework (see README.md): an extension point that a plugin declares,
 * with the default values of its parameters.
 */
public class ExtensionPoint {

    private final Plugin plugin;
    private final String id;
    final Map<String, String> defaults;

    public ExtensionPoint(Plugin plugin, String id, Map<String, String> defaults) {
        this.plugin = plugin;
        this.id = id;
        this.defaults = defaults;
    }

    /**
     * The extensions of all registered plugins that name this point, in the order registered.
     */
    public List<Extension> getAvailableExtensions() {
        List<Extension> available = new ArrayList<Extension>();
        for (Plugin registered : plugin.getController().getPlugins()) {
            for (Extension extension : registered.getExtensions()) {
                if (extension.pluginId.equals(plugin.getId()) && extension.pointId.equals(id)) {
                    available.add(extension);
                }
            }
        }
        return available;
    }
}
