/*
 * Shows list items in one of two modes fixed by the constructor: Country items drawn with custom
 * text, or plain items with position-based ids. In Country mode, getView and getDropDownView let
 * ArrayAdapter inflate or reuse the row, then replace its text.
 */
package app.dialer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class CallHistoryAdapter : ArrayAdapter<Any> {

    // 0: countries shown with flag and dial code, 1: plain items with stable ids
    private val mode: Int

    /**
     * The array constructor selects mode 1, where getItemId returns the position, so an id follows
     * the slot rather than the item.
     */
    constructor(context: Context, resource: Int, textViewResourceId: Int, objects: Array<out Any>) : super(
        context,
        resource,
        textViewResourceId,
        objects
    ) {
        mode = 1
    }

    constructor(context: Context, resource: Int, objects: List<Any>) : super(context, resource, objects) {
        mode = 0
    }

    override fun hasStableIds(): Boolean {
        return if (mode == 1) true else super.hasStableIds()
    }

    override fun getItemId(position: Int): Long {
        return if (mode == 1) position.toLong() else super.getItemId(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (mode != 0) return super.getView(position, convertView, parent)
        val v = super.getView(position, convertView, parent)
        val tv = v as TextView
        // Mode 0 needs every item to be a non-null Country; anything else throws here.
        val country = getItem(position)!! as Country
        tv.text = "${country.flagEmoji()} ${country.dialCode}"
        return tv
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (mode != 0) return super.getDropDownView(position, convertView, parent)
        val v = super.getDropDownView(position, convertView, parent)
        val tv = v as TextView

        val country = getItem(position)!! as Country
        tv.text = "${country.name} ${country.flagEmoji()} (${country.dialCode})"
        return tv
    }
}
