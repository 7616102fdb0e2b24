package androidx.databinding;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for data binding's mapper base class (databinding-runtime is not served): only the
 * member that the app's mapper overrides. A mapper has no dependencies unless it names them.
 */
public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
