/*
 * Shows the user's orders in a RecyclerView that is the fragment's root view, loading them one
 * page at a time. Each load asks YourOrdersViewModel for the next page and appends the result to
 * one list the adapter reads, so the list only grows. The loading flag stops scroll events from
 * starting a second request while one is open, and done stops all further requests. Tapping a row
 * opens TrackOrderActivity for that order.
 */
package com.telbefen.user.fragments.orders

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telbefen.user.R
import com.telbefen.user.activities.tracking.TrackOrderActivity
import com.telbefen.user.base.BaseActivity
import com.telbefen.user.models.YourOrderModel
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Resource

/** MainActivity's page 2: the user's orders, a page more each time the list reaches its end, until one comes back empty. */
class YourOrdersFragment : Fragment() {

    /**
     * Shared with the adapter by reference, so only add to it and notify; never replace it.
     */
    private val orders = ArrayList<YourOrderModel>()
    /**
     * The last page loaded, so the first request asks for page 1.
     */
    private var page = 0
    private var loading = false
    /**
     * Set by every answer and cleared only by a non-empty page, so an empty page, an error or a
     * missing response ends paging for this view.
     */
    private var done = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_your_orders, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout's root must be the RecyclerView itself, or this cast throws.
        val rvOrders = view as RecyclerView
        rvOrders.layoutManager = LinearLayoutManager(context)
        rvOrders.adapter = YourOrdersAdapter(orders)
        rvOrders.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Fires whenever the list can't scroll down any further. loadPage's guards drop
                // the calls that arrive while a page is still loading.
                if (!recyclerView.canScrollVertically(1)) loadPage(recyclerView)
            }
        })
        loadPage(rvOrders)
    }

    private fun loadPage(rvOrders: RecyclerView) {
        if (loading || done) return
        loading = true
        // Observing with the view's lifecycle drops the result if the view is destroyed first.
        ViewModelProvider(this).get(YourOrdersViewModel::class.java).getYourOrders(page + 1).observe(viewLifecycleOwner) {
            loading = false
            done = true
            when (it?.status) {
                Resource.Status.SUCCESS -> {
                    // Example: with 10 orders held and 10 returned, page goes from 1 to 2, the
                    // list grows to 20, and rows 10 to 19 are announced as inserted.
                    val data = it.data!!.data.orEmpty()
                    page++
                    done = data.isEmpty()
                    orders.addAll(data)
                    rvOrders.adapter!!.notifyItemRangeInserted(orders.size - data.size, data.size)
                }
                Resource.Status.ERROR -> (activity as BaseActivity).handleErrorResponse(it.errors, it.code!!)
                else -> (activity as BaseActivity).showError()
            }
        }
    }
}

class YourOrdersAdapter(private val orders: List<YourOrderModel>) : RecyclerView.Adapter<YourOrdersAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvOrderCode: TextView = view.findViewById(R.id.tvOrderCode)
        val tvOrderStatus: TextView = view.findViewById(R.id.tvOrderStatus)
        val tvOrderTotal: TextView = view.findViewById(R.id.tvOrderTotal)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_your_order, parent, false))

    override fun getItemCount() = orders.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val order = orders[position]
        holder.tvOrderCode.text = order.orderCode
        // Capitalises only the first character, so delivered shows as Delivered.
        holder.tvOrderStatus.text = order.active_status?.replaceFirstChar { it.uppercase() }
        holder.tvOrderTotal.text = AppUtils.getFormattedFloatCurrency(order.total ?: 0F)
        holder.itemView.setOnClickListener {
            // The order id travels as a string extra under order_id.
            it.context.startActivity(Intent(it.context, TrackOrderActivity::class.java).putExtra("order_id", order.order_id.toString()))
        }
    }
}
