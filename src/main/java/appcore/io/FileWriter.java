/*
 * A Writer whose target is always a File; it adds nothing else.
 */
package appcore.io;

import java.io.File;

public interface FileWriter<T> extends Writer<File, T>{

}
