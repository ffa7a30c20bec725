package org.java.plugin.extension.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the plugin framework (see README.md): marks a constructor parameter that
 * Extension.createInstance() fills from the extension's parameter of this id, or leaves null.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Nullable {

    String value();
}
