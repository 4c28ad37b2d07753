package pdb.app.base.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import unnamed.OnItemClickListener
import unnamed.OnItemLongClickListener

/**
 * A list adapter over items of type T that sends row clicks and long presses to its listeners.
 */
abstract class BaseAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    private val items = mutableListOf<T>()
    private var onItemClick: OnItemClickListener? = null
    private var onItemLongClick: OnItemLongClickListener? = null

    fun setItems(list: List<T>) {
        items.clear()
        items += list
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T = items[position]

    override fun getItemCount() = items.size

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClick = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        onItemLongClick = listener
    }

    protected fun bindClicks(holder: VH) {
        holder.itemView.setOnClickListener { view -> onItemClick?.onItemClick(this, view, holder.bindingAdapterPosition) }
        holder.itemView.setOnLongClickListener { view ->
            onItemLongClick?.onItemLongClick(this, view, holder.bindingAdapterPosition)
            onItemLongClick != null
        }
    }
}
