/*
 * Stand-in for androidx RecyclerView (an AAR-only library): a vertical list that builds one row
 * per adapter item (no recycling or scrolling), with item decorations' top/bottom offsets applied.
 */
package androidx.recyclerview.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

open class RecyclerView(context: Context) : LinearLayout(context) {
    /**
     * Never read: rows are built with or without a layout manager, whereas androidx's RecyclerView
     * lays out no rows until one is set.
     */
    var layoutManager: LayoutManager? = null
    private val decorations = ArrayList<ItemDecoration>()
    private val positions = HashMap<View, Int>()

    var adapter: Adapter<*>? = null
        set(value) {
            field = value
            value?.recyclerView = this
            rebuild()
        }

    init {
        orientation = VERTICAL
    }

    fun addItemDecoration(decoration: ItemDecoration) {
        decorations.add(decoration)
        rebuild()
    }

    fun getChildAdapterPosition(child: View): Int = positions[child] ?: -1

    internal fun rebuild() {
        removeAllViews()
        positions.clear()
        @Suppress("UNCHECKED_CAST")
        val a = adapter as Adapter<ViewHolder>? ?: return
        for (position in 0 until a.getItemCount()) {
            val holder = a.onCreateViewHolder(this, a.getItemViewType(position))
            a.onBindViewHolder(holder, position)
            positions[holder.itemView] = position
            val params = (holder.itemView.layoutParams as? LayoutParams)
                ?: LayoutParams(holder.itemView.layoutParams ?: ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            val offsets = Rect()
            decorations.forEach { it.getItemOffsets(offsets, holder.itemView, this, State()) }
            params.topMargin += offsets.top
            params.bottomMargin += offsets.bottom
            addView(holder.itemView, params)
        }
    }

    abstract class Adapter<VH : ViewHolder> {
        internal var recyclerView: RecyclerView? = null
        abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH
        abstract fun onBindViewHolder(holder: VH, position: Int)
        abstract fun getItemCount(): Int
        open fun getItemViewType(position: Int): Int = 0

        fun notifyDataSetChanged() {
            recyclerView?.rebuild()
        }
    }

    abstract class ViewHolder(val itemView: View)

    open class LayoutManager

    open class State

    abstract class ItemDecoration {
        open fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {}
    }
}

/** Stand-in for androidx's LinearLayoutManager: the stand-in RecyclerView is always vertical. */
open class LinearLayoutManager(context: Context) : RecyclerView.LayoutManager()
