/*
 * Maps each selectable login region to its two-letter country code and the string resource shown
 * for it.
 */
package com.sybenex.android.mop

enum class MultinationalCountryCodeType(val countryCode: String, val displayCountryName: Int) {
    GLOBAL("ZZ", R.string.ncmop_login_select_country_global),
    NCT("TW", R.string.ncmop_login_select_country_tw),
    NCJ("JP", R.string.ncmop_login_select_country_jp)
}
