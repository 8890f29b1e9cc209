package androidx.fragment.app;

/**
 * Completion callback of a view's exit transition: b() is called once the transition has ended.
 */
public interface f_2 {
    void b();
}
