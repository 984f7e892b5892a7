/*
 * Keeps one shared game session for a claw-machine play screen and connects three parties:
 * InfoHelper for reservation and info messages, SocketHelper for the machine controller link, and
 * a UI delegate that draws the state. The expected setup is setParentView, then init to register
 * the delegates, then setUIDelegate, then enterGame for each machine entered. Reservation
 * callbacks feed calculatePlayStatus, which opens the controller socket when the player's turn
 * comes. Socket callbacks change playStatus, and its setter sends every change on to
 * handleByPlayStatus, so setting the status is what updates the UI. The play counters,
 * continuePlayCount and lastPoPlayCount, are shared by the pay, prize-out and assist logic.
 */
package com.valnorex.rakuten.shared

import com.valnorex.rakuten.Activity_Base
import com.valnorex.rakuten.Activity_Main
import com.valnorex.rakuten.JsonParse.MachineInfo
import com.valnorex.rakuten.JsonParse.ServiceList
import com.valnorex.rakuten.component.GameAlert
import com.valnorex.rakuten.fragment.Fragment_Game
import com.valnorex.rakuten.global.GameAlertType
import com.valnorex.rakuten.global.Globals
import com.valnorex.rakuten.global.MLString
import com.valnorex.rakuten.helper.SocketHelper
import com.valnorex.rakuten.helper.SoundHelper
import com.valnorex.rakuten.utils.UtilLog
import com.facebook.FacebookSdk
import org.json.JSONException
import org.json.JSONObject

/**
 * Being a Kotlin object, all of this state is shared process-wide and persists between screens,
 * and every SocketHelper call passes whatever parentView is current at that moment.
 */
object GameHelper {
    const val TAG = "[[GameHelper]]"

    /**
     * Null until setUIDelegate is called; every UI call uses a safe call, so callbacks that arrive
     * before then change state but draw nothing.
     */
    private var gameUI: GameHelperUIDelegate? = null
    private var machineInfo: MachineInfo? = null
    private var serviceList: ServiceList? = null

    private var parentView: Activity_Base? = null
    private var isMyResume: Boolean = false
    /**
     * Set from each successful pay response; enterGame resets it to 0, and so does the RESERVE
     * branch of handleByPlayStatus.
     */
    var continuePlayCount: Int = 0
    /**
     * Holds continuePlayCount as it was at the last prize-out, so the difference between the two
     * is the number of plays since then; onPayResponseOK and sinaiGame set it back to 0.
     */
    private var lastPoPlayCount: Int = 0

    /**
     * Updated only by onUserNum.
     */
    var watchPeople: Int = 0
        private set
    /**
     * This and the limits and support values below are written only by onAuthMessageConfig, so
     * they read 0 until a config message has been parsed.
     */
    var priorityTimeLimit: Int = 0
        private set
    var continueCountLimit: Int = 0
        private set
    var totalplayCountLimit: Int = 0
        private set
    var playTimeLimit: Int = 0
        private set
    var resumeTimeLimit: Int = 0
        private set
    var continueChargeTimeLimit: Int = 0
        private set
    var watchPeopleLimit: Int = 0
        private set
    var reservePeopleLimit: Int = 0
        private set
    var continueTimeLimit: Int = 0
        private set
    var supportCount: Int = 0
        private set
    var requestSupport: Int = 0
        private set
    var playingRemainingTime: Int = 0
        private set
    var continueRemainingTime: Int = 0
        private set
    /**
     * Written by onReserveNum; calculatePlayStatus and updateReserveStatus read InfoHelper's own
     * waitNum instead.
     */
    var waitNum: Int = 0
        private set
    var waitingPeople: Int = 0
        private set
    /**
     * Stays UFO until enterGame maps the service list's machine_id.
     */
    var machineID: MACHINES = MACHINES.UFO
        private set
    private var isTopCamera: Boolean = false
    var isGameRunning: Boolean = false
        private set
    /**
     * Writable from outside; onPayResponseOK sets it back to 0.
     */
    var timeLimit: Int = 0
    /**
     * Cleared when changeCameraDirection sends a request and set again only by onCameraChanged, so
     * a second request is ignored while one is pending.
     */
    var isCameraChangeEnabled: Boolean = true
        private set
    var cameraDirection: CAMERA_DIRECTION = CAMERA_DIRECTION.FRONT
        private set
    var controlType: CONTROL_TYPE = CONTROL_TYPE.DEFAULT
    private var cameraQuality: CAMERA_QUALITY = CAMERA_QUALITY.NORMAL
    var poAutoType: Int = 0
        private set
    var poAutoCount: Int = 0
        private set
    var poAutoDisplayCount: Int = 0
        private set
    var poContinueType: Int = 0
        private set
    /**
     * Taken from the pay response together with continuePlayCount.
     */
    var totalPlayCount: Int = 0
        private set
    var globals: Globals? = null

    /**
     * Falls back to "0" before enterGame has stored a service list or when it has no machine_type.
     */
    val machineType: String
        get() {
            val machineType = serviceList?.machine_type
            return machineType ?: "0"
        }

    /**
     * Falls back to "L" when there is no machine info or it has no move_type.
     */
    val machineMoveType: String
        get() {
            val moveType = machineInfo?.move_type
            return moveType ?: "L"
        }

    /**
     * Needs enterGame to have stored both objects, because the !! operators throw otherwise. For
     * example, no "dai_12" and dai_display "B" give "12B".
     */
    val daiNumber: String
        get() {
            var no: String? = machineInfo!!.no
            no = no!!.replace("dai_", "")
            return no + serviceList!!.dai_display
        }

    /**
     * The value lives in the SocketHelper instance, not here. Every assignment also runs
     * handleByPlayStatus, even when the value is unchanged, so the UI is refreshed each time.
     */
    var playStatus: PLAY_STATUS
        get() = SocketHelper.getInstance(parentView).nowPlayStatus
        set(status) {
            SocketHelper.getInstance(parentView).nowPlayStatus = status
            socketHelperDelegate.handleByPlayStatus(status)
        }

    fun getIsMyResume(): Boolean {
        return isMyResume
    }

    fun setIsMyResume(value: Boolean) {
        isMyResume = value
    }

    fun getIsTopCamera(): Boolean {
        return isTopCamera
    }

    /**
     * The stored activity is used to get the SocketHelper instance, for toasts, and for the
     * isGameView and isMainView checks.
     */
    fun setParentView(view: Activity_Base) {
        parentView = view
    }

    /**
     * Receives InfoHelper events once init has registered it.
     */
    private val infoDelegate = object : InfoHelperDelegate {
        override fun onProcessMessage(type: String, content: String) {
            gameUI?.let { it.onInfoProcessMessage(type, content) }
        }

        // Moves to the game page only when the parent is Activity_Main; isGameRunning is cleared
        // in either case.
        override fun onIssueAuthOK() {
            if (parentView != null) {
                if (parentView is Activity_Main) (parentView as Activity_Main).moveGame(1)
            }
            isGameRunning = false
        }

        // On the main screen it stops the progress view, ends the cool time on the game fragment,
        // and shows the server message, with literal "\n" sequences turned into line breaks, or a
        // localized connection error when the message is empty.
        override fun onIssueAuthFail(message: String) {
            if (parentView != null) {
                if (isMainView) {
                    (parentView as Activity_Main).dismissViewProgress()

                    // The casts need the pager adapter to be Adapter_Pager and page 2 to be
                    // Fragment_Game; a Kotlin cast throws otherwise.
                    val fragmentTemp = (parentView as Activity_Main).main_pager.adapter as Activity_Main.Adapter_Pager
                    (fragmentTemp.getItem(2) as Fragment_Game).setCoolTime(false)

                    if (message.length > 0) {
                        parentView?.let { parentView -> parentView.globals?.let { globals -> globals.makeToastUIThread(parentView, message.replace("\\n", "\n")) } }
                    } else {
                        parentView?.let { parentView -> parentView.globals?.let { globals -> globals.makeToastUIThread(parentView, MLString.localized("#connect_error")) } }
                    }
                }
            }
            isGameRunning = false
        }

        override fun onDuplicateLogin(message: String) {
            gameUI?.let { it.UIPrepare() }
            gameUI?.let { it.canNotPlayAnymore(message) }
        }

        override fun onMQTTDisconnected() {
        }

        // When waitNum reaches 0, calculatePlayStatus runs so the reserve buttons match the new
        // queue position.
        override fun onReserveNum(num: Int, people: Int) {
            waitNum = num
            waitingPeople = people

            gameUI?.let { it.setReserveInfo(waitNum, waitingPeople) }
            updateReserveStatus()
            if (waitNum == 0) calculatePlayStatus()
        }

        // All three transitions look at the old and new wait numbers. The code treats -1 as the
        // player's turn, as calculatePlayStatus and updateReserveStatus do.
        override fun onReserveInfo(waitNum: Int, prevWaitNum: Int, changedWaitNum: Boolean) {
            if (changedWaitNum) {
                // Going from any queue position (0 or more) to -1 shows the your-turn alert, but
                // only for the reserved machine and only on the game screen.
                if (prevWaitNum >= 0 && waitNum == -1 && InfoHelper.instance.isReservedCurrentDai && isGameView()) {
                    GameAlert.getInstance().show(GameAlertType.YOURTURN)
                } else if (prevWaitNum == 0 && waitNum > 0 && InfoHelper.instance.isReservedCurrentDai && isGameView()) {
                    GameAlert.getInstance().show(GameAlertType.RESERVE)
                } else if (prevWaitNum == -1 && waitNum == 0) {
                    if (!SocketHelper.getInstance(parentView).isSocketClosed) closeSocket()
                }

                // Recalculation is skipped when continuePlayCount is nonzero and equals the
                // prize-out snapshot, meaning no play has happened since the last prize-out.
                if (lastPoPlayCount == continuePlayCount && continuePlayCount != 0) {
                } else {
                    calculatePlayStatus()
                }
            }

            updateReserveStatus()
            gameUI?.setReserveInfo(waitNum, InfoHelper.instance.waitingPeople)
        }

        override fun onUserNum(people: Int) {
            watchPeople = people
            gameUI?.let { it.setWatchPeople(watchPeople) }
        }

        // autoPOType 0 ignores the count, and 1 always shows it with the auto target. Type 2 shows
        // the target only while it is the player's turn on the reserved machine, and otherwise
        // shows the bare count.
        override fun onAccumulatedPlayCount(count: Int) {
            if (InfoHelper.instance.autoPOType == 0) {
                return
            }

            if (InfoHelper.instance.autoPOType == 1) {
                gameUI?.setAccumulatedPlayCount(count, InfoHelper.instance.autoPOCount)
                return
            }

            if (InfoHelper.instance.autoPOType == 2 && InfoHelper.instance.waitNum == -1 && InfoHelper.instance.isReservedCurrentDai()) {
                gameUI?.setAccumulatedPlayCount(count, InfoHelper.instance.autoPOCount)
            } else {
                gameUI?.setAccumulatedPlayCount(count)
            }
        }

        // Saves the new direction and allows camera changes again, which ends the lock set by
        // changeCameraDirection.
        override fun onCameraChanged(direction: CAMERA_DIRECTION) {
            cameraDirection = direction
            isCameraChangeEnabled = true
            gameUI?.onCameraChanged(cameraDirection)
        }
    }

    private val socketHelperDelegate = object : SocketHelper.SocketHelperDelegate {
        override fun onAuthFail(resp: String) = Unit

        // A null or unlisted status falls to the else branch and shows the prepare UI. RESERVE
        // only resets continuePlayCount and draws nothing.
        override fun handleByPlayStatus(status: PLAY_STATUS?) {
            when (status) {
                PLAY_STATUS.PREPARE -> {    // 準備中
                    gameUI?.let { it.UIPrepare() }
                }
                PLAY_STATUS.COUNTDOWN -> {  // クレジット使用後のカウントダウン
                    gameUI?.let { it.UICountdown() }
                    gameUI?.let { it.setButtonRequestAssistShow(false) }
                    gameUI?.let { it.setButtonInformationAssistButtonShow(false) }
                }
                PLAY_STATUS.PLAY -> {  // プレイ中
                    calculateAssist()
                    gameUI?.let { it.setButtonRequestAssistShow(false) }
                    gameUI?.let { it.setButtonInformationAssistButtonShow(false) }
                    gameUI?.let { it.UIPlay() }
                }
                PLAY_STATUS.CONTINUE -> {    // 続けてプレイボタンを表示
                    calculateAssist()
                    gameUI?.let { it.UIContinue() }
                }
                PLAY_STATUS.PLAY_FROM_RESERVE -> {
                    gameUI?.let { it.clearTime() }
                    gameUI?.let { it.UIPlayFromReserve() }
                }
                PLAY_STATUS.RESERVE -> continuePlayCount = 0
                else -> {
                    gameUI?.let { it.UIPrepare() }
                }
            }
        }

        // getInt throws JSONException for a missing required key. Fields before that key keep
        // their new values, later ones keep their old values, and calculateAssist is skipped.
        override fun onAuthMessageConfig(config: String) {
            try {
                val jo = JSONObject(config)
                priorityTimeLimit = jo.getInt("priority_time_limit")
                continueCountLimit = jo.getInt("continue_count_limit")
                totalplayCountLimit = jo.getInt("totalplay_count_limit")
                playTimeLimit = jo.getInt("play_time_limit")
                resumeTimeLimit = jo.getInt("resume_time_limit")
                continueChargeTimeLimit = jo.getInt("continue_charge_time_limit")
                watchPeopleLimit = jo.getInt("watch_people_limit")
                reservePeopleLimit = jo.getInt("reserve_people_limit")
                continueTimeLimit = jo.getInt("continue_time_limit")

                supportCount = jo.getInt("support_count")
                requestSupport = jo.getInt("request_support")

                // The auto prize-out and continue keys are optional and read as 0 when absent or
                // JSON null.
                poAutoType = if (jo.isNull("po_auto_type")) 0 else jo.getInt("po_auto_type")
                poAutoCount = if (jo.isNull("po_auto_count")) 0 else jo.getInt("po_auto_count")
                poAutoDisplayCount = if (jo.isNull("po_auto_display_count")) 0 else jo.getInt("po_auto_display_count")

                poContinueType = if (jo.isNull("po_continue_type")) 0 else jo.getInt("po_continue_type")

                // With no po_auto_type, the auto count and display count are also forced to 0,
                // even when those keys are present.
                if (jo.isNull("po_auto_type")) {
                    poAutoType = 0
                    poAutoCount = 0
                    poAutoDisplayCount = 0
                }

                // An absent or null top_camera means no top camera.
                if (jo.isNull("top_camera")) {
                    isTopCamera = false
                } else {
                    isTopCamera = jo.getBoolean("top_camera")
                }

                calculateAssist()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        override fun onPayResponseAbnormalEnd() {
            gameUI?.let { it.socketTimerReset() }
            gameUI?.let { it.UIPayResponseAbnormalEnd() }
        }

        override fun onPayResponseNeedCP(message: String?) {
            gameUI?.let { it.socketTimerReset() }
            gameUI?.let { it.UIPayResponseNeedCP(message) }
        }

        override fun onPayResponseError(message: String?) {
            gameUI?.let { it.socketTimerReset() }
            gameUI?.let { it.UIPayResponseError(message) }
        }

        // Stores the new CP both in the saved preferences and in the UI, then takes the server's
        // continue and total play counts.
        override fun onPayResponseOK(cp: Int, ticketId: String?, continuePlayCnt: Int, totalPlayCnt: Int) {
            gameUI?.let { it.socketTimerReset() }
            Globals.getInstance(parentView).prefs.userCP = cp
            gameUI?.let { it.setOwnerCP(cp) }
            continuePlayCount = continuePlayCnt
            totalPlayCount = totalPlayCnt

            // A continue count below the snapshot means a new run of plays has started. For
            // example, a snapshot of 5 and a count of 1 reset the snapshot to 0, so the plays
            // since prize-out are not negative.
            if (lastPoPlayCount > continuePlayCount) {
                lastPoPlayCount = 0
            }
            isMyResume = false
            timeLimit = 0
            gameUI?.let { it.UIPayResponseOK() }

            // A paid continue goes straight to PLAY; any other payment starts the countdown.
            if (playStatus == PLAY_STATUS.CONTINUE) {
                playStatus = PLAY_STATUS.PLAY
            } else {
                playStatus = PLAY_STATUS.COUNTDOWN
            }
        }

        override fun onCantPlayAnymoreGotoList(message: String) {
            gameUI?.let { it.UIPrepare() }
            gameUI?.let { it.canNotPlayAnymore(message) }
        }

        override fun onDuplicateLogin(message: String) {
            gameUI?.let { it.UIPrepare() }
            gameUI?.let { it.canNotPlayAnymore(message) }
        }

        // Recomputes the reserve and play state before showing the remaining time.
        override fun onAbnormalEndRemainingTime(time: Int) {
            calculatePlayStatus()
            gameUI?.let { it.setAbnormalEndRemainingTime(time) }
        }

        override fun onContinueRemainingTime(time: Int) {
            gameUI?.let { it.setContinueChargeRemainingTime(time) }
        }

        // Any status except PREPARE is replaced by PLAY_FROM_RESERVE; PREPARE is kept.
        override fun onContinueChargeRemainingTime(time: Int) {
            playStatus = if (playStatus != PLAY_STATUS.PREPARE) PLAY_STATUS.PLAY_FROM_RESERVE else PLAY_STATUS.PREPARE
            gameUI?.let { it.setContinueChargeRemainingTime(time) }
        }

        // Both branches set PLAY. Times of 1 or less are shown as 1, so a report of 0 displays 1.
        override fun onPlayingRemainingTime(time: Int) {
            playingRemainingTime = time

            if (time <= 1) {
                playStatus = PLAY_STATUS.PLAY
                gameUI?.let { it.setPlayingRemainingTime(1) }
            } else {
                playStatus = PLAY_STATUS.PLAY
                gameUI?.let { it.setPlayingRemainingTime(time) }
            }
        }

        override fun onSupportResponse(response: Int, assist: Int, message: String?) {
            // The UI side touches views, so it runs on the main thread, not the socket thread.
            parentView?.runOnUiThread { gameUI?.let { it.onSupportResponse(response, assist, message ?: "") } }
        }

        override fun onGameTimeout() {
            if (gameUI != null) {
                gameUI?.let { it.gameTimeout() }
            }
        }

        // Records the prize-out point for calculateAssist and onReserveInfo; a missing type is
        // shown as GAMER_PO.
        override fun onPrizeOut(po_type: PRIZEOUT_TYPE?, message: String?) {
            lastPoPlayCount = continuePlayCount

            gameUI?.let { it.showPrizeOut(po_type ?: PRIZEOUT_TYPE.GAMER_PO, message ?: "") }

        }

        // Null values are replaced with NONE and an empty string before they reach the UI.
        override fun onProcessMessage(type: PROCESS_MESSAGE?, message: String?) {
            gameUI?.let { it.onProcessMessage(type ?: PROCESS_MESSAGE.NONE, message ?: "") }
        }

        // This and the motion callbacks below pass each machine phase to the matching UI method
        // and change no state here.
        override fun onMachineFrontWaiting() {
            gameUI?.let { it.UIFrontWaiting() }
        }

        override fun onMachineXWaiting() {
            gameUI?.let { it.UIXWaiting() }
        }

        override fun onMachineYWaiting() {
            gameUI?.let { it.UIYWaiting() }
        }

        override fun onMachineXYWaiting() {
            gameUI?.let { it.UIXYWaiting() }
        }

        override fun onMachineZWaiting() {
            gameUI?.let { it.UIZWaiting() }
        }

        override fun onMachineZMove() {
            gameUI?.let { it.UIZMove() }
        }

        override fun onMachineZStopped() {
            gameUI?.let { it.UIZStopped() }
        }

        override fun onMachineZMoving() {
            gameUI?.let { it.UIZMoving() }
        }
    }

    /**
     * All three connection events are ignored; the listener is registered in init.
     */
    private val socketConnection = object : SocketHelper.SocketConnectListener {
        override fun onSocketConnectSuccess() = Unit
        override fun onSocketCutConnect() = Unit
        override fun onSocketNoConnect() = Unit
    }

    /**
     * Does nothing until enterGame has supplied machine info. It points the socket at the
     * controller address and then connects, so the order of the two calls matters.
     */
    private fun initSocketHelper() {
        if (machineInfo == null) {
            return
        }
        SocketHelper.getInstance(parentView).setIP(machineInfo!!.controller_ip, machineInfo!!.controller_port)
        SocketHelper.getInstance(parentView).connectSocket()
    }

    private fun closeSocket() {
        SocketHelper.getInstance(parentView).closeSocket()
    }

    /**
     * Returns without registering anything when InfoHelper.instance is null. Otherwise it loads
     * globals, which assistRequestActive and requestAssist need, and attaches both delegates.
     */
    fun init() {
        if (InfoHelper.instance == null) {
            return
        }
        globals = Globals.getInstance(FacebookSdk.getApplicationContext())
        InfoHelper.instance.setDelegate(infoDelegate)
        SocketHelper.getInstance(parentView).setSocketHelperDelegate(socketHelperDelegate)
        SocketHelper.getInstance(parentView).setSocketConnectListener(socketConnection)
    }

    /**
     * Passes each sound entry of the service list that is neither null nor empty to
     * SoundHelper.downloadFile and skips the others. It needs both a service list and a parent
     * activity.
     */
    private fun updateRSSCache() {
        if (serviceList == null || parentView == null) {
            return
        }
        val sound_basic = SoundHelper(parentView)
        if (serviceList!!.bgmPlay != null) {
            if (serviceList!!.bgmPlay!!.length > 0) {
                sound_basic.downloadFile(SoundHelper.SoundFileType.None, serviceList!!.bgmPlay!!)
            }
        }
        if (serviceList!!.bgmAdvertise != null) {
            if (serviceList!!.bgmAdvertise!!.length > 0) {
                sound_basic.downloadFile(SoundHelper.SoundFileType.None, serviceList!!.bgmAdvertise!!)
            }
        }
        if (serviceList!!.sePlayStart != null) {
            if (serviceList!!.sePlayStart!!.length > 0) {
                sound_basic.downloadFile(SoundHelper.SoundFileType.None, serviceList!!.sePlayStart!!)
            }
        }
        if (serviceList!!.sePrizeOut != null) {
            if (serviceList!!.sePrizeOut!!.length > 0) {
                sound_basic.downloadFile(SoundHelper.SoundFileType.None, serviceList!!.sePrizeOut!!)
            }
        }
        if (serviceList!!.seMoveCatch != null) {
            if (serviceList!!.seMoveCatch!!.length > 0) {
                sound_basic.downloadFile(SoundHelper.SoundFileType.None, serviceList!!.seMoveCatch!!)
            }
        }
        if (serviceList!!.seMoveDown != null) {
            if (serviceList!!.seMoveDown!!.length > 0) {
                sound_basic.downloadFile(SoundHelper.SoundFileType.None, serviceList!!.seMoveDown!!)
            }
        }
        if (serviceList!!.seMoveX != null) {
            if (serviceList!!.seMoveX!!.length > 0) {
                sound_basic.downloadFile(SoundHelper.SoundFileType.None, serviceList!!.seMoveX!!)
            }
        }
        if (serviceList!!.seMoveY != null) {
            if (serviceList!!.seMoveY!!.length > 0) {
                sound_basic.downloadFile(SoundHelper.SoundFileType.None, serviceList!!.seMoveY!!)
            }
        }
        if (serviceList!!.seMoveJoystick != null) {
            if (serviceList!!.seMoveJoystick!!.length > 0) {
                sound_basic.downloadFile(SoundHelper.SoundFileType.None, serviceList!!.seMoveJoystick!!)
            }
        }
        val sound_judge = serviceList!!.bgm_judge
        if (sound_judge != null) {
            if (sound_judge.length > 0) {
                sound_basic.downloadFile(SoundHelper.SoundFileType.None, sound_judge)
            }
        }
    }

    /**
     * For the reserved machine, -1 opens the socket in PREPARE state only if it is closed, a
     * nonzero number shows the reserving UI, and 0 shows the reserve UI.
     */
    fun calculatePlayStatus() {
        val infoHelper = InfoHelper.instance
        if (infoHelper.isReservedCurrentDai) {
            if (infoHelper.waitNum == -1) {
                if (SocketHelper.getInstance(parentView).isSocketClosed) {
                    playStatus = PLAY_STATUS.PREPARE
                    initSocketHelper()
                }
            } else if (infoHelper.waitNum != 0) {
                gameUI?.let { it.UIReserving() }
            } else {
                gameUI?.let { it.UIReserve() }
            }
        } else {
            // For other machines, with a limit of 5, 3 waiting people gives 3 < 4 and offers a
            // reservation, while 4 waiting shows the queue as full.
            if (infoHelper.waitingPeople < infoHelper.waitingPeopleLimit - 1) {
                gameUI?.let { it.UIReserve() }
            } else {
                gameUI?.let { it.UIReserveFull() }
            }
        }
    }

    /**
     * Ignores a request for the current direction or while an earlier change is still pending. It
     * sends the direction value together with the current quality value.
     */
    fun changeCameraDirection(directionSet: CAMERA_DIRECTION) {
        if (directionSet == cameraDirection) {
            return
        }
        if (!isCameraChangeEnabled) {
            return
        }
        isCameraChangeEnabled = false
        InfoHelper.instance.changeCamera(directionSet.value, cameraQuality.value)
    }

    /**
     * Checks both the short and the package-qualified class names.
     */
    private fun isGameView(): Boolean {
        return if (parentView?.localClassName == "Activity_Game" || parentView?.localClassName == "com.valnorex.rakuten.Activity_Game") {
            true
        } else {
            false
        }
    }

    private val isMainView: Boolean
        get() = if (parentView?.localClassName == "Activity_Main" || parentView?.localClassName == "com.valnorex.rakuten.Activity_Main") {
            true
        } else {
            false
        }

    fun setUIDelegate(delegate: GameHelperUIDelegate) {
        gameUI = delegate
    }

    /**
     * Resets continuePlayCount for the new machine and picks the control layout from the machine
     * ID. Only POCHITORE also forces the top camera; other machines keep the previous camera
     * direction.
     */
    fun enterGame(serviceList: ServiceList, machineInfo: MachineInfo) {
        isGameRunning = true
        this.serviceList = serviceList
        this.machineInfo = machineInfo

        continuePlayCount = 0

        machineID = MACHINES.fromValue(serviceList.machine_id)
        when (machineID) {
            MACHINES.CLENA_FLEX -> controlType = CONTROL_TYPE.THREE_BUTTON_DOWN
            MACHINES.POCHITORE -> {
                controlType = CONTROL_TYPE.TWO_BUTTON_UP
                cameraDirection = CAMERA_DIRECTION.TOP
            }
            MACHINES.GONE -> controlType = CONTROL_TYPE.THREE_BUTTON_ROTATE
            MACHINES.MINICRE, MACHINES.CLENA2_QUEEN, MACHINES.TWIN_GEMINI -> controlType = CONTROL_TYPE.JOYSTICK_BUTTON
            MACHINES.DECACRE, MACHINES.TRIPLE, MACHINES.TRIPLE_TWIN, MACHINES.TRIPLE_AIR_CATCH, MACHINES.DUET, MACHINES.DUET_AIR_CATCH, MACHINES.GEMINI, MACHINES.RAKUCHALE -> controlType = CONTROL_TYPE.JOYSTICK
            else -> controlType = CONTROL_TYPE.DEFAULT
        }

        // The service list is handed over before the auth key is requested. The result comes back
        // through onIssueAuthOK or onIssueAuthFail.
        InfoHelper.instance.setServiceList(serviceList)
        InfoHelper.instance.pubIssueAuthKey()

        // An open socket from an earlier machine is closed here. In this object only
        // calculatePlayStatus reconnects, through initSocketHelper, when the turn arrives.
        if (!SocketHelper.getInstance(parentView).isSocketClosed) {
            SocketHelper.getInstance(parentView).closeSocket()
        }

        updateRSSCache()
    }

    /**
     * Logs the caller before closing the controller socket.
     */
    fun closeGame() {
        UtilLog.printCaller("closeGame")
        closeSocket()
    }

    // Assist becomes available once supportCount plays have passed since the last prize-out
    private fun calculateAssist() {
        // Returns without touching the UI when request_support is 0.
        if (requestSupport == 0) return
        val needPlayCount = supportCount
        // For example, supportCount 3, continuePlayCount 7 and a snapshot of 2 give 5 plays, so
        // playCount is 5 % 3 = 2 and remaining is 1. assistReached is true if no assist is active.
        val playCount = (continuePlayCount - lastPoPlayCount) % needPlayCount
        val remaining = needPlayCount - playCount

        var supportAble = false
        val assistReached = continuePlayCount - lastPoPlayCount >= needPlayCount && lastPoPlayCount < continuePlayCount && !GameAlert.getInstance().getIsAssist()

        var assistButtonHide: Boolean
        // The assist button can be shown only during CONTINUE and while no assist is active; in
        // any other status it is hidden.
        if (playStatus == PLAY_STATUS.CONTINUE) {
            if (!GameAlert.getInstance().getIsAssist()) {
                // The alert fires only when the plays since the last prize-out equal supportCount
                // exactly, so it appears at that one play count and not at later ones.
                if (continuePlayCount - lastPoPlayCount == supportCount && assistReached && !GameAlert.getInstance().getIsShow() && assistRequestActive) {
                    GameAlert.getInstance().show(GameAlertType.ASSIST)
                }
                supportAble = assistReached
                assistButtonHide = false
            } else {
                assistButtonHide = true
            }
        } else {
            supportAble = assistReached
            assistButtonHide = true
        }

        // Once an assist has been requested at the current play count, the button stays hidden.
        if (!assistRequestActive) {
            assistButtonHide = true
        }

        gameUI?.setAssistInfo(supportAble, playCount, supportCount, remaining, assistButtonHide)
    }

    /**
     * Clears the prize-out snapshot and the UI timer, then sends the product ID from InfoHelper's
     * service list, which must be set.
     */
    fun sinaiGame() {
        lastPoPlayCount = 0
        gameUI?.let { it.clearTime() }
        SocketHelper.getInstance(parentView).sinaiGame(InfoHelper.instance.serviceList!!.service_product_id)
    }

    /**
     * False when the stored assist-request count equals the current continuePlayCount; it needs
     * init to have set globals.
     */
    val assistRequestActive: Boolean
        get() = continuePlayCount != globals!!.prefs.assistRequestedCount

    /**
     * Sends the request and then calls saveAssistRequestedCount, the stored value that
     * assistRequestActive compares against.
     */
    fun requestAssist() {
        SocketHelper.getInstance(parentView).requestAssist()
        globals!!.prefs.saveAssistRequestedCount()
    }

    fun showSupportInquiry() {
        gameUI?.showSupportInquiry()
    }

    fun requestStaffCall(index: Int) {
        SocketHelper.getInstance(parentView).requestStaffCall(index)
    }

    /**
     * Always hides first, so the status stays hidden when there is no reservation. Waiting info is
     * set on every path after that, and the your-turn state is added when it is the reserved
     * machine at -1.
     */
    fun updateReserveStatus() {
        val reserveStatus = ReserveStatus
        reserveStatus.hide()
        if (!InfoHelper.instance.isReserved) return
        val daiNo = InfoHelper.instance.reservedDaiNoFull
        val waiting = InfoHelper.instance.waitNum

        reserveStatus.setWaitingInfo(daiNo, waiting)
        if (InfoHelper.instance.isReservedCurrentDai && InfoHelper.instance.waitNum == -1) {
            reserveStatus.setYourTurn()
        }

        // A reservation on another machine is shown on any screen, while one on the current
        // machine is shown only on the main screen.
        if (!InfoHelper.instance.isReservedCurrentDai) {

        } else if (!isMainView) {
            return
        }
        reserveStatus.show()
    }

    /**
     * Does nothing without a parent activity or its globals.
     */
    fun makeToast(text: String) {
        if (parentView != null && parentView!!.globals != null) {
            parentView?.let { parentView -> parentView.globals!!.makeToastUIThread(parentView, text) }
        }
    }
}
