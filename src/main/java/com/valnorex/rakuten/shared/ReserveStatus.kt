/*
 * Keeps one shared reservation-status panel and the latest waiting number and machine number shown
 * on it. Every view change is posted to a main-thread Handler, so callers on any thread have their
 * updates applied on the UI thread in the order they were posted. setParentView binds the panel's
 * views and shows values that were stored before a panel was bound. The move button and moveDai()
 * both raise the isMoving flag and notify the registered callback, and movingFinished() clears the
 * flag.
 */
package com.valnorex.rakuten.shared

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import com.valnorex.rakuten.R
import com.valnorex.rakuten.component.StyledTextView

@SuppressLint("StaticFieldLeak")
object ReserveStatus {
    private var parentView: View? = null
    private var moveDai: Button? = null
    private var waitingInfo: StyledTextView? = null
    private var machineInfo: StyledTextView? = null
    private var m_waitingNumber: Int = 0
    private const val TAG = "[[ReserveStatus]]"
    /**
     * The Handler uses the main Looper, so the posted blocks run on the UI thread one after
     * another.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var callback: ReserveStatusCallback? = null

    /**
     * This default stays until setWaitingInfo runs, and it is shown only while the waiting number
     * is nonzero.
     */
    private var m_daiNo = "NULL-A"
    private var isMoving = false

    fun setWaitingInfo(daiNo: String, waitingNumber: Int) {
        handler.post {
            m_daiNo = daiNo
            m_waitingNumber = waitingNumber
            moveDai?.setBackgroundResource(R.drawable.v_btn_waiting)
            waitingInfo?.setText("${m_waitingNumber}")
            // A waiting number of 0 leaves the machine text as it was. For example,
            // setWaitingInfo("12", 3) shows "3" and "12" in black.
            if(m_waitingNumber != 0) {
                machineInfo?.setText(m_daiNo)
                machineInfo?.setTextColor(Color.parseColor("#000000"))
            }
        }
    }

    fun setYourTurn() {
        handler.post {
            waitingInfo?.setText("")
            // The waiting count is cleared and the machine number turns blue to mark the turn.
            machineInfo?.setTextColor(Color.parseColor("#4382de"))
            moveDai?.setBackgroundResource(R.drawable.v_btn_waiting_yourturn)
        }
    }

    fun setParentView(view: View) {
        handler.post {
            // Skip views whose layout lookup fails
            try {
                // If this lookup throws, the block returns without storing the view, so any views
                // bound earlier stay in use.
                view.findViewById<Button>(R.id.btn_reserve_move_dai)
            } catch (e: Exception) {
                return@post
            }
            parentView = view
            moveDai = view.findViewById(R.id.btn_reserve_move_dai)
            waitingInfo = parentView?.findViewById(R.id.reserve_status_text)
            machineInfo = parentView?.findViewById(R.id.reserve_status_machine)

            // Shows values passed to setWaitingInfo before any panel was bound.
            if(m_waitingNumber != 0) {
                waitingInfo?.setText("" + m_waitingNumber)
                machineInfo?.setText(m_daiNo)
            }

            if (moveDai != null) {
                moveDai?.setOnClickListener {
                    if(callback != null) {
                        // The flag is set only when a callback is registered, and only
                        // movingFinished() clears it.
                        isMoving = true
                        callback?.onClickMoveDai()
                    }

                }
            }
            if (parentView != null) {
                val cancelReserve: Button? = parentView!!.findViewById(R.id.btn_reserve_cancel)
                if (cancelReserve != null) {
                    cancelReserve.setOnClickListener {
                        val ctx = it?.context
                        if(ctx != null) {
                            // This broadcast has the action "cancel_reserve" and carries no
                            // extras.
                            Intent("cancel_reserve").let {
                                ctx.sendBroadcast(it)
                            }

                        }
                    }
                }
            }
        }
    }

    fun show() {
        handler.post { parentView?.visibility = View.VISIBLE }
    }

    fun hide() {
        handler.post { parentView?.visibility = View.GONE }
    }

    /**
     * Unlike the view updates, this assignment is not posted and takes effect at once on the
     * caller's thread.
     */
    fun setCallback(callback: ReserveStatusCallback) {
        this.callback = callback
    }

    fun moveDai() {
        if(callback != null) {
            isMoving = true
            callback?.onClickMoveDai()
        }
    }

    /**
     * This becomes true only after the block posted by setParentView has run and bound a view, not
     * as soon as setParentView returns.
     */
    fun isParentView() : Boolean {
        return parentView != null
    }

    fun movingFinished() {
        isMoving = false
    }

    fun isMoving() : Boolean {
        return isMoving
    }
}
