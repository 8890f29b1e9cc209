/*
 * Exercises ActionModeCallbackAdapter and ActionModeWrapper under Robolectric through the roles
 * the adapter takes, set through its first, second, entries and lookup fields or by constructor.
 * It covers a bridge for a standalone action mode, a dependency sorter, a tracker of state
 * animations, a transition reset and an emoji metadata loader. The flatbuffer helpers write
 * little-endian tables by hand, so the metadata test checks the char table and codepoint tree
 * against known bytes. The last test checks that SharedInstanceHolder hands out one
 * SharedResource.
 */
package app.actionmode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.collection.SimpleArrayMap;
import androidx.emoji2.text.MetadataNode;

import app.anim.StateAnimation;
import app.core.SharedResource;
import app.flatbuffer.MetadataList;
import app.menu.MenuModel;
import app.shared.SharedInstanceHolder;

import com.raltalia.antflash3.acerca;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionModeTest {
    /** A platform callback that records what reaches it. */
    static final class Recorder implements ActionMode.Callback {
        /**
         * Each click appends the platform ActionMode it received, so the test can check that
         * repeated clicks see one object.
         */
        final List<ActionMode> modes = new ArrayList<>();
        final List<Menu> prepared = new ArrayList<>();
        final List<Integer> clicked = new ArrayList<>();
        int destroyed;

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            this.prepared.add(menu);
            return true;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            this.modes.add(mode);
            this.clicked.add(item.getItemId());
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            this.destroyed++;
        }
    }

    /** Example: a standalone action mode on an ActionBarContextView, its callbacks reaching a platform callback. */
    static ActionModeWrapper standalone(Context context, Recorder platform) {
        // The adapter gets the platform callback in first, the context in second, and new empty
        // entries and lookup containers before any call reaches it.
        ActionModeCallbackAdapter adapter = new ActionModeCallbackAdapter();
        adapter.first = platform;
        adapter.second = context;
        adapter.entries = new ArrayList<>();
        adapter.lookup = new SimpleArrayMap<>();
        ActionModeWrapper mode = new ActionModeWrapper();
        mode.context = context;
        mode.contextView = new ActionBarContextView(context);
        mode.callback = adapter;
        mode.menu = new MenuModel(context);
        // Routes the menu's item clicks and mode changes back to the mode; without it neither
        // performItemAction nor changeMenuMode would reach the platform callback.
        mode.menu.setCallback(mode);
        return mode;
    }

    @Test
    public void standaloneModeDrivesItsViewAndCallback() {
        Context context = Robolectric.setupActivity(acerca.class);
        Recorder platform = new Recorder();
        ActionModeWrapper mode = standalone(context, platform);

        mode.setTitle("Dos registros");
        // A string resource id is resolved through the context: R.string.share reads back as
        // "Compartir".
        mode.setSubtitle(com.raltalia.antflash3.R.string.share);
        mode.setTitleOptional(true);
        assertEquals("Dos registros", mode.contextView.getTitle().toString());
        assertEquals("Compartir", mode.getSubtitle().toString());
        assertTrue(mode.isTitleOptional());

        View custom = new View(context);
        mode.setCustomView(custom);
        assertSame(custom, mode.getCustomView());
        // The view is also reachable through customViewRef; setting null afterwards makes
        // getCustomView return null.
        assertSame(custom, mode.customViewRef.get());
        mode.setCustomView(null);
        assertNull(mode.getCustomView());

        mode.menu.add(0, 7, 0, "Borrar");
        // invalidate and changeMenuMode each lead to one onPrepareActionMode call, so two are
        // recorded, both with the same platform Menu object holding the one item added.
        mode.invalidate();
        mode.menu.changeMenuMode();
        assertEquals(2, platform.prepared.size());
        assertSame(platform.prepared.get(0), platform.prepared.get(1));
        assertEquals(1, platform.prepared.get(1).size());

        // Two clicks on item 7 reach the platform callback as ids [7, 7], both with the same
        // platform ActionMode instance.
        mode.menu.performItemAction(mode.menu.findItem(7), 0);
        mode.menu.performItemAction(mode.menu.findItem(7), 0);
        assertEquals(Arrays.asList(7, 7), platform.clicked);
        assertSame(platform.modes.get(0), platform.modes.get(1));

        // The second finish does not destroy again, so destroyed stays 1.
        mode.finish();
        mode.finish();
        assertEquals(1, platform.destroyed);
    }

    static ArrayList<Object> order(ActionModeCallbackAdapter graph, Object node) {
        ArrayList<Object> sorted = new ArrayList<>();
        graph.visitDependencies(node, sorted, new HashSet<>());
        return sorted;
    }

    @Test
    public void dependenciesComeFirstOnceAndCyclesThrow() {
        // lookup maps each node to the list of nodes it needs; visiting A walks B and then C, and
        // emits the deepest first: C, B, A.
        ActionModeCallbackAdapter graph = new ActionModeCallbackAdapter(2);
        SimpleArrayMap<Object, Object> needs = (SimpleArrayMap<Object, Object>) graph.lookup;
        needs.put("A", new ArrayList<>(Arrays.asList("B")));
        needs.put("B", new ArrayList<>(Arrays.asList("C")));
        assertEquals(Arrays.asList("C", "B", "A"), order(graph, "A"));

        // A now needs C directly as well, yet C appears once: a node already emitted is not
        // emitted again.
        needs.put("A", new ArrayList<>(Arrays.asList("B", "C")));
        assertEquals(Arrays.asList("C", "B", "A"), order(graph, "A"));

        // C needing A closes the loop A, B, C, A, so the walk throws with the cyclic-dependencies
        // message instead of returning a list.
        needs.put("C", new ArrayList<>(Arrays.asList("A")));
        RuntimeException cycle = assertThrows(RuntimeException.class, () -> order(graph, "A"));
        assertEquals("This graph contains cyclic dependencies", cycle.getMessage());
    }

    @Test
    public void trackedAnimationIsRecordedAndListenedTo() {
        ActionModeCallbackAdapter animations = new ActionModeCallbackAdapter(6);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        int[] pressed = {android.R.attr.state_pressed};
        // trackAnimation appends a StateAnimation pairing the state set with the animator to
        // entries, and registers lookup as a listener on the animator.
        animations.trackAnimation(pressed, animator);
        StateAnimation tracked = (StateAnimation) ((ArrayList<?>) animations.entries).get(0);
        assertSame(pressed, tracked.specs);
        assertSame(animator, tracked.animator);
        assertTrue(animator.getListeners().contains(animations.lookup));

        // With second naming the running animator, ending that animator clears second to null.
        animations.second = animator;
        animator.start();
        animator.end();
        assertNull(animations.second);
    }

    @Test
    public void resetEndsTheTransitionAndCompletes() {
        Context context = Robolectric.setupActivity(acerca.class);
        List<View> ended = new ArrayList<>();
        int[] completed = {0};
        // Records each endViewTransition call, so the test can see that reset ends the child's
        // transition exactly once.
        FrameLayout parent = new FrameLayout(context) {
            @Override
            public void endViewTransition(View view) {
                ended.add(view);
                super.endViewTransition(view);
            }
        };
        View child = new View(context);
        parent.addView(child);
        child.startAnimation(new AlphaAnimation(1f, 0f));
        // For a transition the adapter holds the child in first, its parent in second and the
        // completion in entries; reset clears the animation, ends the view transition and calls
        // complete once.
        ActionModeCallbackAdapter transition = new ActionModeCallbackAdapter();
        transition.first = child;
        transition.second = parent;
        transition.entries = (androidx.fragment.app.TransitionCompletion) () -> completed[0]++;
        transition.reset();
        assertNull(child.getAnimation());
        assertEquals(Arrays.asList(child), ended);
        assertEquals(1, completed[0]);
    }

    /** Writes an item table (id at slot 4, codepoints at slot 16) at position; returns the table's position. */
    static int item(ByteBuffer buffer, int position, int id, int... codepoints) {
        // Nine shorts: vtable size 18, table size 12, slot 4 (id) at offset 4, slots 6 to 14
        // absent, and slot 16 (codepoints) at offset 8.
        short[] vtable = {18, 12, 4, 0, 0, 0, 0, 0, 8};
        for (int i = 0; i < vtable.length; i++) {
            buffer.putShort(position + i * 2, vtable[i]);
        }
        // The table starts 20 bytes in (18 vtable bytes plus 2 of padding); storing 20 there lets
        // Table.offset find the vtable at position.
        int table = position + 20;
        buffer.putInt(table, table - position);
        buffer.putInt(table + 4, id);
        // Relative offset 4 from table+8 points to table+12, where the vector length sits;
        // codepoint i then lies at table+16+4i, matching getCodepointAt's vector + 4 + i*4.
        buffer.putInt(table + 8, 4);
        buffer.putInt(table + 12, codepoints.length);
        for (int i = 0; i < codepoints.length; i++) {
            buffer.putInt(table + 16 + i * 4, codepoints[i]);
        }
        return table;
    }

    /** A metadata list (its items vector at slot 6) over the given item tables. */
    static MetadataList metadata(ByteBuffer buffer, int... items) {
        // List vtable at byte 0: size 8, table size 8, slot 4 absent and slot 6 at offset 4. The
        // table at 8 stores 8, pointing back to byte 0.
        buffer.putShort(0, (short) 8).putShort(2, (short) 8).putShort(4, (short) 0).putShort(6, (short) 4);
        buffer.putInt(8, 8);
        // Slot 6's field at 12 holds 4, so the items vector starts at 16 with its length, followed
        // by one relative offset per item.
        buffer.putInt(12, 4);
        buffer.putInt(16, items.length);
        for (int i = 0; i < items.length; i++) {
            // Each element stores the distance to its item, so element + getInt(element) in
            // getMetadataItem gives back items[i]; an item at 84 seen from element 20 is stored as
            // 64.
            buffer.putInt(20 + i * 4, items[i] - (20 + i * 4));
        }
        MetadataList list = new MetadataList();
        list.assign(8, buffer);
        return list;
    }

    @Test
    public void metadataFillsTheCharTableAndTheCodepointTree() {
        // Flatbuffers are little-endian; the default big-endian order would misread every int and
        // short.
        ByteBuffer buffer = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        int smile = item(buffer, 64, 0x1F600, 0x1F600);
        int pair = item(buffer, 128, 0x41, 0x41, 0x42);
        // This constructor builds the char table in second and the codepoint tree in entries from
        // the list.
        ActionModeCallbackAdapter emoji = new ActionModeCallbackAdapter(Typeface.DEFAULT, metadata(buffer, smile, pair));

        // Two chars per item: the surrogate pair for U+1F600, then 'A' followed by '\0', since 'A'
        // fits in one char.
        assertArrayEquals(new char[]{'\uD83D', '\uDE00', 'A', '\0'}, (char[]) emoji.second);
        MetadataNode tree = (MetadataNode) emoji.entries;
        // A single-codepoint item ends at the root's child; the two-codepoint item ends one level
        // deeper, so the A node itself holds no entry.
        assertEquals(0, tree.children.get(0x1F600).data.index);
        assertEquals(1, tree.children.get(0x41).children.get(0x42).data.index);
        assertNull(tree.children.get(0x41).data);

        ByteBuffer empty = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        // An item written without codepoints has length 0, which the constructor refuses with
        // IllegalArgumentException.
        MetadataList refused = metadata(empty, item(empty, 64, 0x41));
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> new ActionModeCallbackAdapter(Typeface.DEFAULT, refused));
        assertEquals("invalid metadata codepoint length", error.getMessage());
    }

    @Test
    public void sharedInstanceIsOneInstance() {
        // ensureInitialized does not replace an instance getInstance has already returned.
        SharedResource shared = SharedInstanceHolder.getInstance();
        SharedInstanceHolder.ensureInitialized();
        assertSame(shared, SharedInstanceHolder.getInstance());
    }
}
