/*
 * Builds Comparator<MediaItem> objects that sort by name, size, duration, date or extension, in
 * either direction. Each concrete class supplies only compareItems, an ascending comparison.
 * AbstractFileComparator swaps the arguments when descending, so that one comparison serves both
 * orders. createComparator and createQueryComparator map integer sort codes to comparators, and
 * both return null for a code they do not match.
 */
package com.pelmetor.sharetransferfile.media;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.sharetransferfile.util.FilePathUtils;

import java.util.Comparator;

public class FileComparators {
    private static final int SORT_NAME = 1;
    private static final int SORT_SIZE = 2;
    private static final int SORT_DURATION = 3;
    private static final int SORT_DATE = 3;
    private static final int SORT_TYPE = 4;

    abstract static class AbstractFileComparator implements Comparator<MediaItem> {

        private boolean ascending = true;

        @Override
        public int compare(final MediaItem a, final MediaItem b) {
            return compareOriented(a, b);
        }

        public int compareOriented(final MediaItem a, final MediaItem b) {
            // Swapping a and b flips the sign of the result: sizes 5 and 9 give -1 ascending and 1
            // descending.
            return ascending ? compareItems(a, b) : compareItems(b, a);
        }

        protected abstract int compareItems(MediaItem a, MediaItem b);

        AbstractFileComparator() {
            // The no-argument form sorts ascending.
            this(true);
        }

        AbstractFileComparator(boolean asc) {
            ascending = asc;
        }
    }

    /**
     * Sorts items by name, ignoring case.
     *
     */
    static class NameComparator extends AbstractFileComparator {
        public NameComparator(final boolean ascending) {
            super(ascending);
        }

        @Override
        protected int compareItems(MediaItem a, MediaItem b) {
            try{
                // Lowercasing puts "apple" before "Banana", which a plain compareTo places after
                // it. A null name on either side makes the pair compare as equal instead of
                // throwing.
                return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
            } catch (NullPointerException ex){
                return 0;
            }
        }
    }

    /**
     * Sorts items by size.
     *
     */
    static class SizeComparator extends AbstractFileComparator {

        public SizeComparator(final boolean ascending) {
            super(ascending);
        }

        @Override
        protected int compareItems(final MediaItem a, final MediaItem b) {
            // Boxing a.size lets compareTo compare the two long sizes by number.
            return Long.valueOf(a.size).compareTo(b.size);
        }
    }

    /**
     * Sorts items by duration.
     *
     */
    static class DurationComparator extends AbstractFileComparator {
        public DurationComparator(final boolean ascending) {
            super(ascending);
        }

        @Override
        protected int compareItems(final MediaItem a, final MediaItem b) {
            // Durations are stored as strings and must hold whole numbers; a null or non-numeric
            // value makes parseLong throw NumberFormatException out of the sort.
            return Long.valueOf(Long.parseLong(a.getDuration())).compareTo(Long.parseLong(b.getDuration()));
        }
    }

    /**
     * Sorts items by date (seconds as digits), oldest first.
     */
    static class DateComparator extends AbstractFileComparator {
        public DateComparator(final boolean ascending) {
            super(ascending);
        }

        @Override
        protected int compareItems(final MediaItem a, final MediaItem b) {
            // Parsing gives numeric order, so "120" sorts before "1000", the reverse of plain
            // string order. Dates carry the same whole-number rule as durations.
            return Long.compare(Long.parseLong(a.getDate()), Long.parseLong(b.getDate()));
        }
    }

    /**
     * Sorts items by the extension of their name.
     *
     */
    static class TitleComparator extends AbstractFileComparator {
        public TitleComparator(final boolean ascending) {
            super(ascending);
        }

        @Override
        protected int compareItems(final MediaItem a, final MediaItem b) {
            // Items with the same extension compare as equal, and a stable sort such as
            // Collections.sort leaves them in their previous order.
            return FilePathUtils.getExtension(a.name).compareTo(FilePathUtils.getExtension(b.name));
        }
    }

    /**
     * Code 3 matches SORT_DATE in this switch and yields a DateComparator.
     */
    public static Comparator<MediaItem> createComparator(final int sortby, boolean asc) {
        switch (sortby) {
            case SORT_NAME:
                return new NameComparator(asc);
            case SORT_SIZE:
                return new SizeComparator(asc);
            case SORT_DATE:
                return new DateComparator(asc);
            case SORT_TYPE:
                return new TitleComparator(asc);
            default:
                // Collections.sort given this null uses the elements' natural ordering.
                return null;
        }
    }

    /**
     * In this variant, the size and type codes also give name order. Only the duration code
     * differs from name order.
     */
    public static Comparator<MediaItem> createQueryComparator(final int sortby, boolean asc) {
        switch (sortby) {
            case SORT_NAME:
                return new NameComparator(asc);
            case SORT_SIZE:
                return new NameComparator(asc);
            case SORT_DURATION:
                return new DurationComparator(asc);
            case SORT_TYPE:
                return new NameComparator(asc);
            default:
                return null;
        }
    }
}
