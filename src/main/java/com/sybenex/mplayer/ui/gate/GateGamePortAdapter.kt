/*
 * Shows one vertical card per game group, each playing a bundled video, showing images picked by
 * the group's code and holding an account list inside a pull-to-refresh layout. Each bind stores
 * the card's video view, refresh layout and account adapter in maps keyed by group code. That lets
 * updateItems, startVideos and stopRefreshing reach cards that are already bound without rebinding
 * them. Call setItemSize before the first bind, and call setTopMargin to reveal the account lists.
 * A pull on any card invokes refreshCallback, and stopRefreshing then clears the spinner on every
 * recorded layout.
 */
package com.sybenex.mplayer.ui.gate

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.GameCodeHelper
import com.sybenex.mplayer.common.utils.LogUtils
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.CardViewGroupData

class GateGamePortAdapter(private val context: Context, private var items: List<CardViewGroupData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var itemWidth = 0
    private var itemHeight = 0

    // top margin applied to the swipe refresh layout
    private var topMargin = 0
    /**
     * Stays false until setTopMargin runs, so account lists bound before then are INVISIBLE.
     */
    private var recyclerVisible = false

    /**
     * Each map keeps only the entry from the latest bind for a group code, so a later bind of the
     * same code replaces the earlier view or adapter.
     */
    private val accountAdapters = HashMap<String, GateGamePortAccountAdapter>()
    private val refreshLayouts = HashMap<String, SwipeRefreshLayout>()
    private val videoViews = HashMap<String, VideoView>()
    /**
     * Holds the newest group data from updateItems; bindHolder uses it in place of the matching
     * entry in items.
     */
    private val latestGroups = HashMap<String, CardViewGroupData>()

    var refreshCallback: (() -> Unit)? = null

    class PortViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: View = itemView.findViewById(R.id.card_gate_game)
        val videoView: VideoView = itemView.findViewById(R.id.videoview_gate_game)
        val disabledImage: ImageView = itemView.findViewById(R.id.img_gate_game_disabled)
        val logoImage: ImageView = itemView.findViewById(R.id.img_gate_game_logo)
        val accountList: RecyclerView = itemView.findViewById(R.id.rv_game_gate_account)
        val swipeRefresh: SwipeRefreshLayout = itemView.findViewById(R.id.swipe_refresh)

    }

    /**
     * A full rebind is needed so that already bound cards pick up the new margin and become
     * visible.
     */
    fun setTopMargin(topMargin: Int) {
        this.topMargin = topMargin
        this.recyclerVisible = true
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as PortViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun setItemSize(width: Int, height: Int) {
        itemWidth = width
        itemHeight = height
    }

    fun createHolder(parent: ViewGroup, viewType: Int) : PortViewHolder {
        val view = Utils.getViewInstance(parent.context, R.layout.layout_gate_game_port)
        return PortViewHolder(view)
    }

    fun bindHolder(holder: PortViewHolder, position: Int) {
        // If setItemSize has not been called, both sizes are still 0 and the card is laid out as 0
        // by 0.
        val layoutParams = RelativeLayout.LayoutParams(itemWidth, itemHeight)
        holder.cardView.layoutParams = layoutParams

        val gameItem = items[position]
        LogUtils.d(TAG, "Position: " + position + ", GameItem : " + gameItem)

        // Builds an android.resource URI that points to the group's vertical video in this
        // package's raw resources.
        val path = "android.resource://com.sybenex.mplayer/raw/" + GameCodeHelper.INSTANCE.getVerticalVideoName(gameItem.groupCode)
        holder.disabledImage.setImageResource(GameCodeHelper.INSTANCE.getDimmedCardRes(gameItem.groupCode))
        holder.logoImage.setImageResource(GameCodeHelper.INSTANCE.getLogoCardRes(gameItem.groupCode))
        holder.videoView.setVideoURI(Uri.parse(path))
        holder.videoView.start()
        videoViews[gameItem.groupCode] = holder.videoView

        // A fresh adapter is created on every bind, and it replaces the map entry at the end of
        // this method.
        val accountAdapter = GateGamePortAccountAdapter(context, (latestGroups[gameItem.groupCode] ?: gameItem).cardViewDataList)
        holder.accountList.visibility = if (recyclerVisible) View.VISIBLE else View.INVISIBLE
        holder.accountList.layoutManager = LinearLayoutManager(context)
        holder.accountList.adapter = accountAdapter

        holder.swipeRefresh.setOnRefreshListener{
            refreshCallback?.invoke()
        }

        (holder.swipeRefresh.layoutParams as RelativeLayout.LayoutParams)
                .apply {
                    this.topMargin = this@GateGamePortAdapter.topMargin
                    this.width = itemWidth
                    holder.swipeRefresh.layoutParams = this
                }

        refreshLayouts[gameItem.groupCode] = holder.swipeRefresh
        accountAdapters[gameItem.groupCode] = accountAdapter
    }

    /**
     * The list passed in only updates accounts. The field items and the item count stay the same.
     * Groups that have not been bound yet get the new accounts when they are bound.
     */
    fun updateItems(items: List<CardViewGroupData>) {
        // Adapters that have been bound are updated in place. For every code, the data is also
        // stored so that later binds use it.
        items.forEach {
            latestGroups[it.groupCode] = it
            accountAdapters[it.groupCode]?.setItems(it.cardViewDataList)
        }
    }

    fun startVideos() {
        // Calls start on every recorded video view, including views that have not been rebound
        // since an earlier bind.
        videoViews.forEach {
            it.value.start()
        }
    }

    fun stopRefreshing() {
        refreshLayouts.forEach {
            it.value.isRefreshing = false
        }
    }

    companion object {
        private val TAG = GateGamePortAdapter::class.java.simpleName
    }
}
