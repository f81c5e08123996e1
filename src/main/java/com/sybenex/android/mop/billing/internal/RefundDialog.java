/*
 * Shows a full-screen, paged list of refunded purchases that can be paid for again, and leaves
 * fetching the data and running each repayment to a subclass. On show, setData displays a spinner
 * the user cannot cancel and calls getRefundData with a Handler. Any message on that Handler loads
 * the first page from mRefundKeyList into the adapter, and scrolling to the end loads the next
 * page. A row button goes through onListButtonClick to onListButtonClickEvent, and the spinner
 * stays up until changeListItemByRefundSuccess, notChangeListItem or showRefundErrorAlert runs,
 * since each of them hides it. mStatus starts at RESULT_INIT_ERROR, becomes RESULT_ALL_COMPLETED
 * once every key is repaid, and decides what the All button and the error alert do.
 */
package com.sybenex.android.mop.billing.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sybenex.android.mop.BaseNcDialog;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcStyle;
import com.sybenex.android.mop.PlatformSdkManager;
import com.sybenex.android.mop.internal.view.CloseImageView;
import com.sybenex.android.mop.internal.view.CloseImageView.OnCloseImageClickListener;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcButton.ButtonType;
import com.sybenex.android.mop.internal.view.NcButton.RadiusType;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcLinearLayout.LinearLayoutType;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.internal.view.NcTextView.TextType;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;
import com.sybenex.android.mop.utils.UriBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class RefundDialog extends BaseNcDialog implements View.OnClickListener, AbsListView.OnScrollListener, RefundListViewAdapter.ListButtonClickListener {
	private final static String		TAG									= RefundDialog.class.getSimpleName();
			
	/**
	 * Values for mStatus: the two non-negative ones describe repayment progress, and the three
	 * negative ones are setup or data states on which the error alert closes the whole dialog.
	 */
	public static final int			RESULT_ALL_COMPLETED				= 0;
	public static final int			RESULT_NOT_COMPLETED				= 1;
	public static final int			RESULT_INIT_ERROR					= -1;
	public static final int			RESULT_NO_DATA						= -2;
	public static final int			RESULT_EXIST_UNFINISHED_ORDER_DATA	= -3;
			
	public static final String		REFUND_DATE_PATTERN					= "yyyy-MM-dd HH:mm";

	NcLinearLayout					mBaseLayout;
	LinearLayout					mFooterLayout;
	private NcButton				mAllBtn;
	private NcTextView				mAskToCSCenterTextView;
	private CloseImageView			mCloseBtn;
	protected ListView				mRefundListView;
	/**
	 * Position in mRefundKeyList of the next key addItem will load; it drops by one when a key
	 * before it is removed, so paging does not skip a key.
	 */
	private int						mItemIndex;
	private RefundListViewAdapter	mAdapter;
	/**
	 * Page size: each addItem call walks at most this many keys, empty keys included.
	 */
	private static final int		ITEM_COUNT	= 10;

	/**
	 * Set for the duration of addItem; onScroll starts no new page while it is set.
	 */
	private boolean					mListViewLock;

	/**
	 * Looked up by the same key strings as mRefundKeyList. It is not created here, so it must be
	 * assigned before addItem meets a non-empty key.
	 */
	protected Map<String, RefundListViewItem>	mRefundListViewItemMap;
	/**
	 * Keys still to be repaid, in display order; it feeds paging and, once removals empty it,
	 * marks every item as done.
	 */
	protected List<String>						mRefundKeyList;
	/**
	 * Holds keys in the same order as adapter rows, so indexOf(key) gives the row's adapter
	 * position.
	 */
	protected List<String>						mRefundKeyListForAdapter;
	protected int								mStatus;

	protected RefundDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		// Copies the host activity's window flags onto this dialog's window, so a host in full
		// screen keeps that look while the dialog is up.
		if (mContext instanceof Activity) {
			int flags = ((Activity) mContext).getWindow().getAttributes().flags;
			getWindow().addFlags(flags);
		}
	}

	/**
	 * Resets all paging and status state each time setupUi runs. The spinner is made
	 * non-cancelable, so it only goes away through progressOff.
	 */
	private void init() {
		ResourceUtils.setResource(mContext);

		mListViewLock = false;
		mItemIndex = 0;
		mStatus = RESULT_INIT_ERROR;
		mRefundKeyList = new ArrayList<String>();
		mRefundKeyListForAdapter = new ArrayList<String>();

		mAdapter = new RefundListViewAdapter(mContext, this);
		mProgressSpinner.setCancelable(false);
	}

	@Override
	protected void setupUi() {
		init();

		View layout = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_refund", null);
		NcTextView refundTitle = (NcTextView)layout.findViewById(ResourceUtils.getIdResId(mContext, "txt_refund_title"));
		refundTitle.applyTextType(TextType.TITLE);

		mBaseLayout = (NcLinearLayout)layout.findViewById(ResourceUtils.getIdResId(mContext, "layout_refund_base"));
		mBaseLayout.applyLinearLayoutType(LinearLayoutType.FULL_SCREEN);
		
		// HEADER
		View header = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_refund_list_header", null);
		NcTextView refundContent1 = (NcTextView)header.findViewById(ResourceUtils.getIdResId(mContext, "txt_refund_content_1"));
		NcTextView refundContent2 = (NcTextView)header.findViewById(ResourceUtils.getIdResId(mContext, "txt_refund_content_2"));
		refundContent1.applyTextType(TextType.TITLE);
		refundContent2.applyTextType(TextType.CONTENT);

		// FOOTER
		View footerLayout = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_refund_list_footer", null);
		mFooterLayout = (LinearLayout)footerLayout.findViewById(ResourceUtils.getIdResId(mContext, "layout_refund_footer"));

		NcLinearLayout footerUnderLine = (NcLinearLayout)footerLayout.findViewById(ResourceUtils.getIdResId(mContext, "layout_refund_footer_line"));
		footerUnderLine.applyLinearLayoutType(LinearLayoutType.LINE);

		mCloseBtn = (CloseImageView)layout.findViewById(ResourceUtils.getIdResId(mContext, "btn_refund_close"));
		mAllBtn = (NcButton)footerLayout.findViewById(ResourceUtils.getIdResId(mContext, "btn_refund_all"));
		mAllBtn.applyButtonType(ButtonType.CONFIRM, RadiusType.FULL);

		mCloseBtn.setClickListener(new OnCloseImageClickListener() {
			@Override
			public void onClicked() {
				dismiss();
			}
		});
		mAllBtn.setOnClickListener(this);
		// Stays disabled until changeListItemByRefundSuccess finds no keys left.
		mAllBtn.setEnabled(false);

		mAskToCSCenterTextView = (NcTextView)footerLayout.findViewById(ResourceUtils.getIdResId(mContext, "txt_refund_footer_1"));
		mAskToCSCenterTextView.applyTextType(TextType.CONTENT);

		setFooterText(mAskToCSCenterTextView, ResourceUtils.getString(mContext, "ncmop_refund_title_footer_1"), ResourceUtils.getString(mContext, "ncmop_refund_title_footer_3"));
		NcTextView refundFooterContent0 = (NcTextView)footerLayout.findViewById(ResourceUtils.getIdResId(mContext, "txt_refund_footer_0"));
		refundFooterContent0.applyTextType(TextType.CONTENT);
		NcTextView refundFooterContent2 = (NcTextView)footerLayout.findViewById(ResourceUtils.getIdResId(mContext, "txt_refund_footer_2"));
		refundFooterContent2.applyTextType(TextType.CONTENT);
		NcTextView refundFooterContent3 = (NcTextView)footerLayout.findViewById(ResourceUtils.getIdResId(mContext, "txt_refund_footer_3"));
		refundFooterContent3.applyTextType(TextType.CONTENT);
		NcTextView refundFooterContent4 = (NcTextView)footerLayout.findViewById(ResourceUtils.getIdResId(mContext, "tv_refund_footer_content"));
		refundFooterContent4.applyTextType(TextType.CONTENT);

		mRefundListView = (ListView)layout.findViewById(ResourceUtils.getIdResId(mContext, "refund_list_view"));
		NcStyle.Utils.applyScrollBarStyle(mContext, mRefundListView);

		// The header cannot be selected; header and footer both count in the totalItemCount that
		// onScroll compares.
		mRefundListView.addHeaderView(header, null, false);
		mRefundListView.addFooterView(footerLayout);
		mRefundListView.setAdapter(mAdapter);
		mRefundListView.setOnScrollListener(this);

		setContentView(layout);
	}

	@Override
	public void show() {
		super.show();

		// setData runs after super.show, so its spinner appears over a dialog that is already
		// displayed.
		setData();
	}

	@Override
	public void dismiss() {
		super.dismiss();

		LogUtils.d(TAG, "dismiss");
	}

	@Override
	public void onClick(View v) {
		// The All button does nothing until every item is repaid; then it shows the success alert,
		// whose confirm closes both dialogs.
		if (v == mAllBtn && mStatus == RESULT_ALL_COMPLETED) {
			showRefundSuccessAlert();
		}
	}

	@Override
	public void onListButtonClick(int position, String paymentId, String pgGoodsKey) {
		LogUtils.d(TAG, "List Button : paymentId=[%s], pgGoodsKey=[%s]", paymentId, pgGoodsKey);

		// The spinner goes on before the subclass starts the repayment and stays until one of the
		// three completion methods hides it.
		progressOn();

		onListButtonClickEvent(paymentId, pgGoodsKey);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True once the last row is on screen: with 12 rows in total (header, 10 items, footer)
		// and 5 visible, firstVisibleItem 7 gives 7 >= 12 - 5.
		if (firstVisibleItem >= (totalItemCount - visibleItemCount)) {
			// Loads only when rows exist, no load is running and keys remain past mItemIndex.
			if (totalItemCount != 0 && !mListViewLock && mItemIndex < mRefundKeyList.size()) {
				addItem();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void addItem() {
		mListViewLock = true;
		int cnt = 0;
		while (mItemIndex < mRefundKeyList.size() && cnt < ITEM_COUNT) {
			String key = mRefundKeyList.get(mItemIndex);
			// Empty keys are skipped but still count toward the page and advance mItemIndex, so a
			// page can add fewer than ten rows.
			if (!TextUtils.isEmpty(key)) {
				RefundListViewItem item = mRefundListViewItemMap.get(key);
				mAdapter.addItem(item);
				mRefundKeyListForAdapter.add(key);
			}
			cnt++;
			mItemIndex++;
		}
		// The adapter's addItem does not notify, so the list only redraws here, once per page.
		mAdapter.notifyDataSetChanged();
		mListViewLock = false;
	}

	protected abstract void onListButtonClickEvent(String paymentId, String pgGoodsKey);

	protected abstract void requestRePayment(String paymentId, String pgGoodsKey);

	/**
	 * The subclass must send a message to the handler once data is ready. The message content is
	 * not read; it only triggers the first page and hides the spinner.
	 */
	protected abstract void getRefundData(final Handler handler);

	private void setData() {
		progressOn();
		getRefundData(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				addItem();
				progressOff();
			};
		});
	}

	private void progressOff() {
		mProgressSpinner.dismiss();
	}

	private void progressOn() {
		mProgressSpinner.show();
	}

	public int getStatus() {
		return mStatus;
	}

	/**
	 * Applies a finished repayment to one item. A key that has not been paged in yet gives indexOf
	 * -1, getItem throws, and the catch only hides the spinner.
	 */
	protected void changeListItemByRefundSuccess(String pgPaymentKey, int totalCompleted) {
		RefundListViewItem refundItem = mRefundListViewItemMap.get(pgPaymentKey);
		
		try {
			RefundListViewItem item = (RefundListViewItem)mAdapter.getItem(mRefundKeyListForAdapter.indexOf(pgPaymentKey));
			// Example: 3 left to rebill and totalCompleted 1 leaves 2, still repayable;
			// totalCompleted 4 gives -1, which is clamped to 0 and ends repayment.
			int remained = item.getRebillingQuantity() - totalCompleted;
	
			boolean isRePaymentAble = remained > 0;
			remained = isRePaymentAble ? remained : 0;
	
			// Updates both the map entry and the adapter's row object, so the flag and count agree
			// in both places.
			if (refundItem != null) {
				refundItem.setRepaymentAble(isRePaymentAble);
				refundItem.setRebillingQuantity(remained);
			}
	
			item.setRepaymentAble(isRePaymentAble);
			item.setRebillingQuantity(remained);
	
			// A fully repaid key leaves mRefundKeyList. Example: with mItemIndex 10, removing
			// index 2 shifts the old 11th key to index 9, so mItemIndex becomes 9 and the next
			// page starts on it.
			if (!isRePaymentAble) {
				int removedIndex = mRefundKeyList.indexOf(pgPaymentKey);
				if (removedIndex >= 0) {
					mRefundKeyList.remove(removedIndex);
					if (removedIndex < mItemIndex) {
						mItemIndex--;
					}
				}
			}
	
			progressOff();
	
			mAdapter.notifyDataSetChanged();
	
			// The list empties only after every key has been removed here, which unlocks the All
			// button.
			if (mRefundKeyList.size() <= 0) {
				mStatus = RESULT_ALL_COMPLETED;
				mAllBtn.setEnabled(true);
			}
		} catch (Exception e) {
			progressOff();
		}
	}

	/**
	 * Ends a repayment that changed nothing by only hiding the spinner.
	 */
	protected void notChangeListItem() {
		progressOff();
	}

	/**
	 * Builds "title : contents" and makes only the contents part a colored, underlined link.
	 * Example: "Ask" and "CS" give "Ask : CS" with the span from 6 to 8. With empty contents the
	 * view is left unchanged.
	 */
	private void setFooterText(NcTextView tv, String title, String contents) {
		if (TextUtils.isEmpty(contents)) {
			return;
		}

		int start = 0;
		String text = "";

		if (!TextUtils.isEmpty(title)) {
			text = title + " : ";
			start = text.length();
		}

		text += contents;
		final int end = start + contents.length();

		SpannableString spannableString = SpannableString.valueOf(text);
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				String refundContactUrl = NcEnvironment.get().getRefundContactUrl();
				if (!TextUtils.isEmpty(refundContactUrl)) {
					UriBuilder uriBuilder = UriBuilder.create().path(refundContactUrl);
					// Extra customer-service parameters are added to the URL only when global
					// service is enabled.
					if (NcEnvironment.get().isEnableGlobalService()) {
						uriBuilder.param(PlatformSdkManager.get().getWebExtraParamsForCustomerService());
					}
					String url = uriBuilder.toString();

					NcCallback callback = new NcCallback() {
						@Override
						public void onCompleted(NcResult result) {
							if (result != null) {
								LogUtils.d(TAG, "openWebView Completed: " + result.getData());
							}
						}
					};

					NcPlatformSdk.openWebView((Activity)mContext, url, NcEnvironment.get().isRefundContactUrlSsoEnabled(), false, callback, null);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(NcStyle.get().getTextContentColor());
				ds.setUnderlineText(true);
			}
		}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannableString.setSpan(new ForegroundColorSpan(NcStyle.get().getTextPointColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spannableString);

		// Spans are clickable only under a LinkMovementMethod, so one is installed if the view
		// lacks it.
		MovementMethod m = tv.getMovementMethod();
		if (m == null || !(m instanceof LinkMovementMethod)) {
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	private void showRefundSuccessAlert() {
		BaseNcDialog dialog = new BaseNcDialog(mContext) {
			@Override
			protected void setupUi() {
				View layout = ResourceUtils.getLayoutInflater(this.mContext, "ncmop_base_alert_dialog", null);

				NcLinearLayout baseBackground = (NcLinearLayout)layout.findViewById(ResourceUtils.getIdResId(this.mContext, "ncmop_base_background"));
				baseBackground.applyLinearLayoutType(LinearLayoutType.POPUP);
				baseBackground.setVisibility(View.VISIBLE);

				NcTextView title = (NcTextView)layout.findViewById(ResourceUtils.getIdResId(this.mContext, "ncmop_base_tv_title"));
				title.applyTextType(TextType.TITLE);
				title.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_refund_alert_success_title"));
				title.setVisibility(View.VISIBLE);
				
				NcTextView content = (NcTextView)layout.findViewById(ResourceUtils.getIdResId(this.mContext, "ncmop_base_tv_content"));
				content.applyTextType(TextType.TITLE);
				content.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_refund_alert_success_message"));
				content.setVisibility(View.VISIBLE);

				NcButton confirm = (NcButton)layout.findViewById(ResourceUtils.getIdResId(this.mContext, "ncmop_base_btn_confirm"));
				confirm.applyButtonType(ButtonType.CONFIRM, RadiusType.BOTTOM);
				confirm.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"));
				confirm.setVisibility(View.VISIBLE);
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm closes this alert and then the refund dialog.
						dismiss();
						RefundDialog.this.dismiss();
					}
				});

				setContentView(layout);
			}
		};

		dialog.show();
	}

	protected void showRefundErrorAlert(NcResult result) {
		// Uses the invalid-JSON error code as the fallback when the result carries no readable
		// error.
		showRefundErrorAlert(NcError.Error.INVALID_JSON_DATA.getErrorCode(), result);
	}
			
	/**
	 * The error code comes from the "error" int in the result's error data. If reading it throws,
	 * def is kept. A null result while status is RESULT_NO_DATA or RESULT_INIT_ERROR maps to
	 * RESULT_INIT_ERROR, which shows the no-data message.
	 */
	protected void showRefundErrorAlert(int def, NcResult result) {
		String msg = "";
		int error = def;
		try {
			if (result != null) {
				error = result.getError().getInt("error");
			} else {
				if (mStatus == RESULT_NO_DATA || mStatus == RESULT_INIT_ERROR) {
					error = RESULT_INIT_ERROR;
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "Exception: " + result.toJsonString());
		}

		if (error == RESULT_INIT_ERROR) {
			msg = ResourceUtils.getString(mContext, "ncmop_refund_alert_no_data");
		} else if (error == 6820) {
			msg = ResourceUtils.getString(mContext, "ncmop_ncpaymentv2_purchase_body_head_pending_text_2", error);
		} else {
			msg = ResourceUtils.getString(mContext, "ncmop_refund_alert_error_message", result.getDisplayError());
		}

		AlertDialog.Builder	alertBuilder = new AlertDialog.Builder(mContext);
		alertBuilder.setMessage(msg);
		alertBuilder.setPositiveButton(ResourceUtils.getString(mContext, "ncmop_common_confirm"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After a setup or data failure the refund dialog is closed too; otherwise
						// only the alert closes and the list stays open.
						if (mStatus == RESULT_INIT_ERROR | mStatus == RESULT_NO_DATA | mStatus == RESULT_EXIST_UNFINISHED_ORDER_DATA) {
							RefundDialog.this.dismiss();
						}
					}
				});
		alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mStatus == RESULT_INIT_ERROR | mStatus == RESULT_NO_DATA | mStatus == RESULT_EXIST_UNFINISHED_ORDER_DATA) {
							RefundDialog.this.dismiss();
						}
					}
				});
		alertBuilder.show();
		
		// The spinner is hidden after the alert is built, ending any pending request.
		progressOff();
	}
}
