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
    private final Map<String, FileItem> selected = new LinkedHashMap<>();
    private final FileChooserFragment owner;

    FileListController(FileChooserFragment owner, File root) {
        this.owner = owner;
        this.root = root;
        this.current = root;
    }

    File currentFolder() {
        return current;
    }

    /** Entries of the current folder: folders first, then files, each sorted by name. */
    List<FileItem> entries() {
        List<FileItem> items = new ArrayList<>();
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
                items.add(new FileItem(file));
            }
        }
        return items;
    }

    void open(FileItem folder) {
        current = new File(folder.path);
        owner.refresh();
    }

    boolean isSelected(FileItem item) {
        return selected.containsKey(item.path);
    }

    void toggle(FileItem item) {
        if (selected.remove(item.path) == null) {
            selected.put(item.path, item);
        }
        owner.selectionChanged(getSelectedFiles());
    }

    /** The selected files, in the order they were picked. */
    public ArrayList<FileItem> getSelectedFiles() {
        return new ArrayList<>(selected.values());
    }

    /** Goes up one folder; false when already at the root, so the caller handles back itself. */
    public boolean goUp() {
        if (current.equals(root) || current.getParentFile() == null) {
            return false;
        }
        current = current.getParentFile();
        owner.refresh();
        return true;
    }
}
