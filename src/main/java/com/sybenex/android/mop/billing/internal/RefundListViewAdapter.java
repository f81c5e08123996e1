/*
 * Binds refund items to list rows and turns row-button clicks into ListButtonClickListener calls.
 * Rows are appended with addItem and kept in insertion order, but addItem does not notify, so the
 * owner must call notifyDataSetChanged. getView builds each row fresh and stores a Bundle snapshot
 * of the item's ids and repayment flag on its button. onClick reads that Bundle and not the list,
 * so a changed item only affects clicks after its row is rebound.
 */
package com.sybenex.android.mop.billing.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcButton.ButtonType;
import com.sybenex.android.mop.internal.view.NcButton.RadiusType;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcLinearLayout.LinearLayoutType;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.internal.view.NcTextView.TextType;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class RefundListViewAdapter extends BaseAdapter implements View.OnClickListener {
	private static final String	TAG							= RefundListViewAdapter.class.getSimpleName();

	/**
	 * Keys for the Bundle that carries row data from getView to onClick.
	 */
	private static final String	PAYMENT_ID					= "paymentId";
	private static final String	PG_GOODS_KEY				= "pgGoodsKey";
	private static final String	IS_REPAYMENT_ABLE			= "repaymentAble";
	private static final String	POSITION					= "position";

	private static final String	REFUND_DISPLAY_DATE_PATTERN	= "yyyy.MM.dd HH:mm";

	/**
	 * Right-to-left mark put in front of the title and payment key when the layout is right to
	 * left.
	 */
	private final String RTL_UNICODE	= "\u200F";

	private List<RefundListViewItem> itemList = new ArrayList<RefundListViewItem>();
	private ListButtonClickListener listButtonClickListener;

	private Context mContext;

	public RefundListViewAdapter(Context context, ListButtonClickListener clickListener) {
		mContext = context;
		listButtonClickListener = clickListener;
	}

	/**
	 * Inflates a new row on every call and ignores convertView, which is why the ViewHolder lint
	 * warning is suppressed.
	 */
	@Override
	@SuppressLint("ViewHolder")
	public View getView(int pos, View convertView, ViewGroup parent) {

		final Context context = parent.getContext();

		View layout = ResourceUtils.getLayoutInflater(context, "ncmop_view_refund_list_item", null);

		NcLinearLayout boxLayout = (NcLinearLayout)layout.findViewById(ResourceUtils.getIdResId(context, "layout_refund_list_item"));
		boxLayout.applyLinearLayoutType(LinearLayoutType.BOX);

		NcLinearLayout lineLayout = (NcLinearLayout)layout.findViewById(ResourceUtils.getIdResId(context, "layout_refund_line_item"));
		lineLayout.applyLinearLayoutType(LinearLayoutType.LINE);

		NcTextView txtItemCreateDate = (NcTextView)layout.findViewById(ResourceUtils.getIdResId(context, "txt_refund_create_date"));
		txtItemCreateDate.applyTextType(TextType.TITLE);
		NcTextView txtItemTitle = (NcTextView)layout.findViewById(ResourceUtils.getIdResId(context, "txt_refund_title"));
		txtItemTitle.applyTextType(TextType.TITLE);
		NcTextView txtItemPaymentKey = (NcTextView)layout.findViewById(ResourceUtils.getIdResId(context, "txt_refund_pg_payment_key"));
		txtItemPaymentKey.applyTextType(TextType.CONTENT);
		NcTextView txtItemCompletedQuantityTitle = (NcTextView)layout.findViewById(ResourceUtils.getIdResId(context, "txt_refund_completed_quantity_title"));
		txtItemCompletedQuantityTitle.applyTextType(TextType.CONTENT);
		NcTextView txtItemCompletedQuantity = (NcTextView)layout.findViewById(ResourceUtils.getIdResId(context, "txt_refund_completed_quantity"));
		txtItemCompletedQuantity.applyTextType(TextType.CONTENT);
		NcTextView txtItemRemainedQuantityTitle = (NcTextView)layout.findViewById(ResourceUtils.getIdResId(context, "txt_refund_remained_quantity_title"));;
		NcTextView txtItemRemainedQuantity = (NcTextView)layout.findViewById(ResourceUtils.getIdResId(context, "txt_refund_remained_quantity"));
		NcButton btnItemConfirm = (NcButton)layout.findViewById(ResourceUtils.getIdResId(context, "btn_refund"));
		btnItemConfirm.applyButtonType(ButtonType.CONFIRM, RadiusType.FULL);
		

		RefundListViewItem listViewItem = itemList.get(pos);

		txtItemCreateDate.setText(Utils.convertDateFormat(listViewItem.getPgPaymentSucceeded(), REFUND_DISPLAY_DATE_PATTERN));
		String itemTitle = listViewItem.getPgGoodsName();
		String itemPaymentKey = listViewItem.getPgPaymentKey();
		if (ResourceUtils.isRtl()) {
			itemTitle = RTL_UNICODE + itemTitle;
			itemPaymentKey = RTL_UNICODE + itemPaymentKey;
		}
		txtItemTitle.setText(itemTitle);
		txtItemPaymentKey.setText(itemPaymentKey);

		// Completed is bought minus still to rebill: 5 bought with 2 left shows 3 completed and 2
		// remaining.
		int pgGoodsQuantity = listViewItem.getPgGoodsQuantity();
		int rebillingQuantity = listViewItem.getRebillingQuantity();

		// The remaining count uses the title style while any quantity is left, and bold while
		// repayment is allowed.
		txtItemRemainedQuantityTitle.applyTextType(rebillingQuantity > 0 ? TextType.TITLE : TextType.CONTENT);
		txtItemRemainedQuantity.applyTextType(rebillingQuantity > 0 ? TextType.TITLE : TextType.CONTENT);	

		txtItemRemainedQuantityTitle.setTypeface(txtItemRemainedQuantityTitle.getTypeface(), listViewItem.isRepaymentAble() ? Typeface.BOLD : Typeface.NORMAL);
		txtItemRemainedQuantity.setTypeface(txtItemRemainedQuantityTitle.getTypeface(), listViewItem.isRepaymentAble() ? Typeface.BOLD : Typeface.NORMAL);
		txtItemCompletedQuantity.setText(String.valueOf(pgGoodsQuantity - rebillingQuantity));
		txtItemRemainedQuantity.setText(String.valueOf(rebillingQuantity));

		btnItemConfirm.setOnClickListener(this);
		// A disabled button is a visual guard; onClick checks the snapshot flag again anyway.
		btnItemConfirm.setEnabled(listViewItem.isRepaymentAble());

		// The Bundle is a snapshot taken at bind time, so a new flag or quantity reaches clicks
		// only after a rebind.
		Bundle tag = new Bundle();
		tag.putInt(POSITION, pos);
		tag.putString(PAYMENT_ID, listViewItem.getPaymentId());
		tag.putString(PG_GOODS_KEY, listViewItem.getPgGoodsKey());
		tag.putBoolean(IS_REPAYMENT_ABLE, listViewItem.isRepaymentAble());

		btnItemConfirm.setTag(tag);

		return layout;
	}

	@Override
	public void onClick(View view) {
		if (this.listButtonClickListener != null) {
			String paymentId = null;
			String pgGoodsKey = null;
			int position = 0;
			boolean repaymentAble = false;

			Bundle tag = (Bundle)view.getTag();

			// A view without a tag leaves repaymentAble false, so the click is ignored.
			if (tag != null) {
				position = tag.getInt(POSITION);
				paymentId = tag.getString(PAYMENT_ID);
				pgGoodsKey = tag.getString(PG_GOODS_KEY);
				repaymentAble = tag.getBoolean(IS_REPAYMENT_ABLE);
			}

			if (repaymentAble) {
				this.listButtonClickListener.onListButtonClick(position, paymentId, pgGoodsKey);
			}
		}
	}

	/**
	 * Appends without notifying; the caller redraws with notifyDataSetChanged.
	 */
	public void addItem(RefundListViewItem item) {
		itemList.add(item);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public interface ListButtonClickListener {
		void onListButtonClick(int position, String paymentId, String pgGoodsKey);
	}
}
