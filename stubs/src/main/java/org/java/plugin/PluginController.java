package org.java.plugin;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Module;
import com.google.inject.name.Names;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.java.plugin.extension.AllPluginsClassLoader;
import org.java.plugin.extension.InstanceFactory;

/**
 * Stand-in for the plugin framework (see README.md): registers plugins from their manifests and
 * builds the Guice injector that creates their extensions.
 */
public class PluginController {

    /**
     * Keyed by plugin id, in the order registered.
     */
    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

    private PluginController() {
    }

    /**
     * The injector gets the given modules, this controller and the properties as @Named
     * constants; InstanceFactory hands it out from then on.
     */
    public static PluginController create(final Properties properties, List<? extends Module> modules) {
        final PluginController controller = new PluginController();
        List<Module> all = new ArrayList<Module>(modules);
        all.add(new AbstractModule() {
            @Override
            protected void configure() {
                bind(PluginController.class).toInstance(controller);
                Names.bindProperties(binder(), properties);
            }
        });
        InstanceFactory.getInstance().setInjector(Guice.createInjector(all));
        return controller;
    }

    /**
     * Each URL names a plugin.xml; a manifest that can't be read or a plugin id that is already
     * registered is a JpfException.
     */
    public void registerPlugins(URL[] manifests) throws JpfException {
        for (URL manifest : manifests) {
            Plugin plugin = new Plugin(manifest, this);
            if (plugins.containsKey(plugin.getId())) {
                throw new JpfException("Plugin " + plugin.getId() + " from " + manifest + " is already registered");
            }
            plugins.put(plugin.getId(), plugin);
            AllPluginsClassLoader.getInstance().addPluginClassLoader(plugin.getClassLoader());
        }
    }

    /**
     * Registers, in each folder that exists, every subfolder holding a plugin.xml and every .jar or
     * .zip with a plugin.xml at its root.
     */
    public void registerLocation(File[] locations) throws JpfException {
        List<URL> manifests = new ArrayList<URL>();
        for (File location : locations) {
            File[] files = location.listFiles();
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File file : files) {
                try {
                    File manifest = new File(file, "plugin.xml");
                    if (manifest.isFile()) {
                        manifests.add(manifest.toURI().toURL());
                    } else if (file.getName().matches("(?i).+\\.(jar|zip)") && holdsManifest(file)) {
                        manifests.add(new URL("jar:" + file.toURI() + "!/plugin.xml"));
                    }
                } catch (IOException e) {
                    throw new JpfException("Unable to read plugin " + file, e);
                }
            }
        }
        registerPlugins(manifests.toArray(new URL[0]));
    }

    private static boolean holdsManifest(File archive) throws IOException {
        try (ZipFile zip = new ZipFile(archive)) {
            return zip.getEntry("plugin.xml") != null;
        }
    }

    public Plugin getPlugin(String id) throws PluginLifecycleException {
        Plugin plugin = plugins.get(id);
        if (plugin == null) {
            throw new PluginLifecycleException("No plugin " + id + " registered");
        }
        return plugin;
    }

    public Collection<Plugin> getPlugins() {
        return plugins.values();
    }

    /**
     * A class loader over the plugin's libraries, or the application's class loader when it has
     * none.
     */
    public ClassLoader getPluginClassLoader(Plugin descriptor) {
        return descriptor.getClassLoader();
    }

    public void activatePlugin(Plugin descriptor) {
        // Plugins of this stand-in hold no start code, so there is nothing to start.
    }
}
