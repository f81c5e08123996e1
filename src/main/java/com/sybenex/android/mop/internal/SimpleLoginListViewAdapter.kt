/*
 * Builds the rows of a saved-login list, inflating a new row for every position and filling it
 * from a SimpleLoginListViewItem. Each row shows a provider icon chosen by login type, main and
 * secondary text that depend on whether a memo exists, and online or delete state. The row body,
 * the delete icon and the edit icon forward taps to one OnButtonClickListener. addItems replaces
 * the data, and setOnButtonClickListener may be called before or after rows are built, because the
 * listener is read only at click time.
 */
package com.sybenex.android.mop.internal

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import com.sybenex.android.mop.Constants
import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.NcLoginType
import com.sybenex.android.mop.internal.view.NcIconImageView
import com.sybenex.android.mop.internal.view.NcLinearLayout
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.utils.ResourceUtils
import java.util.Locale

/**
 * ListView용
 */
internal class SimpleLoginListViewAdapter : BaseAdapter() {
    /**
     * Backing rows, replaced as a whole by addItems; positions index straight into this list.
     */
    private val itemList = ArrayList<SimpleLoginListViewItem>()
    /**
     * Read inside the click lambdas rather than when a row is built, so a listener set later still
     * reaches existing rows; while it is null, taps do nothing.
     */
    private var onButtonClickListener: OnButtonClickListener? = null


    override fun getCount(): Int {
        return itemList.size
    }

    override fun getItem(position: Int): Any {
        return itemList[position]
    }

    /**
     * The position doubles as the id, so ids change whenever addItems reorders the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Wires the row body and the delete icon to the listener; the edit icon is wired separately in
     * getView. A null view is skipped.
     */
    private fun setClickEvent(
        item: SimpleLoginListViewItem,
        layoutView: LinearLayout?,
        deleteView: NcIconImageView?
    ) {
        layoutView?.setOnClickListener {
            onButtonClickListener?.onItemClick(item)
        }

        deleteView?.setOnClickListener {
            onButtonClickListener?.onDeleteClick(item)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

        // Without a parent there is no context for resolving resources, so no row is produced.
        val context = parent?.context ?: return null

        // 항상 새로 inflate 함 (convertView 재사용 안 함)
        val view = ResourceUtils.getLayoutInflater(context, "ncmop_view_simple_login_select_item", null)
        val item = itemList[position]

        // The row body is styled as a login box and made clickable so that the listener from
        // setClickEvent receives taps.
        val layoutItem = view.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(context,"layout_simple_login_item")).also {
            if(it != null) {
                it.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.LOGIN_BOX)
                it.isClickable = true
            }
        }

        val txtDisplayName =
            view.findViewById<TextView>(
                ResourceUtils.getIdResId(
                    context,
                    "txt_simple_login_item_display_name"
                )
            )

        val txtUserId =
            view.findViewById<TextView>(ResourceUtils.getIdResId(context, "txt_simple_login_item_email"))

        val imgProvider =
            view.findViewById<ImageView>(ResourceUtils.getIdResId(context, "img_simple_login_item_provider"))
        imgProvider?.let {

            // The login type is lowercased before lookup, so its stored case does not change the
            // result; with no login type, the icon is left as the layout defines it.
            if (null != item.loginType) {
                val loginTypeStr = item.loginType?.lowercase(Locale.getDefault())
                val type = NcLoginType.get(loginTypeStr)

                // Icon drawables are found by name. Ncj and Nct reuse the NpEmail icon, Nintendo
                // and Steam add an _enabled suffix, and NpEmail adds _ncv when the environment's
                // npEmailIconType is "ncv". Unknown and null keep the default icon. For a type
                // whose code is abc, the else branch loads ncmop_btn_simple_login_abc.
                when (type) {
                    NcLoginType.Ncj, NcLoginType.Nct -> {
                        val loginType = NcLoginType.NpEmail
                        val resourceName = "ncmop_btn_simple_login_${loginType.code}"
                        it.setImageResource(ResourceUtils.getDrawableResId(context, resourceName))
                    }
                    NcLoginType.Nintendo, NcLoginType.Steam -> {
                        val resourceName = "ncmop_btn_simple_login_${type.code}_enabled"
                        it.setImageResource(ResourceUtils.getDrawableResId(context, resourceName))
                    }
                    NcLoginType.Unknown ->{
                    }
                    NcLoginType.NpEmail ->{
                        var resourceName = "ncmop_btn_simple_login_${type.code}"
                        if (TextUtils.equals(NcEnvironment.get().npEmailIconType, "ncv"))
                            resourceName = "ncmop_btn_simple_login_${type.code}_ncv"

                        it.setImageResource(ResourceUtils.getDrawableResId(context, resourceName))
                    }
                    null -> {
                    }
                    else -> {
                        val resourceName = "ncmop_btn_simple_login_${type.code}"
                        it.setImageResource(ResourceUtils.getDrawableResId(context, resourceName))
                    }
                }
            }
        }

        val txtAccountType =
            view.findViewById<TextView>(ResourceUtils.getIdResId(context, "txt_simple_login_item_account_type"))

        txtAccountType?.apply {
            // With no memo, the display name becomes the main text and the second line is hidden.
            // The account-type label shows a string for the four listed account types and is
            // hidden for any other type.
            if (TextUtils.isEmpty(item.memo)) {
                //memo 없는 경우
                txtUserId.visibility = View.GONE
                txtDisplayName.text = item.displayName

                when (item.accountType) {
                    Constants.AccountType.LINEAGE_ACCOUNT -> { // Lineage 계정
                        txtAccountType.setText(
                            ResourceUtils.getStringResId(context, "ncmop_sa_lineage_account"))
                    }

                    Constants.AccountType.LINEAGE2_ACCOUNT -> { // Lineage2 계정
                        txtAccountType.setText(ResourceUtils.getStringResId(
                            context,
                            "ncmop_sa_lineage2_account"
                        ))
                    }

                    Constants.AccountType.GLOBAL_NCT_ACCOUNT -> { // NC Taiwan
                        txtAccountType.text = "NC Taiwan"
                    }

                    Constants.AccountType.GLOBAL_NCJ_ACCOUNT-> { //Nc Japan
                        txtAccountType.text = "NC Japan"

                    }

                    else -> {
                        txtAccountType.visibility = View.GONE
                    }
                }
            } else {
                // With a memo, the memo becomes the main text and the account-type label is
                // hidden. The second line shows the display name, prefixed by the type's label for
                // the four listed types. For example, memo "Main", display name "abc" and an
                // unlisted type show "Main" above "abc".
                txtUserId.text = when (item.accountType) {
                    Constants.AccountType.LINEAGE_ACCOUNT -> { // Lineage 계정
                        "${ResourceUtils.getString(context, "ncmop_sa_lineage_account")} ${item.displayName}"
                    }

                    Constants.AccountType.LINEAGE2_ACCOUNT -> { // Lineage2 계정
                        "${ResourceUtils.getString(context, "ncmop_sa_lineage2_account")} ${item.displayName}"
                    }
                    Constants.AccountType.GLOBAL_NCT_ACCOUNT -> { // NC Taiwan
                        "NC Taiwan ${item.displayName}"
                    }
                    Constants.AccountType.GLOBAL_NCJ_ACCOUNT -> { // NC Japan
                        "NC Japan ${item.displayName}"
                    }
                    else -> {
                        item.displayName
                    }
                }
                txtDisplayName.text = item.memo
                txtAccountType.visibility = View.GONE
            }

        }

        val btnEdit =
            view.findViewById<NcIconImageView>(ResourceUtils.getIdResId(context, "btn_simple_login_item_edit"))
        // Edit is wired here rather than in setClickEvent and reports onItemEditClick with this
        // row's item.
        btnEdit?.apply {
            setIconDesign(NcIconImageView.IconType.SIMPLE_LOGIN_EDIT)
            setOnClickListener {
                onButtonClickListener?.onItemEditClick(item)
            }
        }

        val btnDelete =
            view.findViewById<NcIconImageView>(ResourceUtils.getIdResId(context, "btn_simple_login_item_delete"))
        btnDelete?.apply {
            setIconDesign(NcIconImageView.IconType.DELETE)
        }

        val txtOnline =
            view.findViewById<NcTextView>(ResourceUtils.getIdResId(context, "tv_simple_login_online"))
        txtOnline?.apply {
            applyTextType(NcTextView.TextType.POINT)
            text = "(".plus(ResourceUtils.getString(context, "ncmop_simple_login_online")).plus(")")
        }
        // An online entry shows the online label and hides delete with INVISIBLE, which keeps its
        // space. An offline entry hides the label with GONE, stretches the display name to full
        // width and shows delete.
        if (item.isOnline) {
            txtOnline?.visibility = View.VISIBLE
            btnDelete?.visibility = View.INVISIBLE
        } else {
            txtDisplayName?.let {
                it.layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT)
            }
            txtOnline?.visibility = View.GONE
            btnDelete?.visibility = View.VISIBLE
        }
        setClickEvent(item, layoutItem, btnDelete)
        return view
    }

    /**
     * Replaces the list, dropping earlier entries; an empty list leaves the adapter with no rows.
     */
    fun addItems(itemList: List<SimpleLoginListViewItem>) {
        this.itemList.clear()
        this.itemList.addAll(itemList)
    }

    fun setOnButtonClickListener(onButtonClickListener: OnButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener
    }

    /**
     * Callbacks for the three tappable parts of a row (body, delete icon and edit icon), each
     * receiving that row's item.
     */
    interface OnButtonClickListener {
        fun onItemClick(item: SimpleLoginListViewItem)
        fun onDeleteClick(item: SimpleLoginListViewItem)
        fun onItemEditClick(item: SimpleLoginListViewItem)
    }

}
