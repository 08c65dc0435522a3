/*
 * A SpannableStringBuilder that also carries a list of TagRange records and an allCaps flag, both
 * set by callers; this class stores them but never reads them.
 */
package com.belrazo.binder.ui.bbcode;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class TaggedTextBuilder extends SpannableStringBuilder {
    public static class TagRange {
        public int start;
        public int end;
        public String content;
        public int contentStart;
        public int contentEnd;

        public TagRange(int start, int end, String content, int contentStart, int contentEnd) {
            this.start = start;
            this.end = end;
            this.content = content;
            this.contentStart = contentStart;
            this.contentEnd = contentEnd;
        }
    }

    /**
     * Records are kept in the order addTagRange is called, unchecked. getTagRanges returns this
     * list itself, not a copy.
     */
    private List<TagRange> tagRanges = new ArrayList<>();
    public boolean allCaps = false;

    public TaggedTextBuilder(CharSequence text) {
        super(text);
    }

    public void addTagRange(int start, int end, String content, int contentStart, int contentEnd) {
        tagRanges.add(new TagRange(start, end, content, contentStart, contentEnd));
    }

    public List<TagRange> getTagRanges() {
        return tagRanges;
    }
}
