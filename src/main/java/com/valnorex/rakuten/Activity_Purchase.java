/*
 * Runs an in-app purchase through Google Play Billing, credits it on the server, and then consumes
 * it. onCreate checks the login state and user id, connects the PurchaseManager and asks for
 * purchases left unfinished. If there are any, the user confirms and they are processed. If not,
 * the item from the intent is queried and the billing flow is launched. Each result list is stored
 * in processingPurchasesList, and chargePurchase, consumePurchase and compleatePurchase always
 * work on element 0, removing it after each pass until the list is empty and the screen closes.
 * isSavingBusy stops a second result delivery from restarting the chain, and isActive drops
 * dialogs once the screen has stopped.
 */
package com.valnorex.rakuten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.valnorex.rakuten.dialog.SimpleDialogWrapper;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.helper.ChargeHelper;
import com.valnorex.rakuten.helper.PurchaseLogger;
import com.valnorex.rakuten.helper.PurchaseManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.List;

/**
 * 課金処理実行画面
 * 起動時のパラメータ
 * intent.getStringExtra(PURCHASE_ITEM_ID_KEY); 購入するアイテムID（null時は決済完了処理）
 */

public class Activity_Purchase extends Activity_Base {

    /** 購入するアイテムIDのパラメータKey */
    public static final String PURCHASE_ITEM_ID_KEY = "PURCHASE_ITEM_ID_KEY";

    TextView tvMessage;
    /**
     * This is the shared instance from MyApplication: onCreate calls init on it before connecting,
     * and onDestroy closes its connection.
     */
    PurchaseManager purchaseManager;
    /**
     * Sends each purchase that is not pending to the server with the user id from prefs, and only
     * its success leads on to consuming the purchase.
     */
    ChargeHelper chargeHelper;
    /**
     * Receives the product details when the item is queried, and consumePurchase later asks it for
     * price data by product id to build the AppsFlyer revenue event.
     */
    PurchaseLogger purchaseLogger;

    /** 画面起動が有効かどうか @see onCreate @see onStop */
    private boolean isActive = false;

    /** すでに課金結果の処理中かどうか */
    private boolean isSavingBusy = false;

    /** 現在決済中の購入リスト */
    private List<Purchase> processingPurchasesList = null;

    /**
     * 画面開始
     * 
     * @param activity 呼び出し元のActivty
     */
    public static void startPurchaseActivity(Activity activity , String purchaseItemId) {
        // A null or empty item id makes onCreate only look for leftover purchases; with none
        // found, nothing further starts and the screen stays open.
        Intent intent = new Intent(activity , Activity_Purchase.class);
        intent.putExtra(PURCHASE_ITEM_ID_KEY , purchaseItemId);
        activity.startActivity(intent);
    }

    /**
     * 起動時
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        // This must be true before any dialog is requested, because openMessageDialog and
        // openOkCancelDialog silently do nothing while it is false.
        isActive = true;
        isSavingBusy = false;

        // init runs on every start of this screen, before connect is called further down.
        purchaseManager = MyApplication.getInstance().getPurchaseManager();
        purchaseManager.init();
        chargeHelper = new ChargeHelper();
        purchaseLogger = new PurchaseLogger(this);
        tvMessage = findViewById(R.id.tvMessage);
        // Clears the status text; later steps overwrite it with the purchasing, saving and
        // completion messages.
        printMessage("");

        final String itemId = getIntent().getStringExtra(PURCHASE_ITEM_ID_KEY);
        // Each failed check adds its own value, so the code shown tells which check failed: 1 when
        // not logged in, 4 when the stored user id is 0, and 5 when both fail.
        int errorCode = 0;
        if(! MyApplication.getInstance().getGlobalData().isLogin()) { errorCode += 1; }
        if(globals.prefs.getUserId() == 0){ errorCode += 4; }

        // Returning here means no billing connection is opened; the only way on is the dialog,
        // whose ok closes the screen.
        if(errorCode > 0) {      // 初期チェックに引っかかった
            final String openMessage = MLString.localized("#not_start_purchase") + "\ncode=" + errorCode;
            openMessageDialog(MLString.localized("#error") , MLString.localized("#close") ,
                    openMessage,
                    new SimpleDialogWrapper.DialogMessageCallback() {
                        @Override public void ok() {
                            // アクティビティを終了する
                            Activity_Purchase.this.closePurchase();
                        }
                    });
            return;
        }

        // Cleared before connecting, so that a previous run's list is never reused by the
        // callbacks below.
        processingPurchasesList = null;
        // Google Play Billing Library の接続を開始する
        purchaseManager.connect(new PurchaseManager.ConnectCallback() {
            @Override
            public void connected() {
                // すでに処理中の購入結果がないかを確認する
                purchaseManager.getRemainingPurchase(new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billResult,
                                                         @NonNull List<Purchase> list) {
                        // Leftover purchases take priority over the requested item: when any
                        // exist, the requested item is not bought in this run and only the
                        // leftovers are processed.
                        if(list.isEmpty()) {
                            // 処理すべきものはないので特定の購入処理を実行する
                            if(TextUtils.isEmpty(itemId)) {
                                // With no item id and nothing left over, there is nothing to buy
                                // or finish.
                                return;
                            }
                            startPurchase(itemId);
                            return;
                        }
                        // 処理中の購入があるためレシートの処理を行うことを通知する
                        String openMessage = MLString.localized("#continue_purchase");
                        // Title and button both use the confirm text; pressing it reconnects and
                        // then hands the leftover list to savePurchaseResult.
                        openMessageDialog(MLString.localized("#dialog_confirm") ,
                                MLString.localized("#dialog_confirm") ,
                                openMessage,
                                new SimpleDialogWrapper.DialogMessageCallback() {

                                    @Override
                                    public void ok() {
                                        // Google Play Billingに再接続して処理中の分の処理を行う
                                        purchaseManager.connect(new PurchaseManager.ConnectCallback() {
                                            // Processing starts only once the second connection
                                            // succeeds, so consuming the leftovers runs on a fresh
                                            // connection.
                                            @Override
                                            public void connected() {
                                                // 処理開始
                                                Activity_Purchase.this.savePurchaseResult(list);
                                            }

                                            @Override
                                            public void error(int resultCode, String message) {
                                                // 接続失敗
                                                String openMessage = MLString.localized("#faild_connect_google_play_store") +
                                                        "\ncode=" + resultCode + "\n" + message;
                                                openMessageDialog(MLString.localized("#error") , MLString.localized("#close") ,
                                                        openMessage,
                                                        new SimpleDialogWrapper.DialogMessageCallback() {
                                                            @Override
                                                            public void ok() {
                                                                Activity_Purchase.this.closePurchase();
                                                            }
                                                        });
                                            }
                                        });
                                    }
                                });
                    }
                });
            }

            @Override
            public void error(int resultCode, String message) {
                // The billing response code and message are appended to the text, and closing the
                // dialog ends the screen without a purchase.
                String openMessage = MLString.localized("#faild_connect_google_play_store") +
                        "\ncode=" + resultCode + "\n" + message;
                openMessageDialog(MLString.localized("#error") , MLString.localized("#close") ,
                        openMessage,
                        new SimpleDialogWrapper.DialogMessageCallback() {
                            @Override
                            public void ok() {
                                Activity_Purchase.this.closePurchase();
                            }
                        });
            }
        });

    }

    /**
     * Google Play Billingを開始する
     * 
     * @param itemId アイテムID
     */
    private void startPurchase(String itemId) {
        // Resets the busy flag so the result of this new billing flow is accepted by
        // savePurchaseResult even if an earlier chain had set it.
        printMessage(MLString.localized("#dialog_purchaseing"));
        isSavingBusy = false;
        // Crashlytics custom keys record the billing state and the item id, so a crash report from
        // this flow shows which item was being bought.
        FirebaseCrashlytics.getInstance().setCustomKey("BillState", "biling");
        FirebaseCrashlytics.getInstance().setCustomKey("BillItem", itemId);
        // 購入を行うアイテムの詳細を取得する
        purchaseManager.queryItem(itemId, new PurchaseManager.QueryItemListCallback() {
            @Override
            public void faild(BillingResult billResult) {
                // A failed product query ends the screen after the no-product message; no billing
                // flow is launched.
                openMessageDialog(MLString.localized("#error") , MLString.localized("#close") ,
                        MLString.localized("#no_product"),
                        new SimpleDialogWrapper.DialogMessageCallback() {
                            @Override
                            public void ok() {
                                Activity_Purchase.this.closePurchase();
                            }
                        });
            }

            // Only the first product detail is bought, while the whole list is handed to
            // purchaseLogger, which consumePurchase later queries for price and currency.
            @Override
            public void success(BillingResult billResult, List<ProductDetails> productDetailsList) {
                // 取得したアイテムから購入を実行する
                ProductDetails productDetails = productDetailsList.get(0);
                // 商品詳細リストを保存する
                purchaseLogger.saveProductDetailsList(productDetailsList);
                // Google Play Biilingで購入処理を実行
                if(! purchaseManager.startPurchase(Activity_Purchase.this, productDetails, new PurchaseManager.BillingCallback() {
                    // A failed or interrupted billing flow shows the response code and debug
                    // message and then closes the screen.
                    @Override
                    public void faild(BillingResult billResult) {
                        // 購入失敗
                        openMessageDialog(MLString.localized("#error") , MLString.localized("#close") ,
                                MLString.localized("#faild_purchase") + "\ncode =" + billResult.getResponseCode() + "\n" + billResult.getDebugMessage(),
                                new SimpleDialogWrapper.DialogMessageCallback() {
                                    @Override
                                    public void ok() {
                                        Activity_Purchase.this.closePurchase();
                                    }
                                });
                    }

                    /**
                     * 購入完了時Callbackが呼び出される
                     * 
                     * @param billResult 結果
                     * @param purchaseList 購入結果のリスト
                     */
                    @Override
                    public void success(BillingResult billResult, List<Purchase> purchaseList) {
                        // 課金結果を処理する
                        Activity_Purchase.this.savePurchaseResult(purchaseList);
                    }
                }) ) {
                    // 失敗
                    openMessageDialog(MLString.localized("#error") , MLString.localized("#close") ,
                            MLString.localized("#no_product"),
                            new SimpleDialogWrapper.DialogMessageCallback() {
                                // Reached when startPurchase returns false, so the billing flow
                                // never opened; it shows the same message as a failed query.
                                @Override
                                public void ok() {
                                    Activity_Purchase.this.closePurchase();
                                }
                            });
                }
            }
        });
    }

    /**
     * 購入結果を処理する
     * 
     * @param purchaseList 購入リスト
     */
    private void savePurchaseResult(List<Purchase> purchaseList) {
        // A result that arrives while a chain is already running is ignored; only closePurchase
        // and startPurchase clear this flag.
        if(isSavingBusy) {
            return;
        }
        // An empty list still goes through compleatePurchase, which shows the completion dialog
        // and, since nothing remains, closes the screen on ok.
        if(purchaseList.size() < 1 ) {
            processingPurchasesList = purchaseList;
            compleatePurchase();
            return;
        }
        // The flag is set before chargePurchase starts and stays set through retries and through
        // later purchases in the same list.
        isSavingBusy = true;
        final int listSize = purchaseList.size();
        processingPurchasesList = purchaseList;
        chargePurchase();
    }

    /**
     * 先頭のアイテムを課金処理する
     */
    private void chargePurchase(){
        // 課金処理中
        printMessage(MLString.localized( "#saving"));
        // Always takes the head of the list; it stays the head through charging and consuming, and
        // only compleatePurchase removes it so the next call sees the following purchase.
        final Purchase purchase = processingPurchasesList.get(0);
        // サーバーで課金処理を行う
        final int purchaseState = purchase.getPurchaseState();
        // A pending purchase is not sent to the server or consumed; the user is told and the
        // screen closes with the purchase left unfinished.
        if(purchaseState == Purchase.PurchaseState.PENDING){
            final String openMessage = MLString.localized("#pending_purchase");
            openMessageDialog(MLString.localized("#dialog_confirm") , MLString.localized("#close") ,
                    openMessage,
                    new SimpleDialogWrapper.DialogMessageCallback() {
                        @Override
                        public void ok() {
                            Activity_Purchase.this.closePurchase();
                        }
                    });
        }else {
            // 課金処理を行う
            chargeHelper.charge(String.valueOf(globals.prefs.getUserId()),
                    purchase, "0", new ChargeHelper.ChargeHelperCallback() {
                        @Override
                        public void success() {
                            // 課金成功 アイテムの受け渡し期間切れを起こさないために消費を行う
                            Activity_Purchase.this.consumePurchase();
                        }

                        @Override
                        public void error(int resultCode, String resultMessage) {
                            // 課金の送信失敗
                            if (resultCode == 301) {
                                final String openMessage = MLString.localized("#pending_purchase") + "\ncode=" + resultCode;
                                openMessageDialog(MLString.localized("#dialog_confirm") , MLString.localized("#close") ,
                                        openMessage,
                                        new SimpleDialogWrapper.DialogMessageCallback() {
                                            @Override
                                            public void ok() {
                                                Activity_Purchase.this.closePurchase();
                                            }
                                        });
                            } else if (resultCode == 302) {
                                // Code 302 routes through closeCancelPurchase, which still
                                // completes the head purchase in billing before closing.
                                final String openMessage = MLString.localized("#cancel_purchase") + "\ncode=" + resultCode;
                                openMessageDialog(MLString.localized("#error") , MLString.localized("#close") ,
                                        openMessage,
                                        new SimpleDialogWrapper.DialogMessageCallback() {
                                            @Override
                                            public void ok() {
                                                Activity_Purchase.this.closeCancelPurchase();
                                            }
                                        });
                            } else {
                                final String openMessage = resultMessage;
                                // Any other code shows the server's message; retry calls
                                // chargePurchase again on the same head purchase, so nothing is
                                // removed before the server accepts it.
                                openOkCancelDialog(MLString.localized("#error") , MLString.localized("#dialog_retry") , MLString.localized("#close") ,
                                        openMessage,
                                        new SimpleDialogWrapper.DialogOkCancelCallback() {
                                            @Override
                                            public void cancel() {
                                                // アクティビティを終了する
                                                Activity_Purchase.this.closePurchase();
                                            }

                                            @Override
                                            public void ok() {
                                                // リトライ
                                                Activity_Purchase.this.chargePurchase();
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    /**
     * サーバ上では課金済み 処理中のアイテムを消費する
     */
    private void consumePurchase() {

        if(processingPurchasesList == null) {
            compleatePurchase();
            return;
        }
        if(processingPurchasesList.size() < 1){
            compleatePurchase();
            return;
        }
        // サーバーが送信成功しているのでGoogle Play Billing上で消費を行う
        purchaseManager.completePurchase(processingPurchasesList.get(0), new PurchaseManager.CompleteCallback() {
            // The server has already accepted this purchase, so only the billing-side completion
            // remains for the head element.
            @Override
            public void success(BillingResult billResult, String purchaseToken) {
                // 消費までの処理完了時
                String purchaseId = processingPurchasesList.get(0).getProducts().get(0);
                PurchaseLogger.PurchaseData data = purchaseLogger.getPurchaseById(purchaseId);
                // Without logged price data the AppsFlyer event is skipped, but completion still
                // goes ahead.
                if(data != null ) {
                    int price = data.price;
                    String priceCode = data.priceCode;
                    sendAppsflyer(price, priceCode);
                }

               compleatePurchase();
            }

            @Override
            public void faild(BillingResult billResult) {
                // 購入失敗
                // 結果をダイアログでユーザに表示して再度の処理を行うかを選択させる
                String openMessage = MLString.localized("#faild_purchase") + "\ncode=" +
                        billResult.getResponseCode() + "\n" + billResult.getDebugMessage();
                // Retry repeats only the billing completion through consumePurchase; the server
                // charge is not sent again.
                openOkCancelDialog(MLString.localized("#error") , MLString.localized("#dialog_retry") , MLString.localized("#close") ,
                        openMessage,
                        new SimpleDialogWrapper.DialogOkCancelCallback() {
                            @Override
                            public void cancel() {
                                // アクティビティを終了する
                                Activity_Purchase.this.closePurchase();
                            }

                            @Override
                            public void ok() {
                                // リトライ
                                consumePurchase();
                            }
                        });
            }
        });
    }

    /**
     * 処理完了を通知して次の購入の処理に進む
     */
    private void compleatePurchase() {
        String openMessage;
        // Example with two purchases: the first finishes and is removed, leaving one; ok on the
        // dialog charges the second; after it is removed the list is empty and ok closes the
        // screen.
        printMessage(MLString.localized("#dialog_complete_process_purchase"));
        // 今回の結果を処理リストから除く
        if(!processingPurchasesList.isEmpty()) {
            // Removing here, before the dialog, is what lets the ok handler decide between closing
            // and charging the next purchase.
            processingPurchasesList.remove(0);
        }
        // 完了した旨ダイアログを表示する
        openMessage = MLString.localized("#dialog_complete_purchase");
        openMessageDialog(MLString.localized("#dialog_complete_purchase"), MLString.localized("#close") ,
                openMessage,
                new SimpleDialogWrapper.DialogMessageCallback() {
                    @Override
                    public void ok() {
                        // 次の処理を開始する
                        if (processingPurchasesList.isEmpty()) {
                            // 終了する
                            Activity_Purchase.this.closePurchase();
                        } else {
                            // 残っている課金アイテムの処理を行う
                            Activity_Purchase.this.chargePurchase();
                        }
                    }
            });
    }

    /**
     * 購入をキャンセルする内部的に処理中のデータを解放する
     */
    private void closeCancelPurchase() {
        // Only the head purchase is completed on cancel; both outcomes remove it and close the
        // screen, so any later purchases in the list are not processed in this run.
        if(processingPurchasesList == null || processingPurchasesList.size() < 1 ) {
            closePurchase();
            return;
        }
        // キャンセル時も処理中の購入を完了させる
        purchaseManager.completePurchase(processingPurchasesList.get(0),
                new PurchaseManager.CompleteCallback() {
                    @Override
                    public void success(BillingResult billResult, String purchaseToken) {
                        if(!processingPurchasesList.isEmpty()) {
                            processingPurchasesList.remove(0);
                        }
                        closePurchase();
                    }

                    @Override
                    public void faild(BillingResult billResult) {
                        if(!processingPurchasesList.isEmpty()) {
                            processingPurchasesList.remove(0);
                        }
                        // 終了する
                        Activity_Purchase.this.closePurchase();
                    }
                });
    }

    /**
     * 画面を終了する
     */
    private void closePurchase() {
        // Clearing the flag lets a later result be accepted if this instance is still receiving
        // callbacks while it finishes.
        isSavingBusy = false;
        finish();
    }

    /**
     * メッセージダイアログを表示する
     * @param title
     * @param message
     * @param cb
     */
    private void openMessageDialog(final String title , final String okButton , final String message , final SimpleDialogWrapper.DialogMessageCallback cb) {
        // Once onStop has run, the dialog and its callback are dropped, so the flow that was
        // waiting on it goes no further.
        if(! isActive) {
            return;
        }
        Activity_Purchase context = this;
        // The dialog is built inside runUiThred, since the callers include billing and server
        // callbacks.
        runUiThred(new UiThreadRunCallback() {
            @Override
            public void start() {
                SimpleDialogWrapper.openMessageDialog(context , title , okButton , message, cb);
            }
        });
    }

    /**
     * OK Cancel 選択をダイアログで出す
     * @param title
     * @param okButton
     * @param cancelButton
     * @param message
     * @param cb
     */
    private void openOkCancelDialog(final String title , final String okButton , final String cancelButton , final String message, final SimpleDialogWrapper.DialogOkCancelCallback cb) {
        if(! isActive) {
            return;
        }
        Activity_Purchase context = this;
        runUiThred(new UiThreadRunCallback() {
            @Override
            public void start() {
                SimpleDialogWrapper.openOkCancelDialog(context , title , okButton , cancelButton , message, cb);
            }
        });
    }

    /**
     * 画面にメッセージ出力
     *
     * @param m
     */
    private void printMessage(final String m) {
        // Unlike the dialog helpers, this has no isActive check, so the text is updated even after
        // the screen has stopped.
        runUiThred(new UiThreadRunCallback() {
            @Override
            public void start() {
                tvMessage.setText(m);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only onCreate sets this back to true.
        isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
        // Closes the billing connection opened through connect in onCreate.
        purchaseManager.closeConnection();
    }

    /**
     * 課金実行時AppFlyerにイベント送信を行う
     */
    private void sendAppsflyer(int price , String priceCode) {
        // The revenue is the integer price and the currency is the code from the logged product
        // data, both sent with the standard AppsFlyer purchase event.
        HashMap<String , Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.REVENUE, price);
        eventValue.put(AFInAppEventParameterName.CURRENCY , priceCode);
        AppsFlyerLib.getInstance().logEvent(this , AFInAppEventType.PURCHASE ,eventValue);
    }

}
