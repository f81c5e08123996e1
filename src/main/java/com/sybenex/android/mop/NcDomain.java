/*
 * Maps each named SDK operation to a fixed integer code and back again. Each constant stores its
 * code through the private constructor. Once all constants exist, the static block copies every
 * one into a single map keyed by that code. valueOf(int) then finds a constant from a code, and
 * getCode() returns the code of a constant. Constants with the same prefix share one block of
 * hundreds (for example 11xx for NcAuth), and a code that no constant holds looks up to null.
 */
package com.sybenex.android.mop;

import java.util.HashMap;
import java.util.Map;

/**
 * MOP for Android Domain
 */
public enum NcDomain {
    /**
     * Code 0 is a real entry, so valueOf(0) returns Undefined. A code that appears nowhere in the
     * table, such as 1141, returns null instead, because the lookup has no fallback to this
     * constant. Callers must therefore handle both Undefined and null.
     */
    Undefined(0),
    /**
     * Codes in a group count upward from 01 within their block: 1101 is block 11, item 01. Later
     * groups follow the same layout, so the hundreds part identifies the prefix and the last two
     * digits identify the operation.
     */
    NcAuth_CreateSession(1101),
    NcAuth_CreateTransferCode(1102),
    NcAuth_GetAppleGameCenterAuthnToken(1103),
    NcAuth_GetAppleGameCenterLoginState(1104),
    NcAuth_GetAuthnToken(1105),
    NcAuth_GetGameAccountIdMovableState(1106),
    NcAuth_GetGameAccountInfoByTransferCode(1107),
    NcAuth_GetLastLoggedInAuthProviderCode(1108),
    NcAuth_LoginAppleGameCenter(1110),
    NcAuth_LoginForTransferAccount(1111),
    NcAuth_LoginPlaync(1112),
    NcAuth_LoginViaAppleGameCenter(1113),
    NcAuth_LoginViaAuthProviderCode(1114),
    NcAuth_LoginViaGuest(1115),
    NcAuth_LoginViaPlaync(1116),
    NcAuth_Logout(1117),
    NcAuth_LogoutAll(1118),
    NcAuth_MoveGameAccountId(1119),
    NcAuth_MoveGameAccountIdByTransferCode(1120),
    NcAuth_RemoveGuestToken(1121),
    NcAuth_ShowAccountPageInAppleGameCenterApp(1122),
    NcAuth_ShowLogin(1123),
    NcAuth_TransferAccount(1124),
    NcAuth_UpdateSession(1125),
    NcAuth_VerifySession(1126),
    NcAuth_TokenLogin(1127),
    NcAuth_RegisterWebLogoutCallback(1128),
    NcAuth_UnregisterWebLogoutCallback(1129),
    NcAuth_GetCurrentSession(1130),
    NcAuth_ShowAppleGameCenter(1131),
    NcAuth_LoginAuthProvider(1132),
    NcAuth_LogoutAuthProvider(1133),
    NcAuth_ShowSimpleLogin(1134),
    NcAuth_LoginViaPlayncForDev(1135),
    NcAuth_LoginByAuthnToken(1136),
    NcAuth_GetLastLoggedInLoginType(1137),
    NcAuth_Login(1138),
    NcAuth_Ping(1139),
    NcAuth_LoginByAuthnTokenForDev(1140),
    /**
     * Numbering jumps here from 1140 to 1142. valueOf(1141) returns null rather than a
     * neighbouring constant, since the map only holds codes that are declared.
     */
    NcAuth_ShowPinCodeForAccountMerging(1142),
    NcAuth_ShowPinCodeInputForAccountMerging(1143),
    NcAuth_MergeAccount(1144),
    NcAuth_LoginByTransferAccountSession(1145),
    NcAuth_LinkExternalAccount(1146),
    NcAuth_UnlinkExternalAccount(1147),
    NcAuth_ShowStoredSessionsForLogin(1148),
    /**
     * The last two NcAuth entries sit at the top of the block (1198, 1199) instead of following
     * 1148. Any new NcAuth constant needs a code that is still free in 1101–1199, or the map will
     * no longer return one constant per code.
     */
    NcAuth_RefreshSession(1198),
    NcAuth_OauthToken(1199),

    NcBackupAuth_FinishBackupAuthAuthentication(1201),
    NcBackupAuth_FinishBackupAuthRegistration(1202),
    NcBackupAuth_GetAuthTypeInfo(1203),
    NcBackupAuth_GetAuthTypes(1204),
    NcBackupAuth_StartBackupAuthAuthentication(1205),
    NcBackupAuth_StartBackupAuthRegistration(1206),
    /**
     * This pair also takes the 98/99 slots at the top of its block. name() returns the spelling
     * exactly as declared. A lookup through the generated valueOf(String) must therefore match
     * this exact case, while valueOf(int) depends only on 1298 and 1299.
     */
    NcBackupAuth_startBackupAuthUnregistration(1298),
    NcBackupAuth_finishBackupAuthUnregistration(1299),

    NcBeanfunAuth_GetBeanfunAccessToken(1301),
    NcBeanfunAuth_GetBeanfunAuthnToken(1302),
    NcBeanfunAuth_LoginBeanfun(1303),
    NcBeanfunAuth_LoginViaBeanfun(1304),
    NcBeanfunAuth_LogoutBeanfun(1305),

    /**
     * A group can be a single constant: only 1401 is defined in block 14, so valueOf(1402) returns
     * null.
     */
    NcBeanfunSdk_Initialize(1401),

    NcCampaign_PrefetchCampaigns(1501),
    NcCampaign_ShowWebTypeCampaignOrGetNativeTypeCampaignData(1502),
    NcCampaign_SetOnCampaignEventListener(1503),
    NcCampaign_CloseCampaign(1504),
    NcCampaign_ShowCampaigns(1505),
    NcCampaign_OnCampaignEvent(1506),

    NcChannel_Connect(1601),
    NcChannel_CreateChannel(1602),
    NcChannel_DisablePush(1603),
    NcChannel_Disconnect(1604),
    NcChannel_EnablePush(1605),
    NcChannel_GeneralWhisper(1606),
    NcChannel_GetChannelInfo(1607),
    NcChannel_GetChannelMembers(1608),
    NcChannel_GetChannelMessages(1609),
    NcChannel_GetFileUploadUrl(1610),
    NcChannel_Initialize(1611),
    NcChannel_Invite(1612),
    NcChannel_JoinChannel(1613),
    NcChannel_JoinGroupChannel(1614),
    NcChannel_LeaveChannel(1615),
    NcChannel_LogoutChannel(1616),
    NcChannel_SetChannelInfo(1617),
    NcChannel_SetPermission(1618),
    NcChannel_Talk(1619),
    NcChannel_UnsetPermission(1620),
    NcChannel_Whisper(1621),

    NcConfiguration_GetConfiguration(1701),
    NcConfiguration_GetConfigurationServerUrl(1702),
    NcConfiguration_GetMaintenanceInfo(1703),
    NcConfiguration_SetConfigurationServerUrl(1704),
    NcConfiguration_ShowMaintenanceInfo(1705),
    NcConfiguration_LoadConfiguration(1706),

    NcCoupon_ConsumeCoupon(1801),
    NcCoupon_GetConsumedCoupons(1802),
    NcCoupon_ShowNfcReaderForConsumption(1803),

    NcExtra_GetReportingState(1901),
    NcExtra_Report(1902),
    NcExtra_ShowGoodReviews(1903),
    NcExtra_GetGeoLocation(1904),

    /**
     * The listed blocks run from 19xx straight to 27xx, so no code from 2000 through 2699 resolves
     * to a constant.
     */
    NcGoogleAchievement_IncreaseStep(2701),
    NcGoogleAchievement_ShowAchievements(2702),
    NcGoogleAchievement_UnlockAchievement(2703),

    NcGoogleAuth_GetGoogleAuthnToken(2801),
    NcGoogleAuth_GetGoogleLoginState(2802),
    NcGoogleAuth_GetGooglePlayGameAuthnToken(2803),
    NcGoogleAuth_GetGooglePlayGameLoginState(2804),
    NcGoogleAuth_LoginGoogle(2805),
    NcGoogleAuth_LoginGooglePlayGame(2806),
    NcGoogleAuth_LoginViaGoogle(2807),
    NcGoogleAuth_LoginViaGooglePlayGame(2808),
    NcGoogleAuth_LogoutGoogle(2809),
    NcGoogleAuth_LogoutGooglePlayGame(2810),
    NcGoogleAuth_SetGoogleWebLogin(2812),

    NcGoogleLeaderboard_ShowLeaderboard(2901),
    NcGoogleLeaderboard_ShowLeaderboards(2902),
    NcGoogleLeaderboard_SubmitScore(2903),

    NcGoogleSdk_Initialize(3001),

    NcLogger_SendAbLog(3101),
    NcLogger_SendCampaignClickLog(3102),
    NcLogger_SendCampaignViewLog(3103),
    NcLogger_SendCustomLog(3104),
    NcLogger_SendEndLog(3105),
    NcLogger_SendInstallLog(3106),
    NcLogger_SendPurchaseLog(3107),
    NcLogger_SendStartLog(3108),
    NcLogger_SetAbInfo(3109),
    NcLogger_SetConfiguration(3110),
    NcLogger_SetReferrer(3111),
    NcLogger_SetStore(3112),
    NcLogger_SetUserGroup(3113),
    NcLogger_SetUserId(3114),
    NcLogger_SetUserLevel(3115),
    NcLogger_SendPushLog(3116),


    /**
     * This is the largest group. It also shows a gap at 3242 and one constant whose prefix is
     * spelled NcplatformSdk but whose code (3244) still falls in this 32xx block.
     */
    NcPlatformSdk_CheckRuntimePermissions(3201),
    NcPlatformSdk_GetAppId(3202),
    NcPlatformSdk_GetAppSignature(3203),
    NcPlatformSdk_GetAppVersion(3204),
    NcPlatformSdk_GetConfiguration(3205),
    NcPlatformSdk_GetConfigurationServerUrl(3206),
    NcPlatformSdk_GetCountryCode(3207),
    NcPlatformSdk_GetDeviceId(3208),
    NcPlatformSdk_GetDeviceLanguageCode(3209),
    NcPlatformSdk_GetEnvironment(3210),
    NcPlatformSdk_GetLanguageCode(3211),
    NcPlatformSdk_GetMaintenanceInfo(3212),
    NcPlatformSdk_GetMobileCountryCode(3213),
    NcPlatformSdk_GetPluginVersion(3214),
    NcPlatformSdk_GetSdkVersion(3215),
    NcPlatformSdk_GetSimCountryCode(3216),
    NcPlatformSdk_GetTimeZoneOffset(3217),
    NcPlatformSdk_Initialize(3218),
    NcPlatformSdk_IsSmsAvailable(3219),
    NcPlatformSdk_OpenWebView(3220),
    NcPlatformSdk_RefreshCountryCode(3221),
    NcPlatformSdk_SetAddress(3222),
    NcPlatformSdk_SetConfigurationServerUrl(3223),
    NcPlatformSdk_SetEnableLog(3224),
    NcPlatformSdk_SetEnableMapLog(3225),
    NcPlatformSdk_SetEnvironment(3226),
    NcPlatformSdk_SetLanguageCode(3227),
    NcPlatformSdk_SetRegion(3228),
    NcPlatformSdk_SetSmsReceptionEnabled(3229),
    NcPlatformSdk_ShowAgreement(3230),
    NcPlatformSdk_ShowMaintenanceInfo(3231),
    NcPlatformSdk_UpdateAppVersion(3232),
    NcPlatformSdk_SetApplicationContext(3233),
    NcPlatformSdk_CheckRuntimePermission(3234),
    NcPlatformSdk_SetOnWebViewEventListener(3235),
    NcPlatformSdk_CallApi(3236),
    NcPlatformSdk_SaveData(3237),
    NcPlatformSdk_LoadData(3238),
    NcPlatformSdk_GetTheme(3239),
    NcPlatformSdk_SetTheme(3240),
    NcPlatformSdk_GenerateSsoUrl(3241),
    NcPlatformSdk_SetOnPurchaseRepeatedlyEventListener(3243),
    NcplatformSdk_OnWebViewEvent(3244),
    NcPlatformSdk_OnPurchaseRepeatedlyEvent(3245),

    NcMobileStock_CheckSaleLimit(3301),
    NcMobileStock_GetMyPurchasedItems(3302),
    NcMobileStock_GetMySellingItems(3303),
    NcMobileStock_GetMyUndeliveredItems(3304),
    NcMobileStock_GetPolicyInfo(3305),
    NcMobileStock_GetSalesData(3306),

    NcMobileTrade_CheckSaleLimit(3401),
    NcMobileTrade_GetAverageSalePriceInfo(3402),
    NcMobileTrade_GetDeliveredEarnings(3403),
    NcMobileTrade_GetMySellingItems(3404),
    NcMobileTrade_GetPolicyInfo(3405),
    NcMobileTrade_GetSellingItems(3406),
    NcMobileTrade_GetSellingItemStates(3407),
    NcMobileTrade_GetUndeliveredEarnings(3408),

    NcOneStorePayment_CreateOrder(3501),
    NcOneStorePayment_GetItemQuotas(3502),
    NcOneStorePayment_GetItems(3503),
    NcOneStorePayment_GetUnfinishedOrders(3504),
    NcOneStorePayment_Purchase(3505),

    NcOneStorePaymentV2_GetItemQuotas(3601),
    NcOneStorePaymentV2_GetItems(3602),
    NcOneStorePaymentV2_GetMyWarehouseItems(3603),
    NcOneStorePaymentV2_Purchase(3604),
    NcOneStorePaymentV2_Restore(3605),
    NcOneStorePaymentV2_PurchaseRepeatedly(3606),
    /**
     * As in other groups, some codes here (3696, 3698, 3699) sit near the end of the block, apart
     * from the 36xx run that starts at 3601.
     */
    NcOneStorePaymentV2_CreateOrder(3696),
    NcOneStorePaymentV2_GetUnfinishedOrders(3698),
    NcOneStorePaymentV2_FinishOrder(3699),

    NcPayment_CreateOrder(3701),
    NcPayment_FinishOrder(3702),
    NcPayment_GetAbnormalRefundPolicyInfo(3703),
    NcPayment_GetItemQuotas(3704),
    NcPayment_GetItems(3705),
    NcPayment_GetMyWarehouseItems(3706),
    NcPayment_GetUnfinishedOrders(3707),
    NcPayment_Purchase(3708),
    NcPayment_PurchaseLostOrder(3709),
    NcPayment_ShowAbnormalRefund(3710),
    NcPayment_ShowAbnormalRefundAlert(3711),
    NcPayment_ShowAbnormalRefundRestriction(3712),
    NcPayment_GetItem(3713),
    NcPayment_GetAbnormalRefunds(3798),
    NcPayment_CreateAbnormalRefundOrder(3799),

    NcPaymentV2_GetAbnormalRefundPolicyInfo(3801),
    NcPaymentV2_GetItemQuotas(3802),
    NcPaymentV2_GetItems(3803),
    NcPaymentV2_GetMyWarehouseItems(3804),
    NcPaymentV2_Purchase(3805),
    NcPaymentV2_Restore(3806),
    NcPaymentV2_ShowAbnormalRefund(3807),
    NcPaymentV2_ShowAbnormalRefundAlert(3808),
    NcPaymentV2_ShowAbnormalRefundRestriction(3809),
    NcPaymentV2_GetMyLimit(3810),
    NcPaymentV2_RegisterMyLimit(3811),
    NcPaymentV2_GetLimits(3812),
    NcPaymentV2_RestoreForApple(3813),
    NcPaymentV2_PurchaseRepeatedly(3817),

    NcPush_GetDeviceToken(3901),
    NcPush_GetDeviceTokenInfo(3902),
    NcPush_PopNotifications(3903),
    NcPush_RegisterDeviceToken(3904),
    NcPush_RegisterLocalNotificationWithCalendar(3905),
    NcPush_RegisterLocalNotificationWithInterval(3906),
    NcPush_UnregisterDeviceToken(3907),
    NcPush_UnregisterLocalNotification(3908),
    NcPush_UpdateDeviceTokenOptions(3909),
    NcPush_ShowNotification(3910),
    NcPush_MediaAttachement(3911),
    NcPush_ShowPushAgreement(3913),
    NcPush_AssignDeviceTopics(3914),
    NcPush_RegisterActionableButtons(3915),
    NcPush_SendPushMessage(3999),

    NcSecondaryAuth_AuthenticateDevice(4001),
    NcSecondaryAuth_FinishSecondaryAuthAuthentication(4002),
    NcSecondaryAuth_GetDeviceId(4003),
    NcSecondaryAuth_GetDevices(4004),
    NcSecondaryAuth_RegisterDevice(4005),
    NcSecondaryAuth_StartSecondaryAuthAuthentication(4006),
    NcSecondaryAuth_UnregisterDevice(4007),
    NcSecondaryAuth_UpdateDeviceAlias(4008),
    NcSecondaryAuth_GenerateSignature(4009),
    NcSecondaryAuth_SetAuthNonce(4010),

    NcStorage_GetBucket(4201),
    NcStorage_GetBucketObject(4202),
    NcStorage_GetMultipleBucketObjects(4205),
    NcStorage_AddBucketObject(4206),
    NcStorage_UpdateBucketObject(4207),
    NcStorage_RemoveBucketObject(4208),
    NcStorage_AddBucket(4209),
    NcStorage_RemoveBucket(4210),

    NcUser_GetAssociatedAccountInfo(4601),
    NcUser_GetAssociatedAuthProviders(4602),
    NcUser_GetGameAccountId(4603),
    NcUser_GetProfileImage(4604),
    NcUser_GetUserId(4605),
    NcUser_SetMyProfileImage(4606),
    NcUser_GetAccountsByGameCode(4607),
    NcUser_UploadMyProfileImage(4608),
    NcUser_RemoveMyProfileImage(4609),
    NcUser_GetMyProfile(4610),
    NcUser_GetAccountInfo(4611),

    NcUtil_GetAdvertisingId(4701),
    NcUtil_GetDeviceModelName(4702),
    NcUtil_GetTimeZoneOffset(4703),
    NcUtil_CheckAndroidEmulator(4704),
    NcUtil_GetDeviceResource(4705),
    NcUtil_OpenAppSettings(4706),
    NcUtil_GetUniqueId(4707),
    NcUtil_ShareLink(4708),
    NcUtil_ShareImage(4709),
    NcUtil_GetDeviceContacts(4710),
    NcUtil_GetAllDeviceContacts(4711),

    NcConsole_Initialize(4801),
    NcConsole_Activate(4802),
    NcConsole_Deactivate(4803),

    NcSamsungPayment_GetItemQuotas(4901),
    NcSamsungPayment_GetItems(4902),
    NcSamsungPayment_GetMyWarehouseItems(4903),
    NcSamsungPayment_Purchase(4904),
    NcSamsungPayment_Restore(4905),
    NcSamsungPayment_PurchaseRepeatedly(4906),
    NcSamsungPayment_ShowAbnormalRefund(4907),

    NcDailyStamp_GetPolicyInfo(5001),
    NcDailyStamp_GetMyDashboards(5002),
    NcDailyStamp_TakeRewards(5003),

    NcMobileTradeV2_CheckSaleLimit(5101),
    NcMobileTradeV2_GetAverageSalePriceInfo(5102),
    NcMobileTradeV2_GetDeliveredEarnings(5103),
    NcMobileTradeV2_GetMySellingItems(5104),
    NcMobileTradeV2_GetPolicyInfo(5105),
    NcMobileTradeV2_GetSellingItems(5106),
    NcMobileTradeV2_GetSellingItemStates(5107),
    NcMobileTradeV2_GetUndeliveredEarnings(5108),
    NcMobileTradeV2_GetSalesChart(5109),
    NcMobileTradeV2_GetMyFavorites(5110),
    NcMobileTradeV2_RegisterMyFavorites(5111),
    NcMobileTradeV2_RemoveMyFavorites(5112),

    NcShop_GetAbnormalRefundPolicyInfo(5301),
    NcShop_ShowAbnormalRefundAlert(5302),
    NcShop_ShowAbnormalRefundRestriction(5303),
    NcShop_GetMyWarehouseItems(5304),
    NcShop_GetMyLimit(5305),
    NcShop_RegisterMyLimit(5306),
    NcShop_GetLimits(5307),
    NcShop_GetPaymentGoodsQuotas(5308),
    NcShop_GetGameGoodsQuotas(5309),
    NcShop_GetGameGoodsListForDisplay(5310),
    NcShop_GetMySubscriptions(5311),
    NcShop_GetSubscriptions(5312),
    NcShop_GetPgId(5313),
    NcShop_GetMarketGoods(5314),
    NcShop_GetGameGoodsList(5315),
    NcShop_GetMyGameGoodsPolicy(5316),

    NcGoogleReward_ShowYoutubeReward(5901),

    NcNlp_TranslateText(6001),
    NcNlp_CheckHealth(6002),
    NcNlp_TransliterateCharacterName(6003),

    NcTwoFactorAuth_GetActiveStatus(6101),
    NcTwoFactorAuth_ShowRegister(6102),
    NcTwoFactorAuth_Authenticate(6103),
    NcTwoFactorAuth_ShowDeviceManager(6104),

    NcScouter_Launch(6201),
    NcScouter_GetStatus(6202),

    NcOneStoreAuth_LoginOneStore(6301),
    NcOneStoreAuth_GetOneStoreAccessToken(6302),

    NcScv_Initialize(6401),

    NcReport_Report(6601),
    NcReport_GetReportForm(6602),
    NcReport_UploadAttachmentFile(6603),
    NcReport_GetMyDailyReportLimits(6604),

    /**
     * Declaration order does not follow numeric order: this 78xx group is listed before the 73xx
     * group below it. values() and ordinal() follow declaration order, so neither can be used to
     * sort or compare by code.
     */
    NcAds_Initialize(7801),
    NcAds_ShowAd(7802),
    NcAds_Load(7803),
    NcAds_CheckLoaded(7804),
    NcAds_Clear(7805),
    NcAds_OpenAdInspector(7806),
    NcAds_ShowConsent(7807),
    NcAds_CheckConsentRequired(7808),
    
    /**
     * Declared after NcAds but numbered lower (7301 onward). The map lookup is unaffected because
     * it uses the code, not the position.
     */
    NcSdkPreference_SetMarketingInfo(7301),
    NcSdkPreference_ClearMarketingInfo(7302),
    NcSdkPreference_GetMarketingInfo(7303),

    NcPolicy_CheckRequired(7901),
    NcPolicy_ShowConsent(7902),
    NcPolicy_GetConsentStatus(7903),

    NcSocial_GetFacebookOAuthClientCode(8001),

    /**
     * This is the last constant and the highest code listed (9901). The semicolon after it ends
     * the constant list, so any new constant goes before it.
     */
    Android_BuildResult(9901);

    /**
     * The Map has no type arguments, so its keys are the autoboxed Integer codes and get() returns
     * Object. Because of this, valueOf(int) has to cast the result. If two constants ever shared a
     * code, the put for the one declared later would replace the earlier one.
     */
    private static Map map = new HashMap<>();
    static {
        for (NcDomain domain : NcDomain.values()) {
            // For example, the entry for NcAuth_CreateSession is key 1101 → value
            // NcAuth_CreateSession.
            map.put(domain.code, domain);
        }
    }

    /**
     * Set once in the constructor and read by getCode() and the static block. Nothing here assigns
     * it again, so each constant keeps the code it was declared with.
     */
    private int code;

    private NcDomain(int code) {
        this.code = code;
    }

    /**
     * This overloads the compiler-generated valueOf(String) and performs a hash lookup on the int
     * code. Examples: valueOf(1101) gives NcAuth_CreateSession, valueOf(0) gives Undefined, and
     * valueOf(1141) or any negative number gives null. It never throws for an unknown code, unlike
     * the String version.
     */
    public static NcDomain valueOf(int code) {
        return (NcDomain)map.get(code);
    }

    /**
     * This is the inverse of valueOf(int). For any constant whose code is unique,
     * valueOf(c.getCode()) returns c, so codes can be sent as plain ints and turned back into
     * constants on the other side.
     */
    public int getCode() {
        return this.code;
    }
}
