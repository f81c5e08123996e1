/*
 * Builds the list on each call from every region libphonenumber supports, pairing each region with
 * its calling code and a localised name.
 */
package com.sybenex.android.mop.utils

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * Country calling codes for the phone number input, from libphonenumber's region table.
 */
object ReferenceJson {

    /**
     * {"countries": [{"number": "82", "code": "KR", "name": "South Korea"}, …]}, sorted by the
     * name in the device language.
     */
    @JvmStatic
    fun getPhoneCountryCodeMap(): Any {
        val util = PhoneNumberUtil.getInstance()
        val countries = util.supportedRegions.map { region ->
            mapOf<String, Any>(
                "number" to util.getCountryCodeForRegion(region).toString(),
                "code" to region,
                "name" to Locale("", region).displayCountry
            )
        }.sortedBy { it["name"] as String }
        return mapOf("countries" to countries)
    }
}
