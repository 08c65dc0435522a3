// Stand-in for an unidentified local file-chooser library (named net.a.a in the code): one file or folder of the list.
package net.a.a;

import java.io.File;

public class FileItem {
    /** Absolute path of the file. */
    public String path;

    final String name;
    final boolean directory;

    FileItem(File file) {
        this.path = file.getAbsolutePath();
        this.name = file.getName();
        this.directory = file.isDirectory();
    }

    @Override
    public String toString() {
        return directory ? name + "/" : name;
    }
}
