// Stand-in for an unidentified local file-chooser library (named net.a.a in the code): one file or folder of the list.
package net.a.a;

import java.io.File;

public class g {
    /** Absolute path of the file. */
    public String b;

    final String name;
    final boolean directory;

    g(File file) {
        this.b = file.getAbsolutePath();
        this.name = file.getName();
        this.directory = file.isDirectory();
    }

    @Override
    public String toString() {
        return directory ? name + "/" : name;
    }
}
