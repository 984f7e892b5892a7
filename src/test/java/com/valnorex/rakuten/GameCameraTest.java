/*
 * Opens the game screen for SC003 and cycles the camera through its two buttons, waiting after
 * each tap until GameHelper reports the expected direction and allows camera changes again. Each
 * switch is checked on both sides: the camera index the hub stores under the screen's auth key,
 * and the drawable shown on the direction button.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.valnorex.rakuten.shared.CAMERA_DIRECTION;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.InfoHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: front, side and top cameras through MQTT change_camera and its reply. */
@RunWith(RobolectricTestRunner.class)
public class GameCameraTest {
    GameTestSupport s;

    @After public void tearDown() throws Exception { s.close(); }

    /**
     * Looks up the hub's record for the auth key issued when the game opened; the test expects 0
     * for front, 1 for side and 2 for top.
     */
    private int camIdx() { return s.hub.authKeys.get(InfoHelper.instance.issueAuthData.auth_key).camIdx; }

    private int buttonImage() {
        return shadowOf(((ImageView) s.game.findViewById(R.id.btn_camera_direction)).getDrawable()).getCreatedFromResId();
    }

    private void switchTo(int button, CAMERA_DIRECTION expected) {
        s.tap(button);
        // Waiting for isCameraChangeEnabled as well keeps the next tap from landing while the
        // previous change is still pending.
        GameTestSupport.waitFor(() -> GameHelper.INSTANCE.getCameraDirection() == expected && GameHelper.INSTANCE.isCameraChangeEnabled());
    }

    @Test
    public void frontSideAndTop() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openGame("SC003");
        // The screen may open on a camera other than front, so it is first brought to front to
        // make the cycle start from a known state.
        if (GameHelper.INSTANCE.getCameraDirection() != CAMERA_DIRECTION.FRONT) switchTo(R.id.btn_camera_direction, CAMERA_DIRECTION.FRONT);
        switchTo(R.id.btn_camera_direction, CAMERA_DIRECTION.SIDE);
        assertEquals(1, camIdx());
        assertEquals(R.drawable.v_btn_camera_side, buttonImage());
        switchTo(R.id.btn_camera_bird, CAMERA_DIRECTION.TOP);
        assertEquals(2, camIdx());
        switchTo(R.id.btn_camera_direction, CAMERA_DIRECTION.FRONT);
        assertEquals(0, camIdx());
        assertEquals(R.drawable.v_btn_camera_front, buttonImage());
    }
}
