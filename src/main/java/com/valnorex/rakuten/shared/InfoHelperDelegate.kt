package com.valnorex.rakuten.shared

/**
 * オーナーからのモーダル操作時にVCCほかに呼び出されるデリゲートです。
 */
interface InfoHelperDelegate {

    /**
     * 処理メッセージを受け取った際に実行されます。
     * @param type メッセージ種類
     * @param message メッセージ
     */
    fun onProcessMessage(type: String, message: String)

    /**
     * MQTT切断時に実行されます。
     */
    fun onMQTTDisconnected()

    /**
     * 二重ログインされた場合に実行されます。
     * @param authKey 二重ログインのキー
     */
    fun onDuplicateLogin(authKey: String)

    /**
     * リクエストが却下された場合に実行されます。
     * @param message エラー内容
     */
    fun onIssueAuthFail(message: String)

    /**
     * リクエストが受理された場合に実行されます。
     */
    fun onIssueAuthOK()

    /**
     * 監視人数が更新された際に実行されます。
     * @param watchPeople ユーザー数
     */
    fun onUserNum(watchPeople: Int)

    /**
     * 予約情報が更新された際に実行されます。
     * @param waitNum 新しい予約番号
     * @param prevWaitNum 前の予約番号
     * @param changedWaitNum 予約番号が変わった
     */
    fun onReserveInfo(waitNum: Int, prevWaitNum: Int, changedWaitNum: Boolean)

    /**
     * 予約チェックが行われた際に実行されます。
     * @param waitNum 予約番号
     * @param waitingPeople 予約人数
     */
    fun onReserveNum(waitNum: Int, waitingPeople: Int)

    /**
     * 有効になっている累計プレイ回数が更新された際に実行されます。
     * @param accumulatedPlayCount 有効になっている累計プレイ回数
     */
    fun onAccumulatedPlayCount(accumulatedPlayCount: Int)

    /**
     * カメラの向きが入れ替わった際に実行されます。
     * @param cameraDirection カメラ向きの種類
     */
    fun onCameraChanged(cameraDirection: CAMERA_DIRECTION)
}
