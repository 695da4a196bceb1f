package androidx.databinding;

/**
 * Normally generated per app by the data-binding annotation processor (not in databinding-runtime);
 * ViewDataBinding's constructors refer to it. The app has no binding adapters of its own, so it is empty.
 */
public interface DataBindingComponent {
}
