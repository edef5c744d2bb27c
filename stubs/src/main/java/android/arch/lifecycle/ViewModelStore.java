// Stand-in for android.arch.lifecycle:viewmodel 1.1.1 (ViewModelStore), which no registry here serves; support 28 calls it.
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {
    private final HashMap<String, ViewModel> map = new HashMap<>();

    final void put(String key, ViewModel viewModel) {
        ViewModel old = map.put(key, viewModel);
        // The same instance put again is not cleared here, unlike ViewModelStore.
        if (old != null && old != viewModel) old.onCleared();
    }

    final ViewModel get(String key) {
        return map.get(key);
    }

    /** Clears every held ViewModel (onCleared) and forgets them. */
    public final void clear() {
        for (ViewModel vm : map.values()) vm.onCleared();
        map.clear();
    }
}
