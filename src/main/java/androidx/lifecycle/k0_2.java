package androidx.lifecycle;

/** The view model that a screen's view-model factory makes for the saved-state handles. */
public final class k0_2 extends ViewModel {
}
