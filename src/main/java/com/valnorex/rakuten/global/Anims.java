/*
 * Loads the shared count-up animation once for the given context, and callers reuse that one
 * aniCountUp instance.
 */
package com.valnorex.rakuten.global;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valnorex.rakuten.R;

/**
 * 共通アニメーション
 */
public class Anims {
    // カウント表示
    public Animation aniCountUp;

    public Anims(Context context) {
        aniCountUp = AnimationUtils.loadAnimation(context, R.anim.ani_count_up);
    }
}
