package org.java.plugin.extension.converter;

import com.google.inject.util.Types;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the plugin framework (see README.md): turns a type name such as
 * "java.util.List&lt;java.lang.String&gt;" into a Type.
 */
public class TypeConverter {

    /**
     * Null for a null or empty name; an unknown class is an IllegalArgumentException.
     */
    public static Type getType(String name, ClassLoader loader) {
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        return parse(name.replaceAll("\\s", ""), new int[1], loader);
    }

    private static Type parse(String name, int[] position, ClassLoader loader) {
        int start = position[0];
        while (position[0] < name.length() && "<,>".indexOf(name.charAt(position[0])) < 0) {
            position[0]++;
        }
        String className = name.substring(start, position[0]);
        Class<?> raw;
        try {
            raw = Class.forName(className, false, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown class " + className, e);
        }
        if (position[0] == name.length() || name.charAt(position[0]) != '<') {
            return raw;
        }
        List<Type> arguments = new ArrayList<Type>();
        do {
            position[0]++;
            arguments.add(parse(name, position, loader));
        } while (name.charAt(position[0]) == ',');
        position[0]++;
        return Types.newParameterizedTypeWithOwner(raw.getEnclosingClass(), raw, arguments.toArray(new Type[0]));
    }
}
