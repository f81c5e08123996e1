/*
 * Allows at most one holder per group of NcDomain values, so that, for example, two domains from
 * the showing group cannot both hold the lock. Each group maps to one slot in lockStatusArray,
 * which stores the domain that owns it. Callers claim a slot with tryLock, which checks and fills
 * it in one step and names the current owner on refusal. They free it with releaseLock when done,
 * while isLocked only reads the slot. Domains outside the three sets are never refused.
 */
package com.sybenex.android.mop.internal

import android.util.Pair
import android.util.SparseArray
import com.sybenex.android.mop.NcDomain

object ApiStatus {

    // 그룹 ID

    private const val GROUP_ID_NOT_DEFINED = 0

    private const val GROUP_ID_SHOWING = 1            // NcDomain#ShowXXX()

    private const val GROUP_ID_AUTHENTICATE = 2       // NcDomain#Authenticate()

    private const val GROUP_ID_INITIALIZE = 3      // NcDomain#XXX_Initialize()

    /**
     * Domains in this set share the GROUP_ID_SHOWING slot, so while any one of them holds it, all
     * the others are blocked.
     */
    private val GroupShowingNcDomains = setOf(
        NcDomain.NcAuth_ShowLogin,
        NcDomain.NcAuth_ShowSimpleLogin,

        NcDomain.NcCampaign_ShowCampaigns,
        NcDomain.NcConfiguration_ShowMaintenanceInfo,
        NcDomain.NcCoupon_ShowNfcReaderForConsumption,
        NcDomain.NcExtra_ShowGoodReviews,

        NcDomain.NcGoogleAchievement_ShowAchievements,
        NcDomain.NcGoogleLeaderboard_ShowLeaderboard,
        NcDomain.NcGoogleLeaderboard_ShowLeaderboards,
        NcDomain.NcGoogleReward_ShowYoutubeReward,

        NcDomain.NcPlatformSdk_ShowAgreement,
        NcDomain.NcPush_ShowPushAgreement,

        NcDomain.NcShop_ShowAbnormalRefundAlert,
        NcDomain.NcShop_ShowAbnormalRefundRestriction,

        NcDomain.NcTwoFactorAuth_ShowRegister,
        NcDomain.NcTwoFactorAuth_ShowDeviceManager,
        NcDomain.NcPolicy_ShowConsent,
        NcDomain.NcAds_ShowAd,
        NcDomain.NcAds_ShowConsent
    )

    private val GroupAuthenticateNcDomains = setOf(
        NcDomain.NcSecondaryAuth_AuthenticateDevice,
        NcDomain.NcTwoFactorAuth_Authenticate
    )

    private val GroupInitializeNcDomains = setOf(
        NcDomain.NcAds_Initialize
    )

    /**
     * The key is a group id and the value is the owning domain; a missing key means the group is
     * free and is read back as NcDomain.Undefined by the get calls that pass a default.
     */
    private val lockStatusArray = SparseArray<NcDomain>()

    /**
     * Runs only from tryLock, inside its synchronized block, after the slot was found empty, so
     * for grouped domains put never replaces another owner.
     */
    private fun acquireLock(domain: NcDomain) {
        when {
            GroupShowingNcDomains.contains(domain) -> {
                lockStatusArray.put(GROUP_ID_SHOWING, domain)
            }
            GroupAuthenticateNcDomains.contains(domain) -> {
                lockStatusArray.put(GROUP_ID_AUTHENTICATE, domain)
            }
            GroupInitializeNcDomains.contains(domain) -> {
                lockStatusArray.put(GROUP_ID_INITIALIZE, domain)
            }
            else -> {
                lockStatusArray.put(GROUP_ID_NOT_DEFINED, domain)
            }
        }
    }

    @JvmStatic
    fun isLocked(domain: NcDomain): Boolean {
        return when {
            GroupShowingNcDomains.contains(domain) -> {
                lockStatusArray.get(GROUP_ID_SHOWING, NcDomain.Undefined) != NcDomain.Undefined
            }
            GroupAuthenticateNcDomains.contains(domain) -> {
                lockStatusArray.get(GROUP_ID_AUTHENTICATE, NcDomain.Undefined) != NcDomain.Undefined
            }
            GroupInitializeNcDomains.contains(domain) -> {
                lockStatusArray.get(GROUP_ID_INITIALIZE, NcDomain.Undefined) != NcDomain.Undefined
            }
            else -> {
                false
            }
        }
    }

    @JvmStatic
    fun releaseLock(domain: NcDomain) {
        when {
            GroupShowingNcDomains.contains(domain) -> {
                if (lockStatusArray.get(GROUP_ID_SHOWING) == domain) {
                    lockStatusArray.remove(GROUP_ID_SHOWING)
                }
            }
            GroupAuthenticateNcDomains.contains(domain) -> {
                if (lockStatusArray.get(GROUP_ID_AUTHENTICATE) == domain) {
                    lockStatusArray.remove(GROUP_ID_AUTHENTICATE)
                }
            }
            GroupInitializeNcDomains.contains(domain) -> {
                if (lockStatusArray.get(GROUP_ID_INITIALIZE) == domain) {
                    lockStatusArray.remove(GROUP_ID_INITIALIZE)
                }
            }
        }
    }

    private fun getCurrentDomainInBelongGroup(domain: NcDomain): NcDomain {
        return when {
            GroupShowingNcDomains.contains(domain) -> {
                lockStatusArray.get(GROUP_ID_SHOWING, NcDomain.Undefined)
            }
            GroupAuthenticateNcDomains.contains(domain) -> {
                lockStatusArray.get(GROUP_ID_AUTHENTICATE, NcDomain.Undefined)
            }
            GroupInitializeNcDomains.contains(domain) -> {
                lockStatusArray.get(GROUP_ID_INITIALIZE, NcDomain.Undefined)
            }

            else -> NcDomain.Undefined
        }
    }

    @JvmStatic
    fun tryLock(domain: NcDomain): Pair<NcDomain, Boolean> {
        // Synchronizing on the object makes reading the slot and claiming it one step, so two
        // concurrent tryLock calls cannot both succeed for one group.
        synchronized(this) {
            val currentDomain = getCurrentDomainInBelongGroup(domain)
            val resultDomain: NcDomain
            val isSuccess = currentDomain == NcDomain.Undefined

            when {
                isSuccess -> {
                    resultDomain = domain
                    acquireLock(domain)
                }
                else -> {
                    resultDomain = currentDomain
                }
            }

            return Pair.create(resultDomain, isSuccess)
        }

    }

}
