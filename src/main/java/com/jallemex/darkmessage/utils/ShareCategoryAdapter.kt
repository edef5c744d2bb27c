/*
 * Adapter for a list of Category items that shows each item's title and an icon chosen by its
 * position. Rows are reused through a ViewHolder kept in the view's tag, and icons are loaded
 * through ImageLoaderConfig from a fixed URI string for each of positions 0 to 14.
 */
package com.jallemex.darkmessage.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.jallemex.darkmessage.R

class ShareCategoryAdapter(
        context: Context?,
        resource: Int, items: List<Category>?) : ArrayAdapter<Category>(context, resource, items) {

    /**
     * Non-null references to the constructor arguments; a null context or item list throws in
     * init, after the superclass has already received them.
     */
    private val context: Context
    private val items: List<Category>

    init {
        this.context = context!!
        this.items = items!!
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Ids are plain positions, which hasStableIds below relies on.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A fresh row is inflated only when no view is given to reuse; otherwise the holder saved in
     * its tag spares the view lookups.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val viewHolder: ViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(context)!!.inflate(R.layout.fragment_share_category_list_item, parent, false)
            viewHolder = ViewHolder()

            viewHolder.titleView = convertView!!.findViewById<TextView>(R.id.custom_cell_text)
            viewHolder.iconView = convertView.findViewById<ImageView>(R.id.custom_cell_image)
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        viewHolder.titleView!!.text = items[position].title
        val icon: String
        // Each of positions 0 to 14 has its own fixed drawable URI; any higher position returns
        // the row with its title set but no icon loaded, so a reused row keeps the icon it showed
        // before.
        when (position) {
            0 -> icon = "drawable://2131231015"
            1 -> icon = "drawable://2131230852"
            2 -> icon = "drawable://2131230922"
            3 -> icon = "drawable://2131230862"
            4 -> icon = "drawable://2131231017"
            5 -> icon = "drawable://2131231011"
            6 -> icon = "drawable://2131230864"
            7 -> icon = "drawable://2131230812"
            8 -> icon = "drawable://2131231028"
            9 -> icon = "drawable://2131231020"
            10 -> icon = "drawable://2131230814"
            11 -> icon = "drawable://2131230976"
            12 -> icon = "drawable://2131231042"
            13 -> icon = "drawable://2131230972"
            14 -> icon = "drawable://2131230915"
            else -> return convertView
        }

        ImageLoaderConfig.loadImage(icon, viewHolder.iconView!!, null)

        return convertView
    }

    /**
     * Holds only while ids equal positions; if the list order changes, the same id then names a
     * different item.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    private class ViewHolder {
        var titleView: TextView? = null
        var iconView: ImageView? = null
    }
}
