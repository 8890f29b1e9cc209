/*
 * Adapts a platform ActionMode.Callback to the app's ActionModeCallback. It caches one
 * PlatformActionMode per ActionMode2 and one Menu wrapper per MenuModel, so the platform callback
 * sees the same wrappers across calls. Each constructor gives the four Object fields a different
 * layout, and those layouts also serve animation tracking, dependency ordering, a view reset and
 * an emoji metadata index. A method works only on an instance whose constructor gave its fields
 * the types that method casts to.
 */
package app.actionmode;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.emoji2.text.EmojiMetadata;
import androidx.emoji2.text.MetadataNode;

import app.anim.StateAnimation;
import app.callback.Resettable;
import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.util.Preconditions;
import app.flatbuffer.MetadataList;
import app.flatbuffer.Table;
import app.menu.MenuItemWrapper;
import app.menu.MenuModel;
import app.menu.MenuWrapper;
import app.pool.ObjectPool;
import app.pool.PooledItem;
import app.widget.AnimatorCallback;

import java.util.ArrayList;
import java.util.HashSet;

public final class ActionModeCallbackAdapter implements ActionModeCallback, Resettable {

    /**
     * Typed by whichever constructor ran, and this field and the next three change meaning
     * together.
     */
    public Object first;
    public Object second;
    public Object entries;
    public Object lookup;

    /**
     * The value of i selects the layout: 2 for dependency ordering, 5 for four empty maps, 6 for
     * animation tracking, and anything else for object pools.
     */
    public ActionModeCallbackAdapter(int i) {
        if (i != 2) {
            if (i != 5) {
                if (i != 6) {
                    this.first = new ObjectPool(256, 0);
                    this.second = new ObjectPool(256, 0);
                    this.entries = new ObjectPool(256, 0);
                    this.lookup = new PooledItem[32];
                    return;
                }
                entries = new ArrayList();
                first = null;
                second = null;
                // Here first and second stay null, so the callback methods and reset throw
                // NullPointerException on an instance built this way.
                lookup = new AnimatorCallback(7, this);
                return;
            }
            this.first = new ArrayMap();
            this.second = new SparseArray();
            this.entries = new LongSparseArray();
            this.lookup = new ArrayMap();
            return;
        }
        first = new ObjectPool(10, 1);
        lookup = new SimpleArrayMap();
        entries = new ArrayList();
        second = new HashSet();
    }

    /**
     * Leaves every field null. The action mode callbacks need first as ActionMode.Callback, second
     * as Context, entries as ArrayList and lookup as SimpleArrayMap.
     */
    public ActionModeCallbackAdapter() {
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode2 actionMode2, MenuModel menu) {
        // Both arguments go through the caches, so repeated calls pass the platform callback the
        // same wrapper objects.
        return ((ActionMode.Callback) this.first)
                .onPrepareActionMode(this.getActionModeWrapper(actionMode2), this.getMenuWrapper(menu));
    }

    @Override
    public final void onDestroyActionMode(ActionMode2 actionMode2) {
        ((ActionMode.Callback) this.first)
                .onDestroyActionMode(this.getActionModeWrapper(actionMode2));
    }

    @Override
    public final boolean onCreateActionMode(ActionMode2 actionMode2, MenuModel menu) {
        return ((ActionMode.Callback) this.first)
                .onCreateActionMode(this.getActionModeWrapper(actionMode2), this.getMenuWrapper(menu));
    }

    @Override
    public final boolean onActionItemClicked(ActionMode2 actionMode2, MenuItem menuItem) {
        return ((ActionMode.Callback) this.first)
                .onActionItemClicked(this.getActionModeWrapper(actionMode2),
                        new MenuItemWrapper((Context) this.second, (SupportMenuItem) menuItem));
    }

    /**
     * Needs layout 6, where lookup is the one listener added to every tracked animator and entries
     * is the list of StateAnimation records.
     */
    public final void trackAnimation(int[] iArr, ValueAnimator valueAnimator) {
        StateAnimation stateAnimation = new StateAnimation(iArr, valueAnimator);
        valueAnimator.addListener((Animator.AnimatorListener) lookup);
        ((ArrayList) this.entries).add(stateAnimation);
    }

    /**
     * Depth-first topological sort in which object is appended to arrayList only after everything
     * lookup lists as its dependencies, while hashSet holds the nodes on the current path.
     * Example: with A → [B] and B → [C], visiting A appends C, then B, then A. With A → [B] and B
     * → [A], A is reached again while it is still in hashSet, and the call throws.
     */
    public final void visitDependencies(Object object, ArrayList arrayList, HashSet hashSet) {
        if (arrayList.contains(object)) {
            return;
        }
        if (hashSet.contains(object)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        hashSet.add(object);
        ArrayList arrayList2 = (ArrayList) ((SimpleArrayMap) this.lookup).getOrDefault(object, null);
        if (arrayList2 != null) {
            for (int i = 0, size = arrayList2.size(); i < size; ++i) {
                this.visitDependencies(arrayList2.get(i), arrayList, hashSet);
            }
        }
        // Once a node is removed here and appended, later visits return at the arrayList check
        // instead of throwing.
        hashSet.remove(object);
        arrayList.add(object);
    }

    /**
     * A linear scan compares by identity. On a miss it creates a new wrapper and appends it, so
     * entries grows by one per distinct ActionMode2 and nothing here removes entries.
     */
    public final PlatformActionMode getActionModeWrapper(ActionMode2 actionMode2) {
        for (int i = 0; i < ((ArrayList) this.entries).size(); ++i) {
            PlatformActionMode actionModeWrapper = (PlatformActionMode) ((ArrayList) this.entries).get(i);
            if (actionModeWrapper != null && actionModeWrapper.actionMode == actionMode2) {
                return actionModeWrapper;
            }
        }
        PlatformActionMode actionModeWrapper = new PlatformActionMode((Context) this.second, actionMode2);
        ((ArrayList) this.entries).add(actionModeWrapper);
        return actionModeWrapper;
    }

    /**
     * Same caching as getActionModeWrapper, keyed by MenuModel in the SimpleArrayMap held in
     * lookup.
     */
    public final Menu getMenuWrapper(MenuModel menuModel) {
        Menu menu = (Menu) ((SimpleArrayMap) lookup).getOrDefault(menuModel, null);
        if (menu == null) {
            menu = new MenuWrapper((Context) this.second, menuModel);
            ((SimpleArrayMap) lookup).put(menuModel, menu);
        }
        return menu;
    }

    /**
     * Expects first as a View, second as its parent ViewGroup and entries as a
     * TransitionCompletion. It stops the animation, ends the parent's transition for that view,
     * then signals completion.
     */
    @Override
    public final void reset() {
        ((View) this.first).clearAnimation();
        ((ViewGroup) this.second).endViewTransition((View) this.first);
        ((androidx.fragment.app.TransitionCompletion) this.entries).complete();
    }

    /**
     * Builds an emoji index: lookup keeps the typeface, first the metadata list, second each
     * entry's codepoint as chars, and entries a MetadataNode tree filled with every entry.
     */
    public ActionModeCallbackAdapter(Typeface typeface, MetadataList metadataList) {
        int i, count;
        this.lookup = typeface;
        this.first = metadataList;
        this.entries = new MetadataNode(1024);
        Table table = (MetadataList) first;
        // This is vtable slot 6. An offset of 0 means the vector is absent, so the count is 0.
        int fieldOffset = table.offset(6);
        // the field holds a reference to a vector whose first int is its length
        count = fieldOffset != 0
                ? table.buffer.getInt(table.buffer.getInt(fieldOffset + table.position) + fieldOffset + table.position)
                : 0;
        // Two chars per entry hold any codepoint, even as a surrogate pair. For example, 3 entries
        // give 6 chars, with entry i written from index 2i.
        this.second = new char[count * 2];
        table = (MetadataList) first;
        fieldOffset = table.offset(6);
        count = fieldOffset != 0
                ? table.buffer.getInt(table.buffer.getInt(fieldOffset + table.position) + fieldOffset + table.position)
                : 0;
        for (i = 0; i < count; ++i) {
            EmojiMetadata metadata = new EmojiMetadata(this, i);
            // Slot 4 of each item is its codepoint, and an absent field reads as 0.
            fieldOffset = (table = metadata.getMetadataItem()).offset(4);
            int codepoint = fieldOffset != 0 ? table.buffer.getInt(fieldOffset + table.position) : 0;
            // A BMP codepoint fills only slot 2i and leaves 2i+1 as '\0', while a supplementary
            // codepoint fills both.
            Character.toChars(codepoint, (char[]) second, i * 2);
            // At least one codepoint is needed, since length - 1 is passed on as the last index.
            Preconditions.checkArgument(metadata.getCodepointsLength() > 0, "invalid metadata codepoint length");
            ((MetadataNode) entries).put(metadata, 0, metadata.getCodepointsLength() - 1);
        }
    }
}
