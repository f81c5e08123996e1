/*
 * Exposes a static call that tags the request metadata with this API's name and domain, wraps the
 * callback for logging, checks that the activity is not null, and only then passes the request to
 * SocialManager.
 */
package com.sybenex.android.mop

import android.app.Activity

import com.sybenex.android.mop.internal.validate.NotNullValidator
import com.sybenex.android.mop.internal.validate.Validate

object NcSocial {

  private val TAG: String = NcSocial::class.java.simpleName

  /**
   * 발급된 페이스북 OAuth클라이언트 코드를 반환한다.
   *
   * @param activity UI 컨텍스트를 포함하는 액티비티
   * @param callback 콜백
   * @param data     메타 데이터
   */
  @JvmStatic
  @JvmOverloads
  fun getFacebookOAuthClientCode(activity: Activity?,
                                 callback: NcCallback?,
                                 data: MetaData? = null) {
    val metaData =
      MetaData.get(data)
        .setApiInfo(TAG, "getFacebookOAuthClientCode", NcDomain.NcSocial_GetFacebookOAuthClientCode)

    val wrapCallback = ApiLogHelper.wrap(callback, metaData)

    val validate = Validate(wrapCallback, metaData)
    validate.addValidator(NotNullValidator("activity", activity))

    if (!validate.isValid()) {
      return
    }

    // The `!!` relies on the validation above having returned early for a null activity.
    SocialManager.getFacebookOAuthClientCode(activity!!, wrapCallback, metaData)
  }
}
