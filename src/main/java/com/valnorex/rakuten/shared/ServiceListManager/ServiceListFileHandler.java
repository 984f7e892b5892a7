package com.valnorex.rakuten.shared.ServiceListManager;

import a6.b_2;

import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.io.File;

import r5.t_2;

/**
 * The fields are Object because each constructor stores different types in them. Only the method
 * that matches the constructor used can be called; the others fail with ClassCastException.
 */
public final class ServiceListFileHandler implements ServiceListPatchProcessor.FileCompleteCallback, Deferred.DeferredHandler, b_2 {
    public final Object owner;

    public final Object payload;
    public final Object key;

    public final long timestamp;

    public ServiceListFileHandler(ServiceListManager serviceListManager, long timestamp, ServiceListManager.VersionCheckCallback versionCheckCallback, String str) {
        this.owner = serviceListManager;
        this.timestamp = timestamp;
        this.payload = versionCheckCallback;
        this.key = str;
    }

    @Override
    public Object b() {
        t_2 context = (t_2) owner;
        Iterable ids = (Iterable) payload;
        s5.k_2 transport = (s5.k_2) key;
        
        z5.g_2 helper = (z5.g_2) context.c;
        
        // 1. Bump attempt counts (and drop events past the retry limit)
        helper.getClass();
        // The attempt bump is skipped when there are no ids.
        if (ids.iterator().hasNext()) {
            String query = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in ".concat(z5.g_2.h(ids));
            helper.d(new DatabaseTask(6, helper, query));
        }
        
        // 2. Pass now + delay to the store for this transport context
        long clockTime = ((l8.f_2) context.g).j() + timestamp;

        helper.d(new z5.d_2(clockTime, transport));
        return null;
    }

    @Override
    public void handle(Provider provider) {
        String key = (String) this.key;
        String owner = (String) this.owner;
        StaticSessionData payload = (StaticSessionData) this.payload;
        long timestamp = this.timestamp;

        CrashlyticsNativeComponentDeferredProxy.a(key, owner, timestamp, payload, provider);
    }

    @Override
    public void onComplete(File file, String str) {
        // Valid only for the ServiceListManager constructor. It forwards the stored callback and
        // key together with the result file and message.
        ServiceListManager.invokeApplyDiffPatchComplete((ServiceListManager) owner, timestamp, (String) key, (ServiceListManager.VersionCheckCallback) payload, str, file);
    }

    public ServiceListFileHandler(String str, String str2, long timestamp, StaticSessionData staticSessionData) {
        key = str;
        owner = str2;
        this.timestamp = timestamp;
        payload = staticSessionData;
    }

    public ServiceListFileHandler(t_2 persistenceContext, Iterable iterable, s5.k_2 transportContext, long timestamp) {
        owner = persistenceContext;
        payload = iterable;
        key = transportContext;
        this.timestamp = timestamp;
    }
}
