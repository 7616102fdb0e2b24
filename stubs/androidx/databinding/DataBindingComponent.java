package androidx.databinding;

/** Stand-in for data binding's component interface (databinding-runtime is not served). */
public interface DataBindingComponent {
}
