/*
 * Shows GridItem posters in a RecyclerView, each with a title, a poster loaded with Coil, an
 * optional rating badge and a click callback that receives the item. Each bound row stores its id
 * string as the view tag. When the shared recentHelper is set, it also gets the row view and that
 * same id. updateList replaces the list and redraws every row.
 */
package com.fenvoro.iptv.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.fenvoro.iptv.databinding.ItemGridBinding

@Suppress("unused")
class GridAdapter(
    private var items: List<GridItem> = emptyList(),
    private val onItemClick: (GridItem) -> Unit
) : RecyclerView.Adapter<GridAdapter.ViewHolder>() {

    companion object {
        /**
         * One value is shared by every GridAdapter instance and is exposed to Java as a plain
         * static field. While it is null, rows bind without the helper.
         */
        @JvmField
        var recentHelper: RecentWatchedHelper? = null
    }

    enum class ItemType { LIVE, VOD, SERIES }

    data class GridItem(
        val id: Int,
        val name: String,
        val icon: String?,
        val rating: String?,
        val type: ItemType,
        val extension: String?
    )

    inner class ViewHolder(val binding: ItemGridBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemGridBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.tvTitle.text = item.name

        if (!item.icon.isNullOrEmpty()) {
            holder.binding.ivPoster.load(item.icon) {
                crossfade(true)
                error(android.R.drawable.ic_menu_gallery)
            }
        } else {
            // A null or empty icon shows the gallery placeholder instead of starting a load.
            holder.binding.ivPoster.setImageResource(android.R.drawable.ic_menu_gallery)
        }

        // Only the exact strings "0" and "0.0" count as no rating. For example, "7.5" shows the
        // badge and "0.0" hides it, but "0.00" would still show.
        if (!item.rating.isNullOrEmpty() && item.rating != "0" && item.rating != "0.0") {
            holder.binding.tvRating.text = item.rating
            holder.binding.tvRating.visibility = View.VISIBLE
        } else {
            // GONE, not INVISIBLE, so the hidden badge takes up no layout space.
            holder.binding.tvRating.visibility = View.GONE
        }

        holder.itemView.setOnClickListener { onItemClick(item) }
        // The tag holds the same id string that is passed to the helper on the next line.
        holder.itemView.tag = item.id.toString()
        recentHelper?.bindCheckbox(holder.itemView, item.id.toString())
    }

    override fun getItemCount(): Int = items.size

    fun updateList(newList: List<GridItem>) {
        items = newList
        notifyDataSetChanged()
    }
}
