package org.java.plugin;

/**
 * Stand-in for the plugin framework (see README.md): a plugin that is asked for but not there.
 */
public class PluginLifecycleException extends JpfException {

    public PluginLifecycleException(String message) {
        super(message);
    }
}
