/*
 * Supplies login-provider rows to an AdapterView, building an oval row or a square row with a
 * localized label depending on isOvalList. addItems replaces the backing list, and getView stores
 * a ViewHolder in each row's tag so that a recycled row can be matched to its provider. Tapping a
 * row reports the provider to the listener.
 */
package com.sybenex.android.mop.internal

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import com.sybenex.android.mop.NcLoginDialogFragment
import com.sybenex.android.mop.internal.view.LoginItemView
import com.sybenex.android.mop.utils.ResourceUtils

internal class ShowLoginListViewAdapter(
    val context: Context,
    val isOvalList:Boolean,
    val listener: NcLoginDialogFragment.OnLoginItemClickListener
) : BaseAdapter() {

    companion object {
        /**
         * Tag payload that pairs a built row with the provider it was built for; getView compares
         * item to decide whether a recycled row can be returned unchanged.
         */
        data class ViewHolder(
            var view:View? = null,
            var item: NcLoginDialogFragment.DisplayProviderType? = null
        )
    }

    private val displayList =
        ArrayList<NcLoginDialogFragment.DisplayProviderType>()

    /**
     * Replaces the whole list, so passing an empty list clears the adapter.
     */
    fun addItems(itemList: List<NcLoginDialogFragment.DisplayProviderType>) {
        displayList.clear()
        displayList.addAll(itemList)
    }

    override fun getCount(): Int {
        return displayList.size
    }

    override fun getItem(position: Int): Any {
        return displayList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        if(convertView != null) {
            (convertView.tag as ViewHolder)?.let {
                // A recycled row is reused only when it was built for the same provider.
                if (it.item == displayList[position]) return it.view!!
            }
        }
        val viewHolder = ViewHolder()
        val item = displayList[position]
        val isGuest = NcLoginDialogFragment.DisplayProviderType.guest == item
        val viewCombined =
        if(isOvalList) {
            val loginOvalView = ResourceUtils.getLayoutInflater(context, "ncmop_view_third_party_login_item_oval", null)
            val loginOvalItemView = LoginItemView.Builder(loginOvalView, "ncmop_login_item_oval_view", item.providerName, isGuest,shape = LoginItemView.Shape.OVAL).build()
            loginOvalView.apply {
                (loginOvalItemView.layoutParams as RelativeLayout.LayoutParams)
                    .apply {
                        width = RelativeLayout.LayoutParams.MATCH_PARENT
                        loginOvalItemView.layoutParams = this
                    }
            }
            Pair(loginOvalView, loginOvalItemView)
        } else {
            val loginItemView = ResourceUtils.getLayoutInflater(context, "ncmop_view_third_party_login_item", null)
            val loginItemText =  LoginItemView.Builder(loginItemView, "ncmop_login_item_view", item.providerName, isGuest, ResourceUtils.getString(context, item.displayStringId), LoginItemView.Shape.SQUARE).build()
            Pair(loginItemView, loginItemText)
        }
        val view = viewCombined.first
        view.apply {
            setOnClickListener {
                // The provider handed to the listener is looked up again from providerName rather
                // than being the item itself.
                listener.onClicked(
                    NcLoginDialogFragment.DisplayProviderType.providerOf(
                        item.providerName
                    )
                )
            }
        }
        viewHolder.view = view
        viewHolder.item = item
        // Tagging the root with its holder lets a later call recognise this row as convertView; a
        // recycled guest row asked for a guest position is returned as is, while any other
        // provider gets a freshly inflated row.
        viewHolder.view!!.tag = viewHolder

        return viewHolder.view!!
    }
}
