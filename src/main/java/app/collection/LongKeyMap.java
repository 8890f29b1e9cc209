package app.collection;

import androidx.collection.LongSparseArray;

public final class LongKeyMap<V> extends LongSparseArray<V> {
}
