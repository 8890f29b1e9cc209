package app.collection;

import androidx.collection.SimpleArrayMap;

public final class SimpleMap<K, V> extends SimpleArrayMap<K, V> {
}
