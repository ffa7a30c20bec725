package org.java.plugin;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the plugin framework (see README.md): a plugin read from its plugin.xml manifest.
 * It is also the descriptor that Extension.getDeclaringPluginDescriptor() returns.
 */
public class Plugin {

    private final PluginController controller;
    private final String id;
    private final ClassLoader classLoader;
    private final Map<String, ExtensionPoint> extensionPoints = new HashMap<String, ExtensionPoint>();
    private final List<Extension> extensions = new ArrayList<Extension>();

    /**
     * Reads the manifest with the JDK's parser, without fetching its DTD. The class loader covers
     * the manifest's libraries, resolved against its URL.
     */
    Plugin(URL manifest, PluginController controller) throws JpfException {
        this.controller = controller;
        Element root;
        List<URL> libraries = new ArrayList<URL>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            try (InputStream in = manifest.openStream()) {
                root = factory.newDocumentBuilder().parse(in).getDocumentElement();
            }
            for (Element library : elements(root, "library")) {
                libraries.add(new URL(manifest, library.getAttribute("path")));
            }
        } catch (Exception e) {
            throw new JpfException("Unable to read plugin manifest " + manifest, e);
        }
        id = root.getAttribute("id");
        ClassLoader application = Plugin.class.getClassLoader();
        classLoader = libraries.isEmpty() ? application : new URLClassLoader(libraries.toArray(new URL[0]), application);
        for (Element point : elements(root, "extension-point")) {
            Map<String, String> defaults = new HashMap<String, String>();
            for (Element parameter : elements(point, "parameter-def")) {
                defaults.put(parameter.getAttribute("id"), attribute(parameter, "default-value"));
            }
            extensionPoints.put(point.getAttribute("id"), new ExtensionPoint(this, point.getAttribute("id"), defaults));
        }
        for (Element extension : elements(root, "extension")) {
            List<Extension.Parameter> parameters = new ArrayList<Extension.Parameter>();
            for (Element parameter : elements(extension, "parameter")) {
                parameters.add(new Extension.Parameter(parameter.getAttribute("id"), attribute(parameter, "value")));
            }
            extensions.add(new Extension(this, extension.getAttribute("plugin-id"), extension.getAttribute("point-id"),
                            extension.getAttribute("id"), parameters));
        }
    }

    private static List<Element> elements(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public String getId() {
        return id;
    }

    public PluginController getController() {
        return controller;
    }

    ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * The point that this plugin declares, or null.
     */
    public ExtensionPoint getExtensionPoint(String id) {
        return extensionPoints.get(id);
    }

    public List<Extension> getExtensions() {
        return extensions;
    }
}
