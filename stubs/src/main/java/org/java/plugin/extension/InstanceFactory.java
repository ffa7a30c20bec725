package org.java.plugin.extension;

import com.google.inject.Injector;

/**
 * Stand-in for the plugin framework (see README.md): hands out instances from the injector of the
 * latest PluginController.create.
 */
public class InstanceFactory {

    private static final InstanceFactory INSTANCE = new InstanceFactory();

    private volatile Injector injector;

    public static InstanceFactory getInstance() {
        return INSTANCE;
    }

    public <T> T get(Class<T> type) {
        return injector.getInstance(type);
    }

    public Injector getInjector() {
        return injector;
    }

    public void setInjector(Injector injector) {
        this.injector = injector;
    }
}
