/*
 * Connects a Unity purchasing listener to a mobile game SDK payment flow that is backed by a
 * remote order service. initialization parses the product definitions into PurchasingInfo, reports
 * success and subscribes to SDK events. purchasing looks up the product, asks the backend for an
 * order number, price and signature, and then starts the SDK payment through payV2. When the user
 * leaves the payment screen, a delayed handler message runs checkOrder, which queries the backend
 * and either reports the product as purchased or retries through checkAgainPay. All state is
 * static and shared, so only one purchase is tracked at a time and initialization must run before
 * purchasing.
 */
package com.garvito.oops.purchases.party;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.garvito.oops.InitializeFailure;
import com.garvito.oops.InitializeFailureType;
import com.garvito.oops.purchases.UnityPurchasesListener;
import com.garvito.oops.purchases.purchasing.PayoutDefinition;
import com.garvito.oops.purchases.purchasing.Product;
import com.garvito.oops.purchases.purchasing.ProductFailed;
import com.garvito.oops.purchases.purchasing.PurchaseFailureReason;
import com.garvito.oops.purchases.purchasing.PurchasingInfo;
import com.garvito.system.DTConstants;
import com.garvito.utils.ConfigValueHandler;
import com.garvito.utils.JSONParser;
import com.garvito.utils.PackageInfoGetter;
import com.garvito.utils.request.RequestUtils;
import com.garvito.utils.request.listener.RequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PurchasesPartyPlugins {
    /**
     * Receives every result as a JSON string; it is set only by initialization, so callbacks made
     * before then dereference null.
     */
    private static UnityPurchasesListener m_Listener;

    private static Activity m_Activity;

    /**
     * Product of the purchase in progress; each purchasing call overwrites it, and it is
     * serialized into both the success and failure callbacks.
     */
    private static Product m_Product;

    /**
     * Order number returned by the backend; checkOrder sends it back to query that order's status.
     */
    private static String outTradeNo;

    /**
     * Set when payV2 hands off to the SDK and cleared on confirmed success or final failure;
     * checkAgainPay schedules retries only while it is true.
     */
    private static boolean startPay;

    /**
     * Count of retries already scheduled for the current order, capped at 2 and reset to 0 on
     * success or final failure.
     */
    private static int againCheckPayNum;

    /**
     * Message id for scheduled order checks; every scheduling site removes pending messages with
     * this id first, so at most one check is queued.
     */
    private static final int SDK_PAY_CHECK_FLAG = 5;

    /**
     * The no-argument Handler binds to the looper of the thread that loads this class, so delayed
     * order checks run on that thread.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the order-check message does anything; any other message is ignored.
            switch (msg.what) {
                case SDK_PAY_CHECK_FLAG:
                    checkOrder();
                    break;
                default: {
                    break;
                }
            }
        }
    };

    public static void restorePurchases() {

    }

    public static void purchasingFocus() {

    }

    public static void obtainOwnedPurchasesChina(){

    }

    public static void restoreSingleItem(String productId) {

    }

    /**
     * Stores the activity and listener for all later calls. Any exception, including malformed
     * JSON, is reported as a DataUnavailable initialization failure.
     */
    public static void initialization(Activity activity, String productJson, final UnityPurchasesListener listener) {
        m_Activity = activity;
        m_Listener = listener;

        try {
            // The input must be a JSON array; each element is mapped by Gson to a PayoutDefinition
            // and registered with PurchasingInfo, which GetProductMap later reads from.
            JsonArray jsonArray = JsonParser.parseString(productJson).getAsJsonArray();
            Gson gson = new Gson();

            for(JsonElement obj : jsonArray ){
                PayoutDefinition definition = gson.fromJson(obj, PayoutDefinition.class);

               PurchasingInfo.initialization(definition);
            }

            // Success is reported once every definition is registered, so an empty array also
            // counts as success.
            m_Listener.OnInitializedCallback();

            UCGameSdk.defaultSdk().registerSDKEventReceiver(new SDKEventReceiver() {
                /**
                 * 创建订单成功通知
                 */
                @Subscribe(event = 7)
                private void onCreateOrderSucc(OrderInfo orderInfo) {
                }

                /**
                 * 用户退出支付中心通知
                 * @param orderInfo 订单信息
                 */
                @Subscribe(event = 8)
                private void onPayUserExit(OrderInfo orderInfo) {
                    // Rather than checking right away, the order check runs 5 seconds after the
                    // user leaves; removing the pending message first replaces any check that is
                    // already scheduled.
                    if (orderInfo != null) {
                        mHandler.removeMessages(SDK_PAY_CHECK_FLAG);
                        mHandler.sendEmptyMessageDelayed(SDK_PAY_CHECK_FLAG, 5000);
                    }
                }
            });
        } catch (Exception e) {
           sendInitializeFailure(
                   "purchases initialization to failed " + e.getMessage(),
                   InitializeFailureType.DataUnavailable);
        }
    }

    public static void purchasing(String productId, boolean isTestBuy) {
        // Runs on the UI thread and needs m_Activity, so initialization must have run first.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                m_Product = PurchasingInfo.GetProductMap().get(productId);
                // An unknown product id fails at once, without contacting the backend.
                if (m_Product == null) {
                    sendPurchaseFailed(PurchaseFailureReason.ProductUnavailable, "purchasing product unavailable: " + productId);
                    return;
                }

                //调用九游后台请求订单号等参数
                Map<String, String> params = buildParams(m_Activity, m_Product, isTestBuy);
                RequestUtils.request(m_Activity, "https://api.shop-backend.example/src/9game/fetchService9gamePay.php", params, new RequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            if (response != null) {
                                JSONObject json = JSONParser.buildJSON(response);
                                int code = JSONParser.getIntValueFromJSONObject(json, "code", 0);
                                String error = JSONParser.getValueFromJSONObject(json, "error");
                                // Only code 1000 moves on to payment. A missing code reads as 0,
                                // so a response without a code falls to the failure branch
                                // together with its error text.
                                if (code == 1000) {
                                    JSONObject dataJson = JSONParser.getJSONObjectFromJSONObject(json, "data");
                                    outTradeNo = JSONParser.getValueFromJSONObject(dataJson, "out_trade_no");
                                    // If the response has no pay_price, 100 is passed to the SDK
                                    // instead.
                                    int pay_price = JSONParser.getIntValueFromJSONObject(dataJson, "pay_price", 100);
                                    String pay_sign = JSONParser.getValueFromJSONObject(dataJson, "pay_sign");
                                    String notify_url = JSONParser.getValueFromJSONObject(dataJson, "notify_url");

                                    //调用九游支付
                                    payV2(outTradeNo, pay_price, pay_sign, notify_url);
                                } else {
                                    String msg = "purchasing jiu you pay failed code or error: " + code + "," + error;

                                    sendPurchaseFailed(PurchaseFailureReason.PurchasingUnavailable, msg);
                                }
                            } else {
                                sendPurchaseFailed(PurchaseFailureReason.PurchasingUnavailable, "purchasing jiu you pay failed response is null");
                            }
                        } catch (Exception e) {
                            sendPurchaseFailed(PurchaseFailureReason.PurchasingUnavailable, "purchasing jiu you pay failed response is null");
                        }

                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // A failed network request ends the purchase and cancels any pending order
                        // check through sendPurchaseFailed.
                        sendPurchaseFailed(PurchaseFailureReason.ProductUnavailable, "purchasing jiu you pay failed: " + code + "," + msg);
                    }
                });
            }
        });
    }


    /**
     * Reports a failure for any id without touching the purchase state; an unknown id serializes a
     * null product.
     */
    public static void showProductUnavailable(String productId){
        Product product = PurchasingInfo.GetProductMap().get(productId);

        sendPurchaseFailedCallback(product, PurchaseFailureReason.ProductUnavailable, "show product unabailable");
    }


    public static Boolean checkIfItemOwned(String productId){

        return false;
    }

    /**
     * Returns an empty string for an unknown id rather than null.
     */
    public static String priceForProductId(String productId) {
        Product product = PurchasingInfo.GetProductMap().get(productId);

        if (product == null) {
            return "";
        }

        return product.metadata.localizedPriceString;
    }

    /**
     * Returns 0 for an unknown id.
     */
    public static int decimalPriceForProductId(String productId){

        Product product = PurchasingInfo.GetProductMap().get(productId);

        if (product == null) {
            return 0;
        }

        return product.metadata.localizedPrice;
    }

    /**
     * Returns an empty string for an unknown id.
     */
    public static String currencyCodeForProductId(String productId){
        Product product = PurchasingInfo.GetProductMap().get(productId);

        if (product == null) {
            return "";
        }

        return product.metadata.isoCurrencyCode;
    }


    // Private
    private static void sendInitializeFailure(String message, InitializeFailureType reason){
        // Serializes message and reason into the JSON shape the listener's initialization-failure
        // callback receives.
        Gson gson = new Gson();
        InitializeFailure initializeFailure = new InitializeFailure();
        initializeFailure.message = message;
        initializeFailure.reason = reason;

        String initializeFailureJson = gson.toJson(initializeFailure);
        m_Listener.OnInitializeFailedCallback(initializeFailureJson);
    }

    /**
     * Unlike sendPurchaseFailed, this leaves startPay, the retry count and any queued check
     * untouched.
     */
    private static void sendPurchaseFailedCallback(Product product, PurchaseFailureReason reason, String message){
        Gson gson = new Gson();

        ProductFailed productFailed = new ProductFailed();
        productFailed.product = product;
        productFailed.reason = reason;
        productFailed.message = message;

        String productFailedJson = gson.toJson(productFailed);

        m_Listener.OnPurchaseFailedCallback(productFailedJson);
    }

    private static void sendPurchaseFailed(PurchaseFailureReason reason, String message) {
        // Resetting the flag and counter and removing queued checks makes a failure at any stage
        // final, so no scheduled check can later report success for this order.
        startPay = false;
        //check总次数
        againCheckPayNum = 0;
        //清空check
        mHandler.removeMessages(SDK_PAY_CHECK_FLAG);

        Gson gson = new Gson();

        ProductFailed productFailed = new ProductFailed();
        productFailed.product = m_Product;
        productFailed.reason = reason;
        productFailed.message = message;

        String productFailedJson = gson.toJson(productFailed);

        m_Listener.OnPurchaseFailedCallback(productFailedJson);
    }

    /**
     * 创建订单
     *
     * @param outTradeNo 业务订单号
     * @param price      订单总金额
     * @param sign       九游需要的签名
     * @param notifyUrl  九游后台的支付结果回调地址
     */
    private static void payV2(String outTradeNo, int price, String sign, String notifyUrl) {
        // The amount is the backend's price as text, the signature comes from the backend, and the
        // account is DTConstants.USER_ID.
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("cpOrderId", outTradeNo);
        sdkParams.put("amount", String.valueOf(price));
        sdkParams.put("accountId", DTConstants.USER_ID);
        sdkParams.put("notifyUrl", notifyUrl);
        sdkParams.put("signType", "MD5");
        sdkParams.put("sign", sign);

        try {
            // Set before the SDK call so that checks triggered by a later exit event may retry;
            // each caught exception clears it again through sendPurchaseFailed.
            startPay = true;

            UCGameSdk.defaultSdk().pay(m_Activity, sdkParams);
        } catch (IllegalArgumentException e) {
            String msg = "payV2 param to exception: " + e.getMessage();

            sendPurchaseFailed(PurchaseFailureReason.ProductUnavailable, msg);
        } catch (AliNotInitException e) {
            String msg = "payV2 not init to exception: " + e.getMessage();

            sendPurchaseFailed(PurchaseFailureReason.PurchasingUnavailable, msg);
        } catch (AliLackActivityException e) {
            String msg = "payV2 activity is null to exception: " + e.getMessage();

            sendPurchaseFailed(PurchaseFailureReason.Unknown, msg);
        }
    }

    /**
     * Polls the backend for the status of outTradeNo. Success clears the polling state and reports
     * the product; any other outcome goes through checkAgainPay.
     */
    private static void checkOrder() {
        //调用九游后台查询订单状态
        Map<String, String> params = buildCheckOrderParams(m_Activity, outTradeNo);
        RequestUtils.request(m_Activity, "https://api.shop-backend.example/src/9game/checkOrder9gamePay.php", params, new RequestListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null) {
                        JSONObject json = JSONParser.buildJSON(response);
                        int code = JSONParser.getIntValueFromJSONObject(json, "code", 0);
                        String error = JSONParser.getValueFromJSONObject(json, "error");
                        if (code == 1000) {
                            // Clearing state before the callback stops any further scheduled check
                            // from reporting this order again.
                            startPay = false;
                            //check总次数
                            againCheckPayNum = 0;
                            //清空check
                            mHandler.removeMessages(SDK_PAY_CHECK_FLAG);

                            // The success payload is the stored product, not data from the
                            // response.
                            String productJson = new Gson().toJson(m_Product);
                            m_Listener.OnProcessPurchaseCallback(productJson);
                        } else {
                            String msg = "check order jiu you pay failed code or error: " + code + "," + error;
                            // A status other than 1000 might still change, so it is retried rather
                            // than treated as final.
                            checkAgainPay(PurchaseFailureReason.PurchasingUnavailable, msg);
                        }
                    } else {
                        checkAgainPay(PurchaseFailureReason.PurchasingUnavailable, "check order jiu you pay failed response is null");
                    }
                } catch (Exception e) {
                    String msg = "check order jiu you pay failed catch: " + e.getMessage();
                    checkAgainPay(PurchaseFailureReason.PurchasingUnavailable, msg);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                checkAgainPay(PurchaseFailureReason.ProductUnavailable, "check order jiu you pay failed: " + code + "," + msg);
            }
        });
    }

    /**
     * The price comes from localizedPrice as text, for example 600 becomes "600", while a test buy
     * always sends "100" no matter what the product costs.
     */
    private static Map<String, String> buildParams(Activity activity, Product product, boolean isTestBuy) {
        String price = "" + product.metadata.localizedPrice;
        if (isTestBuy) {
            price = "100";
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_id", DTConstants.USER_ID);
        params.put("game_id", ConfigValueHandler.getGameID(activity));
        params.put("channel_id", ConfigValueHandler.getChannelID(activity));
        params.put("system_type", "android");

        params.put("product_id", product.definition.id);
        params.put("product_title", product.metadata.localizedTitle);
        params.put("product_description", product.metadata.localizedDescription);

        params.put("price", price);
        params.put("version", PackageInfoGetter.getAppVersionName(activity));
        return params;
    }

    /**
     * The order query carries only the trade number and the game id.
     */
    private static Map<String, String> buildCheckOrderParams(Activity activity, String trade_no) {
        Map<String, String> params = new HashMap<>();
        params.put("trade_no", trade_no);
        params.put("game_id", ConfigValueHandler.getGameID(activity));
        return params;
    }

    // While a payment is in progress, re-check the order up to two more times before reporting failure
    private static void checkAgainPay(PurchaseFailureReason reason, String msg){
        // Trace with startPay true: the first failed check raises the count to 1 and the second to
        // 2, each scheduling another check 5 seconds later; the third failure finds the count at 2
        // and reports. That allows three checks in total, and a check after the flag is cleared
        // reports at once.
        if (startPay && againCheckPayNum < 2) {
            againCheckPayNum++;
            mHandler.removeMessages(SDK_PAY_CHECK_FLAG);
            mHandler.sendEmptyMessageDelayed(SDK_PAY_CHECK_FLAG, 5000);
        } else {
            sendPurchaseFailed(reason, msg);
        }
    }

}
