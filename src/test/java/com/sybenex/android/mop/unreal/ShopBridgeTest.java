package com.sybenex.android.mop.unreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import host.Contacts;
import host.Host;
import host.NativeBridges;
import services.ApiGateway;
import services.BillingStore;

/** Shop, payment, storage, ads, device and log bridges, played as host lines against the gateway stand-in after a guest login. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShopBridgeTest {

    @Before
    public void loginAsGuest() throws Exception {
        Host.start();
        String gateway = ApiGateway.start();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String key = Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        Host.play(q("NcPlatformSdkUnreal setEnvironment {'Params':{'environment':{'api_url':'" + gateway + "','configuration_server_url':'"
                + gateway + "','login_web_url':'" + gateway + "','store_type':'playstore'}}}"));
        Host.play(q("NcPlatformSdkUnreal initialize init {'Params':{'appId':'A1B2C3D4-0000-4000-8000-000000000002','appSignature':'"
                + key + "','appVersion':'1.0.0'}}"));
        answer("NcConfigurationUnreal loadConfiguration cfg {'Params':{}}", "cfg");
        answer("NcAuthUnreal login in {'Params':{'loginType':'guest'}}", "in");
    }

    /** Each NcShop call reaches its gateway path and answers what the shop holds for the user. */
    @Test
    public void shopCallsAnswerFromTheGateway() throws Exception {
        String[][] rows = {
                {"getGameGoodsList", "{'goodsKeys':['gem_500'],'extraData':{}}", "'pg_goods_key':'gem_500'"},
                {"getGameGoodsListForDisplay", "{'displayKey':'pass','currencyGroupId':'usd'}", "'pg_goods_key':'monthly_pass'"},
                {"getMarketGoods", "{'goodsKeys':['gem_100'],'options':{}}", "'display_price':'$0.99'"},
                {"getLimits", "{}", "'limit_id':'limit_100'"},
                {"registerMyLimit", "{'limitId':'limit_100'}", "'amount':100"},
                {"getMyLimit", "{}", "'limit_id':'limit_100'"},
                {"getGameGoodsQuotas", "{'currencyGroupId':'usd','goodsIds':['102']}", "'remaining_count':5"},
                {"getPaymentGoodsQuotas", "{'goodsKeys':['gem_500']}", "'remaining_count':5"},
                {"getMyGameGoodsPolicy", "{'goodsKeys':['gem_100'],'extraData':{}}", "'purchased_count':0"},
                {"getSubscriptions", "{}", "'pg_id':'1'"},
                {"getMySubscriptions", "{}", "'subscriptions':[]"},
                {"getMyWarehouseItems", "{'params':{},'pageIndex':1,'pageSize':5}", "'total_count':0"},
                {"getAbnormalRefundPolicyInfo", "{}", "'count':0"},
        };
        for (String[] row : rows) {
            String answer = answer("NcShopUnreal " + row[0] + " s {'Params':" + row[1] + "}", "s");
            assertTrue(row[0] + ": " + answer, answer.contains(q(row[2])) && answer.contains(q("'result':true")));
        }
    }

    /** The refund dialogs answer when they close: Yes on the re-billing alert is 0, the market warning's lone button 1. */
    @Test
    public void refundDialogsAnswerWhenClosed() throws Exception {
        NativeBridges.calls.clear();
        Host.play(q("NcShopUnreal showAbnormalRefundAlert r1 {'Params':{'displayType':1}}"));
        assertEquals(List.of(), NativeBridges.calls);
        assertTrue(answer("click btn_refund_alert_yes", "r1").contains(q("{'data':{'status':0},'result':true}")));
        Host.play(q("NcShopUnreal showAbnormalRefundAlert r2 {'Params':{'displayType':2}}"));
        assertTrue(answer("click btn_refund_alert_yes", "r2").contains(q("{'data':{'status':1},'result':true}")));
        Host.play(q("NcShopUnreal showAbnormalRefundRestriction r3 {'Params':{}}"));
        assertTrue(answer("back", "r3").contains(q("{'result':true}")));
    }

    /** A refunded payment is paid again from the store's refund list only once the store is paid; the list then answers all completed. */
    @Test
    public void refundedPaymentIsPaidAgainFromTheList() throws Exception {
        BillingStore.setPaid("google", "gem_500");
        answer("NcPaymentV2Unreal purchase p {'Params':{'goodsKey':'gem_500','goodsType':1,'extraData':{}}}", "p");
        ApiGateway.refund("gem_500");
        assertTrue(answer("NcShopUnreal getAbnormalRefundPolicyInfo c {'Params':{}}", "c").contains(q("'count':1")));
        NativeBridges.calls.clear();
        for (String line : new String[]{"NcPaymentV2Unreal showAbnormalRefund r {'Params':{}}", "click btn_refund", "click btn_refund_all"}) {
            Host.play(q(line));
            Host.idle(200);
        }
        assertEquals(List.of(), NativeBridges.calls); // unpaid: the list stays open and "pay for all" does nothing
        BillingStore.setPaid("google", "gem_500");
        Host.play("click btn_refund");
        Host.idle(200);
        Host.play("click btn_refund_all");
        assertTrue(answer("click ncmop_base_btn_confirm", "r").contains(q("{'data':{'status':0},'result':true}")));
        assertTrue(answer("NcShopUnreal getAbnormalRefundPolicyInfo c {'Params':{}}", "c").contains(q("'count':0")));
    }

    /** The store answers unpaid until the test pays; a paid order is delivered and lands in the warehouse. */
    @Test
    public void purchaseIsUnpaidUntilTheTestPays() throws Exception {
        String purchase = "NcPaymentV2Unreal purchase p {'Params':{'goodsKey':'gem_500','goodsType':1,'extraData':{}}}";
        assertTrue(answer(purchase, "p").contains(q("'error':1,")));
        BillingStore.setPaid("google", "gem_500");
        assertTrue(answer(purchase, "p").contains(q("'delivery_status':'delivered'")));
        String items = answer("NcShopUnreal getMyWarehouseItems w {'Params':{'params':{},'pageIndex':1,'pageSize':5}}", "w");
        assertTrue(items, items.contains(q("'pg_goods_key':'gem_500'")));
    }

    /** A repeated purchase sends one event per paid purchase and stops at the first unpaid one, reporting it in fail_data. */
    @Test
    public void repeatedPurchaseSendsAnEventPerSuccess() throws Exception {
        BillingStore.setPaid("google", "gem_100");
        BillingStore.setPaid("google", "gem_100");
        answer("NcPaymentV2Unreal purchaseRepeatedly p {'Params':{'goodsKey':'gem_100','repeatCount':3,'extraData':{}}}", "p");
        List<String> events = new ArrayList<>();
        for (String call : NativeBridges.calls) {
            if (call.startsWith("native NcPaymentV2Unreal.nativePurchaseRepeatedlyEvent(" + q("{'apiDomain':3817,"))) events.add(call);
        }
        assertEquals(NativeBridges.calls.toString(), 2, events.size());
        String result = NativeBridges.calls.get(NativeBridges.calls.size() - 1);
        assertTrue(result, result.contains(q("'requested_count':3,'success_count':2,'is_completed':false,'fail_data':{")));
    }

    /** Each store's calls run only while the configuration's pg id is that store's. */
    @Test
    public void paymentsCheckTheStorePgId() throws Exception {
        String[][] rows = {
                {"playstore", "NcSamsungPaymentUnreal getItems", "'error':946,"},
                {"playstore", "NcOneStorePaymentV2Unreal getItems", "'error':946,"},
                {"onestore", "NcPaymentV2Unreal getItems", "'error':946,"},
                {"onestore", "NcOneStorePaymentV2Unreal getItems", "'item_list':[]"},
                {"samsung", "NcSamsungPaymentUnreal getItems", "'item_list':[]"},
        };
        for (String[] row : rows) {
            Host.play(q("NcPlatformSdkUnreal setEnvironment {'Params':{'environment':{'store_type':'" + row[0] + "'}}}"));
            answer("NcConfigurationUnreal loadConfiguration cfg {'Params':{}}", "cfg");
            String answer = answer(row[1] + " g {'Params':{'goodsKeys':['gem_100'],'goodsType':1}}", "g");
            assertTrue(row[0] + " " + row[1] + ": " + answer, answer.contains(q(row[2])));
        }
    }

    /** The shop and payment validators answer error 901 for an empty or out-of-range argument, naming it. */
    @Test
    public void shopAndPaymentValidatorsNameTheArgument() throws Exception {
        String[][] rows = {
                {"NcShopUnreal getGameGoodsQuotas", "{'currencyGroupId':'usd','goodsIds':[]}", "901", "goodsIds"},
                {"NcShopUnreal getGameGoodsListForDisplay", "{'displayKey':'main','currencyGroupId':''}", "901", "currencyGroupId"},
                {"NcShopUnreal getMarketGoods", "{'goodsKeys':[]}", "901", "goodsKeys"},
                {"NcShopUnreal getMyWarehouseItems", "{'params':{},'pageIndex':0,'pageSize':5}", "901", "pageIndex is 0"},
                {"NcShopUnreal getMyWarehouseItems", "{'params':{},'pageIndex':1,'pageSize':0}", "901", "pageSize is 0"},
                {"NcPaymentV2Unreal getItems", "{'goodsKeys':['gem_100'],'goodsType':5}", "901", "goodsType is 5"},
                {"NcPaymentV2Unreal purchaseRepeatedly", "{'goodsKey':'','repeatCount':2}", "901", "goodsKey"},
                {"NcSamsungPaymentUnreal getItems", "{'goodsKeys':[]}", "901", "goodsKeys"},
        };
        for (String[] row : rows) {
            String answer = answer(row[0] + " v {'Params':" + row[1] + "}", "v");
            assertTrue(row[0] + ": " + answer, answer.contains(q("'error':" + row[2] + ",")) && answer.contains(row[3]));
        }
    }

    /** A game server id that is no whole number ends the call with error 901, as unreadable parameters do, and the game runs on. */
    @Test
    public void gameServerIdThatIsNoNumberEndsTheCall() throws Exception {
        NativeBridges.calls.clear();
        Host.play(q("NcShopUnreal getMyLimit s {'Params':{'extraData':{'game_server_id':'12.0'}}}"));
        Host.play(q("NcSamsungPaymentUnreal createOrder s {'Params':{'goodsKey':'gem_100','extraData':{'game_server_id':'abc'}}}"));
        Host.settle();
        assertEquals(2, NativeBridges.calls.size());
        assertTrue(NativeBridges.calls.toString(), NativeBridges.calls.stream().allMatch(call -> call.contains(q("'error':901,"))));
    }

    /** A bucket and its object go through add, update, get and remove; a removed bucket is not found. */
    @Test
    public void cloudStorageKeepsTheUsersObjects() throws Exception {
        answer("NcStorageUnreal addBucket b {'Params':{'bucketName':'save','metadata':{}}}", "b");
        answer("NcStorageUnreal addBucketObject b {'Params':{'bucketObject':{'bucket_name':'save','name':'hp','value':'7'},'metadata':{}}}", "b");
        answer("NcStorageUnreal updateBucketObject b {'Params':{'bucketObject':{'bucket_name':'save','name':'hp','value':'8'},'expirationSeconds':0}}", "b");
        assertTrue(answer("NcStorageUnreal getBucketObject b {'Params':{'bucketName':'save','objectName':'hp'}}", "b").contains(q("'value':'8'")));
        answer("NcStorageUnreal removeBucket b {'Params':{'bucketName':'save'}}", "b");
        assertTrue(answer("NcStorageUnreal getBucket b {'Params':{'bucketName':'save'}}", "b").contains(q("'error':4004,")));
    }

    /** An ad shows once per load and gives no reward; YouTube rewards deliver none while the store holds no purchase. */
    @Test
    public void adsAndRewardsGiveNothing() throws Exception {
        answer("NcAdsUnreal initialize a {'Params':{}}", "a");
        answer("NcAdsUnreal load a {'Params':{'placements':['p1']}}", "a");
        assertTrue(answer("NcAdsUnreal showAd a {'Params':{'placement':'p1'}}", "a").contains(q("'rewarded':false")));
        assertTrue(answer("NcAdsUnreal showAd a {'Params':{'placement':'p1'}}", "a").contains(q("'error':907,")));
        assertTrue(answer("NcGoogleRewardUnreal showYoutubeReward y {'Params':{'extraData':{}}}", "y").contains(q("'purchase_data':[]")));
    }

    /** A YouTube reward the store holds as an owned purchase is delivered as a free order and consumed. */
    @Test
    public void youtubeRewardDeliversTheOwnedPurchase() throws Exception {
        BillingStore.setPaid("google", "gem_100");
        BillingStore.get("google").purchase("gem_100", null); // the store app hands out the reward
        String reward = answer("NcGoogleRewardUnreal showYoutubeReward y {'Params':{'extraData':{}}}", "y");
        assertTrue(reward, reward.contains(q("'goods_key':'gem_100'")) && reward.contains(q("'delivery_status':'delivered'")));
        assertEquals(List.of(), BillingStore.get("google").queryPurchases());
    }

    /** The advertising id comes back through the callback; the emulator check and time zone answer synchronously. */
    @Test
    public void deviceUtilitiesAnswer() throws Exception {
        assertTrue(answer("NcUtilUnreal getAdvertisingId u {'Params':{}}", "u").matches(".*\"adid\":\"[0-9a-f-]{36}\".*"));
        NcUtilUnreal util = new NcUtilUnreal();
        assertEquals(false, util.checkAndroidEmulator(Host.front(), "{}"));
        assertEquals("+00:00", util.getTimeZoneOffset(Host.front(), "{}"));
    }

    /** The device's contacts are refused without READ_CONTACTS; once granted they come by name, a page or all at once. */
    @Test
    public void deviceContactsAnswerByNameAndPage() throws Exception {
        Contacts.add("Cy Lee", "+1 555 0102");
        Contacts.add("Ada Park", "+1 555 0100");
        Contacts.add("Bo Kim", "+1 555 0101");
        assertTrue(answer("NcUtilUnreal getAllDeviceContacts c {'Params':{}}", "c").contains(q("'error':942,")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(answer("NcUtilUnreal getDeviceContacts c {'Params':{'pageIndex':2,'pageSize':2}}", "c")
                .contains(q("{'contacts':[{'name':'Cy Lee','phone_number':'+1 555 0102'}],'total_count':3}")));
        assertTrue(answer("NcUtilUnreal getAllDeviceContacts c {'Params':{}}", "c").contains(q("{'contacts':[{'name':'Ada Park',"
                + "'phone_number':'+1 555 0100'},{'name':'Bo Kim','phone_number':'+1 555 0101'},{'name':'Cy Lee','phone_number':'+1 555 0102'}],'total_count':3}")));
    }

    /** A custom log sent at once reaches the gateway's MAP log path before the logger answers. */
    @Test
    public void loggerSendsMapLogsToTheGateway() throws Exception {
        NativeBridges.calls.clear();
        Host.play(q("NcLoggerUnreal sendCustomLog l {'Params':{'name':'clear','category':'game','param1':'a','param2':'b',"
                + "'values':{'score':1},'userData1':{},'userData2':{},'immediately':true}}"));
        Host.idle(1500);
        assertEquals(List.of(q("native NcLoggerUnreal.nativeCallback(l, {'result':true})")), NativeBridges.calls);
    }

    /** The logger takes whole numbers for its limits only: an empty limit is not applied, and the call answers false. */
    @Test
    public void loggerConfigurationTakesWholeNumbersOnly() {
        assertFalse(new NcLoggerUnreal().setConfiguration(Host.front(), q("{'Params':{'parameters':{'log_limit_size':''}}}")));
    }

    /** Plays a host line and returns the native answer to its callback id, waiting for it 3 s at most. */
    private static String answer(String line, String callbackId) throws Exception {
        NativeBridges.calls.clear();
        Host.play(q(line));
        for (int wait = 0; wait < 60; wait++) {
            for (String call : new ArrayList<>(NativeBridges.calls)) {
                if (call.contains("(" + callbackId + ", ")) return call;
            }
            Host.idle(50);
        }
        return "no answer to " + line + " in " + NativeBridges.calls;
    }

    private static String q(String text) {
        return text.replace('\'', '"');
    }
}
