/*
 * Runs the platform's extra requests: a geolocation lookup, user reports and reporting-state
 * checks, and an in-app review prompt. ExtraManager is a lazily built singleton, and its methods
 * read the stored session from NcPreference before executing an ExtraRequest. The listeners pass
 * request failures through checkSessionError before they reach the caller's NcCallback as error
 * results. Report calls first reject keys that appear in more than one of their three custom maps.
 * The review prompt is run by GoodReviewsHandler, which checks with the server, shows dialogs,
 * posts the user's choice and keeps a list of accounts that postponed.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.ExtraRequest;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraManager extends BaseManager {
	static final String TAG = "ExtraManager";

	/**
	 * Static, so the token set through setDeviceToken is shared by every caller of get(); it stays
	 * null until set.
	 */
	private static String mDeviceToken;

	/**
	 * Builds the instance on first use; the second null check inside the lock stops two threads
	 * that both saw null from each creating one.
	 */
	public static ExtraManager get() {
		if (instance == null) {
			synchronized (ExtraManager.class) {
				if (instance == null) {
					instance = new ExtraManager();
				}
			}
		}
		return instance;
	}

	private static ExtraManager instance;

	public String getDeviceToken() {
		return mDeviceToken;
	}

	/**
	 * single access.
	 */
	private ExtraManager() {
	}

	/**
	 * Returns the first key seen in more than one map. Keys within one map are unique, so a repeat
	 * can only come from another map. For {a,b}, {c}, {a} it returns "a" when the third map is
	 * reached. Null maps are skipped, and a null array or no collision gives null.
	 */
	private String getDuplicatedKey(Map<String, Object>... _customParams){
		if(_customParams == null) {
			return null;
		}

		List<String> keys = new ArrayList<>();
		for (Map<String, Object> _customParam : _customParams) {
			if (_customParam != null) {
				for (String key : _customParam.keySet()) {
					if(keys.contains(key)){
						return key;
					}else{
						keys.add(key);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Flattens the custom maps into one JSON object in argument order; null maps are skipped and a
	 * null array yields an empty object. Callers run getDuplicatedKey first, so no two maps write
	 * the same key here.
	 */
	private NcJSONObject makeParamForReport(Map<String, Object>... _customParams){
		NcJSONObject customParams = new NcJSONObject();
		if(_customParams == null) {
			return customParams;
		}
		for (Map<String, Object> _customParam : _customParams) {
			if (_customParam != null) {
				for (String key : _customParam.keySet()) {
					customParams.put(key, _customParam.get(key));
				}
			}
		}
		return customParams;
	}

	/**
	 * Picks a path by whether a session is stored; both paths share one listener, so success
	 * returns the response data as-is and request errors pass through checkSessionError.
	 */
	void getGeoLocation(final NcCallback callback, final MetaData meta) {
		final String session = NcPreference.getSession();

		final BaseHttpRequest.Listener geolocationsResponseListener = new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				NcJSONObject sendMsg = response.getData();
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildSuccess(sendMsg));
				}
			}
			@Override
			public void onError(HttpResponse response) {
				checkSessionError(response, new CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse errorResponse) {
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), errorResponse));
						}
					}
				}, meta);
			}
		};

		// Without a session, an OAuth token is fetched first and its access token authorises the
		// request.
		if (TextUtils.isEmpty(session)) {
			getGeoLocationWithoutSession(NcDomain.NcExtra_GetGeoLocation, geolocationsResponseListener, callback, meta);
		} else {
			getGeoLocationWithSession(session, geolocationsResponseListener, meta);
		}
	}

	/**
	 * inner function
	 *
	 * @param session
	 * @param geolocationsResponseListener
	 */
	void getGeoLocationWithSession(String session, BaseHttpRequest.Listener geolocationsResponseListener, MetaData meta) {
		// The true flag marks a session-keyed call; the session-less path passes false with an
		// access token.
		ExtraRequest.getGeolocations(true, session, geolocationsResponseListener).execute(meta);
	}

	/**
	 * inner function
	 *
	 * @param callback
	 * @param responseListener
	 */
	void getGeoLocationWithoutSession(final NcDomain ncDomain, final BaseHttpRequest.Listener responseListener, final NcCallback callback, final MetaData meta) {
		//without session
		AuthManager.get().oauthToken(new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				NcJSONObject token_info = response.getData();

				// The access_token from the token response becomes the key for the session-less
				// geolocation request.
				String nonSessionKey = token_info.optString("access_token");

				ExtraRequest.getGeolocations(false, nonSessionKey, responseListener).execute(meta);
			}

			@Override
			public void onError(HttpResponse response) {
				// A token failure is reported with the domain code passed in, not the meta's API
				// domain, and skips checkSessionError because no session is involved.
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildError(ncDomain.getCode(), response));
				}
			}
		}, meta);
	}


	/**
	 * Shares its validation and parameter building with report(), but a success hands back only
	 * the restriction_code, under "result". The duplicate-key check runs before the login check,
	 * so a collision is reported even when logged out.
	 */
	void getReportingState(final int category_type, final int actor_type, final int channel_id, Map<String, Object> _customParams, Map<String, Object> _customParams2, Map<String, Object> _customParams3, final NcCallback callback, final MetaData meta) {
		String key = getDuplicatedKey(_customParams, _customParams2, _customParams3);
		if(key != null) {
			LogUtils.d(TAG, "duplicatedKey=%s", key);
			if(callback != null)
				callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.DUPLICATED_KEY, key+" is duplicated"));
			return;
		}

		String session = NcPreference.getSession();
		String gameAccountId = UserManager.getGameAccountId();

		// Both a session and a game account id are required; if either is missing,
		// logoutInternalWithCallback takes over the callback.
		if (TextUtils.isEmpty(session) || TextUtils.isEmpty(gameAccountId)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
		} else {
			NcJSONObject params = makeParamForReport(_customParams, _customParams2, _customParams3);
			// These three arguments are written after the custom entries, so they are the last
			// values written under their names.
			params.put("category_type", category_type);
			params.put("actor_type", actor_type);
			params.put("channel_id", channel_id);

			LogUtils.d(TAG, "getRestrictedReport params=%s", params);

			ExtraRequest.getReportRestricted(params, session, new BaseHttpRequest.Listener() {
				@Override
				public void onResponse(HttpResponse response) {
					NcJSONObject sendMsg = new NcJSONObject();
					sendMsg.put("result", response.getData().optInt("restriction_code"));
					if (callback != null) {
						callback.onCompleted(NcResultBuilder.buildSuccess(sendMsg));
					}
				}

				@Override
				public void onError(HttpResponse response) {
					checkSessionError(response, new CheckSessionCallback() {
						@Override
						public void onCompleted(HttpResponse errorResponse) {
							if (callback != null) {
								callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), errorResponse));
							}
						}
					}, meta);
				}
			}).execute(meta);
		}
	}

	/**
	 * Same checks and parameter building as getReportingState, but a success returns the whole
	 * response data.
	 */
	void report(int category_type, int actor_type, int channel_id, Map<String, Object> _customParams, Map<String, Object> _customParams2, Map<String, Object> _customParams3, final NcCallback callback, final MetaData meta) {
		String key = getDuplicatedKey(_customParams, _customParams2, _customParams3);
		if(key != null) {
			LogUtils.d(TAG, "duplicatedKey=%s", key);
			if(callback != null)
				callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.DUPLICATED_KEY, key+" is duplicated"));
			return;
		}
		String session = NcPreference.getSession();
		String gameAccountId = UserManager.getGameAccountId();

		if (TextUtils.isEmpty(session) || TextUtils.isEmpty(gameAccountId)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
		} else {
			NcJSONObject params = makeParamForReport(_customParams, _customParams2, _customParams3);
			params.put("category_type", category_type);
			params.put("actor_type", actor_type);
			params.put("channel_id", channel_id);

			LogUtils.d(TAG, "report params=%s", params);

			ExtraRequest.report(params, session, new BaseHttpRequest.Listener() {
				@Override
				public void onResponse(HttpResponse response) {
					NcJSONObject sendMsg = response.getData();
					if (callback != null) {
						callback.onCompleted(NcResultBuilder.buildSuccess(sendMsg));
					}
				}

				@Override
				public void onError(HttpResponse response) {
					LogUtils.d(TAG, "error %s", response);
					checkSessionError(response, new CheckSessionCallback() {
						@Override
						public void onCompleted(HttpResponse errorResponse) {
							if (callback != null) {
								callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), errorResponse));
							}
						}
					}, meta);
				}
			}).execute(meta);
		}
	}

	/**
	 * Needs a session and a game account id; the handler keeps the session captured here for its
	 * status check.
	 */
	void showGoodReviews(final Activity activity, final NcCallback callback, MetaData meta) {
		String session = NcPreference.getSession();
		String gameAccountId = UserManager.getGameAccountId();

		if (TextUtils.isEmpty(session) || TextUtils.isEmpty(gameAccountId)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
		} else {
			new GoodReviewsHandler(session, gameAccountId, activity, callback, meta).execute();
		}
	}

	public void setDeviceToken(String deviceToken) {
		mDeviceToken = deviceToken;
	}

	/**
	 * Non-static inner class, so it can call the manager's checkSessionError. Each instance runs
	 * one prompt for one account and callback, starting from execute().
	 */
	class GoodReviewsHandler {
		/**
		 * Review types posted to the server; only INTEREST and SORRY are sent as review_type and
		 * mark is_reviewed true.
		 */
		private static final int TYPE_INTEREST = 1;
		private static final int TYPE_SORRY = 2;
		private static final int TYPE_REJECT = 3;
		private static final int TYPE_NONE = 4;

		/**
		 * Values placed under "status" in the success result given to the caller.
		 */
		private static final int SUCCESS_STATUS_UNKNOWN = 0;
		private static final int SUCCESS_STATUS_COMPLETED = 1;
		private static final int SUCCESS_STATUS_SERVICE_OFF = 2;
		private static final int SUCCESS_STATUS_ALREADY_REVIEWED = 3;
		private static final int SUCCESS_STATUS_POSTPONED = 4;

		private static final int STATE_REJECT = 0;
		private static final int STATE_COMPLETE = 1;

		private static final int REVIEW_IMPOSSIBLE = 0;
		private static final int REVIEW_POSSIBLE = 1;

		private static final int SERVICE_OFF = 0;
		private static final int SERVICE_ON = 1;

		private String mSession;
		private String mGameAccountId;
		private NcCallback mCallback;
		Activity mActivity;
		private MetaData mMetaData;

		public GoodReviewsHandler(String session, String gameAccountId, Activity activity, NcCallback callback, MetaData meta) {
			mSession = session;
			mGameAccountId = gameAccountId;
			mCallback = callback;
			mActivity = activity;
			mMetaData = meta;
		}

		/**
		 * A null params object is passed. If can_write is true the prompt dialog is shown;
		 * otherwise the caller gets ALREADY_REVIEWED and no dialog appears.
		 */
		private void checkAndReview() {
			ExtraRequest.getGoodReviewStatus(null, mSession, new BaseHttpRequest.Listener() {
				@Override
				public void onError(HttpResponse r) {
					checkSessionError(r, new CheckSessionCallback() {
						@Override
						public void onCompleted(HttpResponse errRes) {
							errorResponse(errRes);
						}
					}, mMetaData);
				}

				@Override
				public void onResponse(HttpResponse r) {
					boolean canWrite = r.getData().optBoolean("can_write");
					if (canWrite) {
						showGoodReviewsDialog(mMetaData);
					} else {
						successResponse(SUCCESS_STATUS_ALREADY_REVIEWED);
					}
				}
			}).execute(mMetaData);
		}

		/**
		 * With no callback, the error is dropped.
		 */
		private void errorResponse(HttpResponse res) {
			if (mCallback == null) {
				return;
			}
			mCallback.onCompleted(NcResultBuilder.buildError(mMetaData.getApiDomain(), res));
		}

		/**
		 * Opens the store and then posts TYPE_INTEREST right away; the post does not wait for the
		 * store to return.
		 */
		private void interestGoodReviews(final MetaData meta) {
			Utils.showAppStore(mActivity, NcEnvironment.get().getStoreAppUrl(), NcEnvironment.get().getStoreWebUrl());
			putGoodReviews(TYPE_INTEREST, meta);
		}

		/**
		 * Sends no feedback fields and no alternative callback, so the outcome goes straight to
		 * successResponse or errorResponse.
		 */
		final void putGoodReviews(final int type, final MetaData meta) {
			putGoodReviews(type, null, null, null, null, meta);
		}

		/**
		 * Shows the feedback dialog. Cancelling with no text posts TYPE_SORRY at once; cancelling
		 * with text asks for confirmation first. Submitting with no text shows a notice and keeps
		 * the dialog open; otherwise the text, score and type are posted and the caller is told
		 * after the result.
		 */
		private void sorryGoodReviews(final MetaData meta) {
			final NcGoodReviewsDialog dialog = new NcGoodReviewsDialog(mActivity);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (dialog == null) {
						return;
					}

					final String content = dialog.getFeedbackContent();
					// Trimming means text made only of whitespace counts as empty.
					if (content == null || content.trim().length() == 0) {
						putGoodReviews(TYPE_SORRY, meta);

						// A failing dismiss is logged so it cannot escape the cancel listener
						// after the review has been posted.
						try {
							dialog.dismiss();
						} catch (Exception e) {
							LogUtils.e(TAG, "Exception : ", e);
						}
						return;
					}

					// Confirmation asked before throwing away typed feedback.
					new BaseNcDialog(mActivity) {
						@Override
						protected void setupUi() {
							final Context ctx = mContext;

							View baseView = LayoutInflater.from(ctx).inflate(ResourceUtils.getLayoutResId(ctx, "ncmop_base_alert_dialog"), null);
							NcLinearLayout baseLayout = baseView.findViewById(ResourceUtils.getIdResId(ctx, "ncmop_base_background"));
							baseLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.POPUP);
							baseLayout.setVisibility(View.VISIBLE);

							NcTextView contentTextView = baseView.findViewById(ResourceUtils.getIdResId(ctx, "ncmop_base_tv_content"));
							contentTextView.applyTextType(NcTextView.TextType.TITLE);
							contentTextView.setText(ResourceUtils.getString(ctx, "ncmop_good_reviews_feedback_cancel_dialog_content"));
							contentTextView.setVisibility(View.VISIBLE);

							NcButton confirmBtn = baseView.findViewById(ResourceUtils.getIdResId(ctx, "ncmop_base_btn_confirm"));
							confirmBtn.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM_RIGHT);
							confirmBtn.setText(ResourceUtils.getString(ctx, "ncmop_common_leave"));
							confirmBtn.setVisibility(View.VISIBLE);
							confirmBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Leaving posts TYPE_SORRY without the typed text, so the
									// feedback is not sent.
									putGoodReviews(TYPE_SORRY, meta);

									// Closes this confirmation first, then the feedback dialog.
									dismiss();

									try {
										dialog.dismiss();
									} catch (Exception e) {
										LogUtils.e(ExtraManager.TAG, "Exception : ", e);
									}
								}
							});

							NcButton cancelBtn = baseView.findViewById(ResourceUtils.getIdResId(ctx, "ncmop_base_btn_cancel"));
							cancelBtn.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.BOTTOM_LEFT);
							cancelBtn.setText(ResourceUtils.getString(ctx, "ncmop_common_cancel"));
							cancelBtn.setVisibility(View.VISIBLE);
							cancelBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Cancel closes the confirmation and brings the feedback
									// dialog back; nothing is sent.
									dismiss();
									dialog.show();
								}
							});

							setContentView(baseView);
						}
					}.show();
				}
			});

			dialog.setOnSubmitListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (dialog == null) {
						return;
					}

					// Both notice dialogs are built up front and shown only on the matching
					// outcome.
					final Dialog emptyDialog = new BaseNcDialog(mActivity) {
						@Override
						protected void setupUi() {
							final Context ctx = mContext;

							View baseView = LayoutInflater.from(ctx).inflate(ResourceUtils.getLayoutResId(ctx, "ncmop_base_alert_dialog"), null);
							NcLinearLayout baseLayout = baseView.findViewById(ResourceUtils.getIdResId(ctx, "ncmop_base_background"));
							baseLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.POPUP);
							baseLayout.setVisibility(View.VISIBLE);

							NcTextView contentTextView = baseView.findViewById(ResourceUtils.getIdResId(ctx, "ncmop_base_tv_content"));
							contentTextView.applyTextType(NcTextView.TextType.TITLE);
							contentTextView.setText(ResourceUtils.getString(ctx, "ncmop_good_reviews_feedback_submit_empty_dialog_content"));
							contentTextView.setVisibility(View.VISIBLE);

							NcButton confirmBtn = baseView.findViewById(ResourceUtils.getIdResId(ctx, "ncmop_base_btn_confirm"));
							// A single button takes the full bottom radius, unlike the BOTTOM_LEFT
							// and BOTTOM_RIGHT pair in the leave confirmation.
							confirmBtn.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM);
							confirmBtn.setText(ResourceUtils.getString(ctx, "ncmop_common_confirm"));
							confirmBtn.setVisibility(View.VISIBLE);
							confirmBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismiss();
								}
							});

							setContentView(baseView);
						}
					};

					final Dialog doneDialog = new BaseNcDialog(mActivity) {
						@Override
						protected void setupUi() {
							final Context ctx = mContext;

							View baseView = LayoutInflater.from(ctx).inflate(ResourceUtils.getLayoutResId(ctx, "ncmop_base_alert_dialog"), null);
							NcLinearLayout baseLayout = baseView.findViewById(ResourceUtils.getIdResId(ctx, "ncmop_base_background"));
							baseLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.POPUP);
							baseLayout.setVisibility(View.VISIBLE);

							NcTextView contentTextView = baseView.findViewById(ResourceUtils.getIdResId(ctx, "ncmop_base_tv_content"));
							contentTextView.applyTextType(NcTextView.TextType.TITLE);
							contentTextView.setText(ResourceUtils.getString(ctx, "ncmop_good_reviews_feedback_submit_done_dialog_content"));
							contentTextView.setVisibility(View.VISIBLE);

							NcButton confirmBtn = baseView.findViewById(ResourceUtils.getIdResId(ctx, "ncmop_base_btn_confirm"));
							confirmBtn.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM);
							confirmBtn.setText(ResourceUtils.getString(ctx, "ncmop_common_confirm"));
							confirmBtn.setVisibility(View.VISIBLE);
							confirmBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismiss();
								}
							});

							setContentView(baseView);
						}
					};

					// Empty feedback only shows the notice; nothing is posted and the feedback
					// dialog stays open for another try.
					String content = dialog.getFeedbackContent();
					if (content == null || content.trim().length() == 0) {
						emptyDialog.show();
						return;
					}

					// Either value may be null; putGoodReviews then leaves that field out of the
					// request.
					Integer score = dialog.getFeedbackScore();
					Integer type = dialog.getFeedbackType();

					// The alternative callback lets this listener choose how to finish, instead of
					// putGoodReviews reporting to the caller directly.
					putGoodReviews(TYPE_SORRY, content, score, type, new InternalCallback() {
						@Override
						public Object callback(Object... objects) {
							if (dialog == null) {
								return null;
							}

							// putGoodReviews passes a Boolean success flag first and the
							// HttpResponse second.
							boolean isSuccess = (Boolean)objects[0];
							HttpResponse r = (HttpResponse)objects[1];

							if (isSuccess) {
								// On success, the caller is told only after the user closes the
								// done dialog, and the feedback dialog closes at that point too.
								doneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialogInterface) {
										successResponse(SUCCESS_STATUS_COMPLETED);

										try {
											dialog.dismiss();
										} catch (Exception e) {
											LogUtils.e(TAG, "Exception : ", e);
										}
									}
								});

								doneDialog.show();
							} else {
								// On failure, the error reaches the caller at once and the
								// feedback dialog closes without a done dialog.
								errorResponse(r);

								try {
									dialog.dismiss();
								} catch (Exception e) {
									LogUtils.e(TAG, "Exception : ", e);
								}
							}

							return null;
						}
					}, meta);
				}
			});

			// Shown only after the cancel and submit listeners are in place.
			dialog.show();
		}

		/**
		 * Alternates per account. The first rejection stores the hashed id and reports POSTPONED
		 * without any request. The next rejection removes the id and posts TYPE_NONE, so the
		 * prompt after that offers postponing again.
		 */
		private void rejectGoodReviews(boolean isPostponed, String hashedGameAccountId, final MetaData meta) {
			if (isPostponed == false) {
				NcPreference.putGoodReviewsPostponedReviewers(hashedGameAccountId);
				successResponse(SUCCESS_STATUS_POSTPONED);
			} else {
				NcPreference.removeGoodReviewsPostponedReviewers(hashedGameAccountId);
				putGoodReviews(TYPE_NONE, meta);
			}
		}

		private void showGoodReviewsDialog(final MetaData meta) {
			List<String> reviewers = NcPreference.getGoodReviewsPostponedReviewerList();
			// The Utils.toMD5 result of the account id is what the postponed list stores and is
			// checked against.
			final String hashedGameAccountId = Utils.toMD5(mGameAccountId);
			final boolean isPostponed = reviewers.contains(hashedGameAccountId);

			// An account already on the postponed list gets the reject label; otherwise it gets
			// the postpone label.
			String rejectButton = (isPostponed == true) ? "ncmop_good_reviews_dialog_reject" : "ncmop_good_reviews_dialog_postpone";

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_dialog_title"));
			builder.setMessage(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_dialog_content"));
			builder.setNegativeButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_dialog_sorry"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					sorryGoodReviews(meta);
				}
			});
			builder.setNeutralButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), rejectButton), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					rejectGoodReviews(isPostponed, hashedGameAccountId, meta);
				}
			});
			builder.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_dialog_interest"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					interestGoodReviews(meta);
				}
			});
			// Cancelling the prompt, for example with back, takes the same path as the neutral
			// button.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					rejectGoodReviews(isPostponed, hashedGameAccountId, meta);
				}
			});
			builder.show();
		}

		/**
		 * Sends {"status": status} to the callback, or nothing when no callback is set. The key is
		 * a non-null literal, so the checked JSONException is not expected from this put.
		 */
		private void successResponse(int status) {
			if (mCallback == null) {
				return;
			}

			JSONObject map = new JSONObject();
			try {
				map.put("status", status);
			} catch (JSONException e) {

			}

			mCallback.onCompleted(NcResultBuilder.buildSuccess(map));
		}

		/**
		 * Reads the session fresh from NcPreference rather than using mSession. The flags go as
		 * strings: TYPE_SORRY with feedback gives review_type "2", is_reviewed "true" and the
		 * feedback fields, while TYPE_NONE gives is_reviewed "false" and no review_type. The
		 * request runs with the meta passed in, but errors are checked with mMetaData.
		 */
		private void putGoodReviews(final int type, String feedbackContent, Integer feedbackScore, Integer feedbackType, final InternalCallback alternativeCallback, MetaData meta) {
			final String session = NcPreference.getSession();

			NcJSONObject params = new NcJSONObject();
			params.put("app_id", NcPlatformSdk.getAppIdInternal());
			params.put("game_account_id", mGameAccountId);

			boolean isReviewed = false;
			if (type == TYPE_INTEREST || type == TYPE_SORRY) {
				isReviewed = true;
				params.put("review_type", String.valueOf(type));
			}
			params.put("is_reviewed", String.valueOf(isReviewed));
			params.put("mobile_os_type", "android");
			if (feedbackContent != null) {
				params.put("feedback_content", feedbackContent);
			}
			if (feedbackScore != null) {
				params.put("feedback_score", feedbackScore);
			}
			if (feedbackType != null) {
				params.put("feedback_type", feedbackType);
			}

			ExtraRequest.registerGoodReview(params, session, new BaseHttpRequest.Listener() {
				@Override
				public void onError(HttpResponse r) {
					// After the session check, the error goes to the alternative callback as FALSE
					// plus the response, or to errorResponse when there is none.
					checkSessionError(r, new CheckSessionCallback() {
						@Override
						public void onCompleted(HttpResponse errRes) {
							if (alternativeCallback == null) {
								errorResponse(errRes);
							} else {
								alternativeCallback.callback(Boolean.FALSE, errRes);
							}
						}
					}, mMetaData);
				}

				@Override
				public void onResponse(HttpResponse r) {
					// With no alternative callback, a successful post always reports COMPLETED,
					// whatever type was sent.
					if (alternativeCallback == null) {
						successResponse(SUCCESS_STATUS_COMPLETED);
					} else {
						alternativeCallback.callback(Boolean.TRUE, r);
					}
				}
			}).execute(meta);
		}

		/**
		 * Entry point; every later step is chained from the status check's callbacks and the
		 * dialog listeners.
		 */
		public void execute() {
			checkAndReview();
		}
	}
}
