/*
 * A picker box view for the direct-select library that shows the chosen Category as a title and an
 * icon. The constructor inflates the cell layout into the box itself, and onFinishInflate then
 * looks up the text, image and root views. onSelect and getCellRoot use those references through
 * non-null assertions, so both throw if called before onFinishInflate has run or with a null item.
 */
package com.jallemex.darkmessage.utils

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ramotion.directselect.DSAbstractPickerBox
import com.jallemex.darkmessage.R

class AdvancedListPickerBox(context: Context, attrs: AttributeSet?) : DSAbstractPickerBox<Category>(context, attrs) {
    private var titleText: TextView? = null
    private var iconImage: ImageView? = null
    private var cellRoot: View? = null

    init {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        inflater.inflate(R.layout.fragment_share_category_picker_box, this, true)
    }

    override fun onSelect(item: Category?, position: Int) {
        titleText!!.text = item!!.title
        iconImage!!.setImageResource(item.imageRes)
    }

    override fun getCellRoot(): View {
        return cellRoot!!
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleText = findViewById(R.id.custom_cell_text)
        iconImage = findViewById(R.id.custom_cell_image)
        cellRoot = findViewById(R.id.custom_cell_root)
    }
}
