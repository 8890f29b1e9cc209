package app.flatbuffer;

import java.nio.ByteBuffer;

/**
 * A flatbuffer table at position in buffer. Its vtable lies at position minus the int stored
 * there; the vtable's first short is its own size in bytes.
 */
public class Table {
    public ByteBuffer buffer;
    public int position;

    /**
     * Returns the offset of the field at vtable slot vtableOffset (4 for the first field, then in
     * steps of 2), relative to position, or 0 when the table does not hold the field.
     */
    public final int offset(int vtableOffset) {
        int vtable = this.position - this.buffer.getInt(this.position);
        return vtableOffset < this.buffer.getShort(vtable) ? this.buffer.getShort(vtable + vtableOffset) : 0;
    }

    public final Table assign(int position, ByteBuffer buffer) {
        this.position = position;
        this.buffer = buffer;
        return this;
    }
}
