// Stand-in for an unidentified local file-chooser library (named net.a.a in the code): the browsed folder and the selection.
package net.a.a;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileListController {
    private final File root;
    private File current;
    private final Map<String, g> selected = new LinkedHashMap<>();
    private final l owner;

    FileListController(l owner, File root) {
        this.owner = owner;
        this.root = root;
        this.current = root;
    }

    File currentFolder() {
        return current;
    }

    /** Entries of the current folder: folders first, then files, each sorted by name. */
    List<g> entries() {
        List<g> items = new ArrayList<>();
        File[] files = current.listFiles();
        if (files == null) {
            return items;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                if (f1.isDirectory() != f2.isDirectory()) {
                    return f1.isDirectory() ? -1 : 1;
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
        for (File file : files) {
            if (!file.isHidden()) {
                items.add(new g(file));
            }
        }
        return items;
    }

    void open(g folder) {
        current = new File(folder.b);
        owner.refresh();
    }

    boolean isSelected(g item) {
        return selected.containsKey(item.b);
    }

    void toggle(g item) {
        if (selected.remove(item.b) == null) {
            selected.put(item.b, item);
        }
        owner.selectionChanged(d());
    }

    /** The selected files, in the order they were picked. */
    public ArrayList<g> d() {
        return new ArrayList<>(selected.values());
    }

    /** Goes up one folder; false when already at the root, so the caller handles back itself. */
    public boolean z() {
        if (current.equals(root) || current.getParentFile() == null) {
            return false;
        }
        current = current.getParentFile();
        owner.refresh();
        return true;
    }
}
