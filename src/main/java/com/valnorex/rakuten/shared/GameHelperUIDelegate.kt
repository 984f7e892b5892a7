package com.valnorex.rakuten.shared

/**
 * ゲーム情報を含めたUI全般の制御を行うmodalActivity用のデリゲートです。
 */
interface GameHelperUIDelegate {
    /**
     * UIInitialize
     */
    fun UIInitialize()

    /**
     * UIPrepare
     */
    fun UIPrepare()

    /**
     * UIFrontWaiting
     */
    fun UIFrontWaiting()

    /**
     * UIZWaiting
     */
    fun UIZWaiting()

    /**
     * UIXWaiting
     */
    fun UIXWaiting()

    /**
     * UIYWaiting
     */
    fun UIYWaiting()

    /**
     * UIXYWaiting
     */
    fun UIXYWaiting()

    /**
     * UIZStopped
     */
    fun UIZStopped()

    /**
     * UIZMove
     */
    fun UIZMove()

    /**
     * UIZMoving
     */
    fun UIZMoving()

    /**
     * UICountdown
     */
    fun UICountdown()

    /**
     * UIPlay
     */
    fun UIPlay()

    /**
     * UIPlayFromReserve
     */
    fun UIPlayFromReserve()

    /**
     * UIReserving
     */
    fun UIReserving()

    /**
     * UIReserveFull
     */
    fun UIReserveFull()


    /**
     * UIReserve
     */
    fun UIReserve()

    /**
     * UIContinue
     */
    fun UIContinue()

    /**
     * UIPayResponseOK
     */
    fun UIPayResponseOK()

    /**
     * UIPayResponseNeedCP
     * @param msg メッセージ
     */
    fun UIPayResponseNeedCP(msg: String?)

    /**
     * UIPayResponseError
     * @param msg メッセージ
     */
    fun UIPayResponseError(msg: String?)

    /**
     * UIPayResponseAbnormalEnd
     */
    fun UIPayResponseAbnormalEnd()

    /**
     * ゲームが続行出来ない状態になった際のUIです。
     * @param message メッセージ
     */
    fun canNotPlayAnymore(message: String)

    /**
     * サポート要請のレスポンスを表示します。
     * @param status ステータス
     * @param type 種類
     * @param message メッセージ
     */
    fun onSupportResponse(status: Int, type: Int, message: String)


    // #region AllService

    /**
     * Owner が選択中の遊戯券数を設定する
     * @param ticket 遊戯券数
     */
    fun setOwnerTicket(ticket: Int)

    /**
     * Owner が保持しているCP数を設定する
     * @param point CP数
     */
    fun setOwnerCP(point: Int)

    /**
     * QPlay の遊戯券数を設定する
     * @param ticket 遊戯券数
     */
    fun setPlayTicket(ticket: Int)

    /**
     * QPlay のCP数を設定する
     * @param point CP数
     */
    fun setPlayCP (point: Int)

    /**
     * インフォモーダルのボタンが有効か設定する
     * @param show 有効/無効
     */
    fun setButtonInformationAssistButtonShow(show: Boolean)

    /**
     * 受取モーダルのボタンが有効か設定する
     * @param show 有効/無効
     */
    fun setButtonRequestAssistShow(show: Boolean)
    // #endregion

    /**
     * カメラの向きが入れ替わった際に実行されます。
     * @param cameraDirection カメラ向き
     */
    fun onCameraChanged(cameraDirection: CAMERA_DIRECTION)

    /**
     * GameServerからの処理メッセージを表示します。
     * @param type GameServerからの情報
     * @param message メッセージ
     */
    fun onProcessMessage(type: PROCESS_MESSAGE, message: String)

    /**
     * オーナーからの処理メッセージを表示します。
     * @param type オーナーからの情報
     * @param message メッセージ
     */
    fun onInfoProcessMessage(type: String, message: String)

    /**
     * 初期化完了時に実行されます。
     * @param type 種類
     */
    fun initModal(type: Int)

    /**
     * オーナーの監視人数を表示します。
     * @param watchPeople 監視人数
     */
    fun setWatchPeople(watchPeople: Int)

    /**
     * オーナーが実行した累計プレイ回数を表示します。
     * @param count 累計プレイ回数
     * @param max 最大プレイ回数
     */
    fun setAccumulatedPlayCount(
        count: Int,
        max: Int
    )

    /**
     * プレイが出来なくなったプレイ回数を設定
     */
    fun setAccumulatedPlayCount (count: Int)


    /**
     * プレイ中の残り時間を表示します。
     * @param time 残り時間
     */
    fun setPlayingRemainingTime(time: Int)

    /**
     * 継続課金の残り時間を表示します。
     * @param time 残り時間
     */
    fun setContinueChargeRemainingTime(time: Int)

    /**
     * オーナーが正常に応答してない際の残り時間を表示します。
     * @param time 残り時間
     */
    fun setAbnormalEndRemainingTime(time: Int)

    /**
     * 支援要請中の以下の情報を表示します。
     * @param isActive 支援が使える/使えない
     * @param assistCount 支援回数
     * @param supportCount 要請回数
     * @param remainingCount 残り回数
     * @param isHidden 非表示の場合true
     */
    fun setAssistInfo(
        isActive: Boolean,
        assistCount: Int,
        supportCount: Int,
        remainingCount: Int,
        isHidden: Boolean
    )

    /**
     * 予約中の状態(自分が何番目か)を表示します。
     * @param waitNum 自分の予約番号
     * @param waitingPeople 予約の総合計
     */
    fun setReserveInfo(waitNum: Int, waitingPeople: Int)

    /**
     * 処理中の画面を表示します(ロード中等)
     */
    fun showLoadingScreen()

    /**
     * 処理中の画面を隠します(ロード中等)
     */
    fun hideLoadingScreen()

    /**
     * プレイ開始回すボタンを無効にします。
     */
    fun disableStartButton()

    // #region Timer

    fun paymentTimerReset()
    /**
     * Like paymentTimerReset, these timer callbacks take no arguments, so durations and remaining
     * times are not passed through this interface.
     */
    fun clearTime()
    fun socketTimerReset()
    /**
     * gameTimeout is declared apart from canNotPlayAnymore and takes no message, so an implementer
     * that needs text must supply it itself.
     */
    fun gameTimeout()

    /**
     * 予約状態になります。
     */
    fun showReserveInfoModal(type: String)

    /**
     * 店員呼び出し受諾モーダルを表示します。
     */
    fun showSupportInquiry()

    /**
     * 景品切れが生じた場合のモーダルを表示します。
     * @param type 景品切れの種類
     * @param message メッセージ
     */
    fun showPrizeOut(type: PRIZEOUT_TYPE, message: String)
    // #endregion

}
