/*
 * Shows a list of ContentItem rows in a RecyclerView, each with a name, a subtitle, a logo loaded
 * with Coil and an icon chosen by item type. Tapping a row passes that row's item to onItemClick.
 * onCreateViewHolder inflates one ItemChannelBinding per holder, and onBindViewHolder fills it
 * from items by position. updateList replaces the whole list and redraws every row, because no
 * per-item diff is computed.
 */
package com.fenvoro.iptv.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import com.fenvoro.iptv.databinding.ItemChannelBinding

@Suppress("unused")
class ChannelAdapter(
    private var items: List<ContentItem> = emptyList(),
    private val onItemClick: (ContentItem) -> Unit
) : RecyclerView.Adapter<ChannelAdapter.ViewHolder>() {

    enum class ItemType { LIVE, VOD, SERIES }

    data class ContentItem(
        val id: Int,
        val name: String,
        val icon: String?,
        val subtitle: String?,
        val type: ItemType,
        val extension: String?,
        val extra: String?
    )

    inner class ViewHolder(val binding: ItemChannelBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.tvName.text = item.name
        // A null subtitle becomes an empty string, so a recycled row does not keep the previous
        // item's text.
        holder.binding.tvCategory.text = item.subtitle ?: ""

        // A null or empty icon goes to the else branch, and a failed load ends on the same gallery
        // drawable through error().
        if (!item.icon.isNullOrEmpty()) {
            holder.binding.ivLogo.load(item.icon) {
                crossfade(true)
                error(android.R.drawable.ic_menu_gallery)
            }
        } else {
            // A load still running for the row's previous item would replace the placeholder.
            holder.binding.ivLogo.dispose()
            holder.binding.ivLogo.setImageResource(android.R.drawable.ic_menu_gallery)
        }

        // Set play icon based on type
        if (item.type == ItemType.SERIES) {
            holder.binding.ivPlay.setImageResource(android.R.drawable.ic_menu_more)
        } else {
            // LIVE and VOD both fall here, so both get the play icon.
            holder.binding.ivPlay.setImageResource(android.R.drawable.ic_media_play)
        }

        // The lambda captures this position's item, so rebinding a recycled row replaces the
        // callback with one for the new item.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    override fun getItemCount(): Int = items.size

    fun updateList(newList: List<ContentItem>) {
        items = newList
        notifyDataSetChanged()
    }
}
