/*
 * Sort keys for file lists, each mapping to a Comparator over java.io.File. NAME sorts by name
 * ascending, DATE by modification time with the newest first, and SIZE by length ascending. A
 * fresh comparator object is created on every call.
 */
package com.util.file;

import java.io.File;
import java.util.Comparator;

public enum FileSortOrder
{
    NAME,
    DATE,
    SIZE;
    
    public Comparator<File> getComparator()
    {
        // Dispatches on the ordinal, so reordering or inserting constants changes which comparator
        // each key gets. The null default is not reached by the three current constants.
        switch (ordinal()) {
            case 0:
                return new Comparator<File>()
                {
                    @Override
                    public int compare(File file1, File file2)
                    {
                        return compareFiles(file1, file2);
                    }
                    
                    public int compareFiles(File file1, File file2)
                    {
                        // String.compareTo is case-sensitive, so uppercase names sort before
                        // lowercase ones. Directories and files are mixed together.
                        return file1.getName().compareTo(file2.getName());
                    }
                };
            case 1:
                return new Comparator<File>()
                {
                    @Override
                    public int compare(File file1, File file2)
                    {
                        return compareFiles(file1, file2);
                    }
                    
                    public int compareFiles(File file1, File file2)
                    {
                        // The arguments are swapped so that the newest file sorts first.
                        // lastModified gives 0 for missing files, so they sort last.
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                };
            case 2:
                return new Comparator<File>()
                {
                    @Override
                    public int compare(File file1, File file2)
                    {
                        return compareFiles(file1, file2);
                    }
                    
                    public int compareFiles(File file1, File file2)
                    {
                        // Directories compare by whatever File.length reports for them, not by the
                        // total size of their contents.
                        return Long.compare(file1.length(), file2.length());
                    }
                };
            default:
                return null;
        }
    }
}
