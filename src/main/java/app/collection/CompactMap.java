package app.collection;

import androidx.collection.ArrayMap;

public final class CompactMap<K, V> extends ArrayMap<K, V> {
}
