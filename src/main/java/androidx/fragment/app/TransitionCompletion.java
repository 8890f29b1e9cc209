package androidx.fragment.app;

/**
 * Completion callback of a view's exit transition: complete() is called once the transition has
 * ended.
 */
public interface TransitionCompletion {
    void complete();
}
