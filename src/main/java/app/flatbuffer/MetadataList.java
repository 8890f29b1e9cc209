package app.flatbuffer;

/**
 * The root table of emoji metadata. Its field at slot 6 is the vector of item tables; an item
 * holds its id at slot 4 and the vector of its codepoints at slot 16.
 */
public final class MetadataList extends Table {
}
