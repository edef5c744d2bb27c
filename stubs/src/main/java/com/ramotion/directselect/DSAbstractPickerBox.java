// Stand-in for DSAbstractPickerBox of DirectSelect (com.ramotion.directselect:direct-select), which no registry here
// serves. A box that shows the picked item; a tap opens the list given by setAdapter, and the item picked there is
// passed to onSelect.
package com.ramotion.directselect;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public abstract class DSAbstractPickerBox<T> extends FrameLayout {
    private ListAdapter adapter;
    private int selected;

    public DSAbstractPickerBox(Context context) {
        this(context, null);
    }

    public DSAbstractPickerBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (adapter == null) return;
            new AlertDialog.Builder(getContext()).setAdapter(adapter, (dialog, which) -> select(which)).show();
        });
    }

    /** Shows the picked item in the box. */
    public abstract void onSelect(T selectedItem, int selectedIndex);

    /** The view the box shows its item in. */
    public abstract View getCellRoot();

    /** The items offered (the library's DSListView holds them); the first is shown at once. */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null && adapter.getCount() > 0) select(0);
    }

    /** The index of the item picked last (the library's DSListView.getSelectedIndex). */
    public int getSelectedIndex() {
        return selected;
    }

    @SuppressWarnings("unchecked")
    private void select(int index) {
        selected = index;
        onSelect((T) adapter.getItem(index), index);
    }
}
