/*
 * A Reader whose source is always a File; it adds nothing else.
 */
package appcore.io;

import java.io.File;

public interface FileReader<T> extends Reader<File,T>{

}
