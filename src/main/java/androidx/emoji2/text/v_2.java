package androidx.emoji2.text;

import android.util.SparseArray;

/**
 * A node of the codepoint tree: each child is keyed by the next codepoint, and the node that ends
 * an entry's codepoints holds the entry.
 */
public final class v_2 {
    public final SparseArray<v_2> children;
    public p_2 data;

    public v_2(int defaultChildrenSize) {
        this.children = new SparseArray<>(defaultChildrenSize);
    }

    /**
     * Puts entry under its codepoints from start to end, both included.
     */
    public final void a(p_2 entry, int start, int end) {
        int codepoint = entry.a(start);
        v_2 node = this.children.get(codepoint);
        if (node == null) {
            node = new v_2(1);
            this.children.put(codepoint, node);
        }
        if (end > start) {
            node.a(entry, start + 1, end);
        } else {
            node.data = entry;
        }
    }
}
