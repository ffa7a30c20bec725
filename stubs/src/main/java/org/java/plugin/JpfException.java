package org.java.plugin;

/**
 * Stand-in for the plugin framework (see README.md): a failure while reading plugins or creating
 * an extension's instance.
 */
public class JpfException extends Exception {

    public JpfException(String message) {
        super(message);
    }

    public JpfException(String message, Throwable cause) {
        super(message, cause);
    }
}
