package org.java.plugin.registry;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Named;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.java.plugin.JpfException;
import org.java.plugin.Plugin;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.extension.InstanceFactory;
import org.java.plugin.extension.annotations.Nullable;
import org.java.plugin.extension.converter.TypeConverter;

/**
 * Stand-in for the plugin framework (see README.md): an extension that a plugin declares of some
 * plugin's extension point, with its parameters.
 */
public class Extension {

    private final Plugin declaring;
    final String pluginId;
    final String pointId;
    private final String id;
    private final List<Parameter> parameters;

    public Extension(Plugin declaring, String pluginId, String pointId, String id, List<Parameter> parameters) {
        this.declaring = declaring;
        this.pluginId = pluginId;
        this.pointId = pointId;
        this.id = id;
        this.parameters = parameters;
    }

    public Plugin getDeclaringPluginDescriptor() {
        return declaring;
    }

    /**
     * The raw value of the first parameter with this id, else the point's default value, else null.
     */
    public String get(String id) {
        List<Parameter> found = getParameters(id);
        if (!found.isEmpty()) {
            return found.get(0).value;
        }
        try {
            ExtensionPoint point = declaring.getController().getPlugin(pluginId).getExtensionPoint(pointId);
            return point == null ? null : point.defaults.get(id);
        } catch (PluginLifecycleException e) {
            return null;
        }
    }

    /**
     * The value converted to String, Boolean, Class, Icon or Type; classes and resources come from
     * the declaring plugin's class loader.
     */
    public Object get(String id, Class<?> type) {
        String value = get(id);
        ClassLoader loader = declaring.getController().getPluginClassLoader(declaring);
        if (type == String.class) {
            return value;
        } else if (type == Boolean.class) {
            return value == null ? null : Boolean.valueOf(value);
        } else if (type == Class.class || type == Type.class) {
            return TypeConverter.getType(value, loader);
        } else if (type == Icon.class) {
            URL resource = value == null ? null : loader.getResource(value);
            return resource == null ? null : new ImageIcon(resource);
        }
        throw new IllegalArgumentException("Unsupported parameter type " + type);
    }

    public List<Parameter> getParameters(String id) {
        List<Parameter> found = new ArrayList<Parameter>();
        for (Parameter parameter : parameters) {
            if (parameter.id.equals(id)) {
                found.add(parameter);
            }
        }
        return found;
    }

    /**
     * Creates the class named by the "class" parameter. An @Inject constructor gets its @Named and
     * @Nullable parameters from this extension and all others from the injector, which then
     * injects the members; any other class is created by the injector.
     */
    public Object createInstance() throws JpfException {
        try {
            Class<?> type = (Class<?>) get("class", Class.class);
            Injector injector = InstanceFactory.getInstance().getInjector();
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                if (constructor.isAnnotationPresent(Inject.class)) {
                    constructor.setAccessible(true);
                    Object instance = constructor.newInstance(arguments(constructor, injector));
                    injector.injectMembers(instance);
                    return instance;
                }
            }
            return injector.getInstance(type);
        } catch (Exception e) {
            throw new JpfException("Unable to create the instance of " + this, e);
        }
    }

    private Object[] arguments(Constructor<?> constructor, Injector injector) {
        Type[] types = constructor.getGenericParameterTypes();
        Class<?>[] classes = constructor.getParameterTypes();
        Annotation[][] annotations = constructor.getParameterAnnotations();
        Object[] arguments = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String name = null;
            boolean nullable = false;
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Named) {
                    name = ((Named) annotation).value();
                } else if (annotation instanceof Nullable) {
                    name = ((Nullable) annotation).value();
                    nullable = true;
                }
            }
            if (name == null) {
                arguments[i] = injector.getInstance(Key.get(types[i]));
                continue;
            }
            if (classes[i] == List.class) {
                List<String> values = new ArrayList<String>();
                for (Parameter parameter : getParameters(name)) {
                    values.add(parameter.value);
                }
                arguments[i] = values;
            } else {
                arguments[i] = get(name, classes[i]);
            }
            if (!nullable && (arguments[i] == null || arguments[i].equals(Collections.emptyList()))) {
                throw new IllegalArgumentException("Parameter " + name + " is missing");
            }
        }
        return arguments;
    }

    @Override
    public String toString() {
        return "Extension " + id + " of " + pluginId + "@" + pointId + " declared by " + declaring.getId();
    }

    /**
     * One parameter of an extension.
     */
    public static class Parameter {

        private final String id;
        private final String value;

        public Parameter(String id, String value) {
            this.id = id;
            this.value = value;
        }

        public String rawValue() {
            return value;
        }
    }
}
