package com.valnorex.rakuten.fragment;

import android.graphics.Bitmap;

import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;

import java.io.Serializable;

/**
 * Carries the arguments for one of three deferred calls. kind is fixed by the constructor used,
 * and the type of each field depends on it.
 */
public final class ResultRunnable implements Runnable {
    public final boolean flag;
    public final Object extra, payload;
    /**
     * Declared Serializable so it can hold either the Integer result or the image Exception.
     */
    public final Serializable value;
    public final Object fragment;
    public final int kind;

    public ResultRunnable(MachineInfo machineInfo, ServiceList serviceList, Fragment_Game fragmentGame, Integer result, boolean success) {
        this.kind = 0;
        this.fragment = fragmentGame;
        this.flag = success;
        this.value = result;
        this.payload = serviceList;
        this.extra = machineInfo;
    }

    public ResultRunnable(ServiceList serviceList, Fragment_Game fragmentGame, Fragment_Game_CategoryList categoryList, Integer result, boolean success) {
        this.kind = 1;
        this.extra = categoryList;
        this.flag = success;
        this.value = result;
        this.payload = serviceList;
        this.fragment = fragmentGame;
    }

    /**
     * In this form fragment holds the ImageRequest, payload the Bitmap and extra the callback.
     */
    public ResultRunnable(ImageRequest imageRequest, Exception exception, boolean isCachedRedirect, Bitmap bitmap, ImageRequest.Callback callback) {
        this.kind = 2;
        this.fragment = imageRequest;
        this.value = exception;
        this.flag = isCachedRedirect;
        payload = bitmap;
        this.extra = callback;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 hand the stored result back to the game fragments. Any other kind
        // completes the image download callback.
        switch (kind) {
            case 0:
                Fragment_Game.handleCampaignCheckResult((MachineInfo) this.extra,
                        (ServiceList) this.payload, (Fragment_Game) this.fragment, (Integer) this.value, this.flag);
                break;
            case 1:
                Fragment_Game_CategoryList.handleCampaignBoothResult((ServiceList) this.payload,
                        (Fragment_Game) this.fragment, (Fragment_Game_CategoryList) this.extra, (Integer) this.value, this.flag);

                break;
            default:
                ImageDownloader.a((ImageRequest) this.fragment, (Exception) this.value, this.flag, (Bitmap) payload,
                        (ImageRequest.Callback) this.extra);

        }

    }
}
