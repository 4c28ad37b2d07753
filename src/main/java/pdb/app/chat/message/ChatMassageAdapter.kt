/*
 * Binds each chat row to a plain TextView showing the message's text, or the item's class name for
 * other kinds of row. The host reacts to double taps through setOnDoubleTapListener.
 */
package pdb.app.chat.message

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.ui.BaseAdapter
import unnamed.ChatItem

/** The chat rows as a RecyclerView list; a double tap on a row goes to its own listener. */
class ChatMassageAdapter(private val context: Context) : BaseAdapter<ChatItem, RecyclerView.ViewHolder>() {
    private var onDoubleTap: (ChatItem) -> Unit = {}

    fun setOnDoubleTapListener(block: (ChatItem) -> Unit) {
        onDoubleTap = block
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder.itemView as TextView).text = (item as? ChatItem.MessageItem)?.message?.text ?: item.javaClass.simpleName
        bindClicks(holder)
        // Each bind creates a fresh detector that captures this position's item, so a recycled row
        // reports the item it now shows.
        val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                onDoubleTap(item)
                return true
            }
        })
        // The listener returns the detector's result, so touches the detector doesn't consume
        // still reach the row's other handlers.
        holder.itemView.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }
}
