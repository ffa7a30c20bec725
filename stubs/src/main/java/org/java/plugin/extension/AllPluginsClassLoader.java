package org.java.plugin.extension;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the plugin framework (see README.md): loads a class through the application's
 * class loader, else through the class loader of each registered plugin.
 */
public class AllPluginsClassLoader extends ClassLoader {

    private static final AllPluginsClassLoader INSTANCE = new AllPluginsClassLoader();

    private final List<ClassLoader> pluginLoaders = new CopyOnWriteArrayList<ClassLoader>();

    private AllPluginsClassLoader() {
        super(AllPluginsClassLoader.class.getClassLoader());
    }

    public static AllPluginsClassLoader getInstance() {
        return INSTANCE;
    }

    public void addPluginClassLoader(ClassLoader loader) {
        if (loader != getParent()) {
            pluginLoaders.add(loader);
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        for (ClassLoader loader : pluginLoaders) {
            try {
                return loader.loadClass(name);
            } catch (ClassNotFoundException e) {
                // try the next plugin
            }
        }
        throw new ClassNotFoundException(name);
    }
}
