// Stand-in for android.arch.lifecycle:viewmodel 1.1.1 (ViewModel), which no registry here serves; support 28 calls it.
package android.arch.lifecycle;

public abstract class ViewModel {
    /** Called when the owning store is cleared. */
    protected void onCleared() {
    }
}
