/*
 * Describes a file format by its sorted extensions plus an optional icon, name and description.
 * Two types count as the same format whenever they share an extension, and the registry merge and
 * the reader lookups rely on this through equals and contains.
 */
package appcore.io;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.java.plugin.extension.annotations.Nullable;

public class FileType {

	private List<String> extensions;
	private Icon icon;
	private String name;
	private String description;
	
	/**
	 * The shorter constructors pass a null icon and an empty name and description.
	 */
	public FileType(List<String> extensions) {
		this(extensions, null);
	}

	public FileType(List<String> extensions, Icon icon) {
		this(extensions, icon, "");
	}

	public FileType(List<String> extensions, Icon icon, String name) {
		this(extensions, icon, name, "");
	}

	/**
	 * Extensions are copied and sorted. A null name or description becomes empty; the icon may stay
	 * null.
	 */
	@Inject
	public FileType(@Named("extension") List<String> extensions, @Nullable("icon") Icon icon, @Nullable("name") String name, @Nullable("description") String description) {
		if(extensions == null || extensions.size() == 0)
			throw new IllegalArgumentException("You have to provide at least one file extension for a valid file type!");
		this.extensions = new ArrayList<String>(extensions);
		Collections.sort(this.extensions);
		this.name = name == null ? "" : name;
		this.description = description == null ? "" : description;
		this.icon = icon;
	}



	public Icon getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Read-only view of the sorted copy made in the constructor.
	 */
	public List<String> getExtensions() {
		return Collections.unmodifiableList(extensions);
	}

	@Override
	public int hashCode() {
		// Types sharing any one extension are equal, so all types share one hash code.
		return 0;
	}

	/**
	 * Matches as soon as one extension of o is among this type's own, so [jpeg, jpg] equals [jpg,
	 * png], and a one-extension probe equals every type that lists it.
	 */
	@Override
	public boolean equals(Object o) {
		if(o == null)
			return false;
		if(!(o instanceof FileType))
			return false;
		FileType t = (FileType) o;
		for (String extension : t.getExtensions()) {
			if (extensions.contains(extension))
				return true;

		}
		return false;
	}

	@Override
	public String toString() {
		// For name Image and extensions [png, gif] this gives FileType(Image) [gif, png], because
		// the constructor sorts the extensions.
		return "FileType(" + getName() + ") " +getExtensions();
	}
	
}
