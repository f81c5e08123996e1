/*
 * Mutable row model that SimpleLoginListViewAdapter reads to fill one saved-login row.
 */
package com.sybenex.android.mop.internal

data class SimpleLoginListViewItem(
    var userId: String? = null,
    var loginType: String? = null,
    var accountType: Int = 0,
    var memo: String? = null,
    var displayName: String? = null,
    var isOnline:Boolean = false
)
