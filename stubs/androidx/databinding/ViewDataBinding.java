package androidx.databinding;

/** Stand-in for data binding's generated-binding base class (databinding-runtime is not served). */
public abstract class ViewDataBinding {
}
