/*
 * Keeps the category list and the index of the highlighted row. updateList swaps in a new list and
 * moves the highlight to the item with the same id. Each bound row shows the highlight through its
 * selected state. A click moves the highlight, redraws the two affected rows and passes the item
 * and its position to onClick.
 */
package com.fenvoro.iptv.ui

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvoro.iptv.R

/**
 * The category sidebar: one focusable row per item with its name and count; a click selects the
 * row and reports it.
 */
class CategoryAdapter(
    private val onClick: (CategoryItem, Int) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.Holder>() {

    data class CategoryItem(val id: String?, val name: String, val count: Int)

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var items: List<CategoryItem> = emptyList()
    /**
     * An index into items, 0 by default, so the first row starts highlighted.
     */
    private var selected = 0

    /** The highlight stays on the selected item, wherever the new list puts it; else on the first row. */
    fun updateList(list: List<CategoryItem>) {
        val selectedId = items.getOrNull(selected)?.id
        items = list
        // indexOfFirst gives -1 when the id is gone, which becomes 0. If id "7" sat at index 2 and
        // the new list has it at 0, selected becomes 0; if "7" is missing, the first row is
        // highlighted.
        selected = list.indexOfFirst { it.id == selectedId }.coerceAtLeast(0)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val d = parent.resources.displayMetrics.density
        return Holder(TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Padding is given in dp and turned into pixels: 12 dp at density 2.0 is 24 px.
            setPadding((12 * d).toInt(), (10 * d).toInt(), (12 * d).toInt(), (10 * d).toInt())
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(Color.WHITE)
            textSize = 14f
            isFocusable = true
            isClickable = true
            setBackgroundResource(R.drawable.bg_item_focus)
        })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = "${item.name}  (${item.count})"
        // isSelected drives the selected state of the row's background drawable.
        holder.text.isSelected = position == selected
        holder.text.setOnClickListener {
            // The position is read at click time because the row may have moved since it was
            // bound; NO_POSITION means the row is being removed.
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            val previous = selected
            selected = at
            notifyItemChanged(previous)
            notifyItemChanged(at)
            onClick(items[at], at)
        }
    }

    override fun getItemCount() = items.size
}
