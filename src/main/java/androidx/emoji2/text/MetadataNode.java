package androidx.emoji2.text;

import android.util.SparseArray;

/**
 * A node of the codepoint tree: each child is keyed by the next codepoint, and the node that ends
 * an entry's codepoints holds the entry.
 */
public final class MetadataNode {
    public final SparseArray<MetadataNode> children;
    public EmojiMetadata data;

    public MetadataNode(int defaultChildrenSize) {
        this.children = new SparseArray<>(defaultChildrenSize);
    }

    /**
     * Puts entry under its codepoints from start to end, both included.
     */
    public final void put(EmojiMetadata entry, int start, int end) {
        int codepoint = entry.getCodepointAt(start);
        MetadataNode node = this.children.get(codepoint);
        if (node == null) {
            node = new MetadataNode(1);
            this.children.put(codepoint, node);
        }
        if (end > start) {
            node.put(entry, start + 1, end);
        } else {
            node.data = entry;
        }
    }
}
