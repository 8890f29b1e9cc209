package androidx.emoji2.text;

import app.actionmode.ActionModeCallbackAdapter;
import app.flatbuffer.MetadataList;
import app.flatbuffer.Table;

/**
 * One entry of the metadata list that an ActionModeCallbackAdapter holds as first: the item table
 * at index.
 */
public final class EmojiMetadata {
    public final ActionModeCallbackAdapter owner;
    public final int index;

    public EmojiMetadata(ActionModeCallbackAdapter owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    /**
     * Returns the codepoint at position i of this entry.
     */
    public final int getCodepointAt(int i) {
        Table item = getMetadataItem();
        int vector = vector(item, 16);
        return item.buffer.getInt(vector + 4 + i * 4);
    }

    /**
     * Returns the number of codepoints, 0 when the item has none.
     */
    public final int getCodepointsLength() {
        Table item = getMetadataItem();
        return item.offset(16) != 0 ? item.buffer.getInt(vector(item, 16)) : 0;
    }

    /**
     * Returns the item table of this entry.
     */
    public final Table getMetadataItem() {
        MetadataList list = (MetadataList) this.owner.first;
        int items = vector(list, 6);
        int element = items + 4 + this.index * 4;
        return new Table().assign(element + list.buffer.getInt(element), list.buffer);
    }

    /**
     * Returns where the vector that the field at slot holds starts: at its length.
     */
    private static int vector(Table table, int slot) {
        int field = table.position + table.offset(slot);
        return field + table.buffer.getInt(field);
    }
}
