package com.valnorex.rakuten.shared.ServiceListManager;

import a6.b_2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.braze.ui.inappmessage.DefaultInAppMessageViewWrapper;
import com.facebook.appevents.codeless.CodelessManager;
import com.facebook.appevents.codeless.ViewIndexingTrigger;
import com.facebook.appevents.internal.FileDownloadTask;
import com.facebook.appevents.ml.Model;
import com.facebook.appevents.ml.ModelManager;
import com.facebook.internal.FetchedAppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import n0.s_2;
import n0.z1_2;

import r5.t_2;

/**
 * kind decides which method is meaningful: apply handles 6 or anything else, and b handles 4 or
 * anything else. The other callbacks ignore kind and cast target and argument directly.
 */
public final class DatabaseTask implements ServiceListPatchProcessor.ErrorCallback, ViewIndexingTrigger.OnShakeListener, FileDownloadTask.Callback, s_2, b_2, z5.e_2 {
    public final Object argument;
    public final Object target;

    public DatabaseTask(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public Object apply(Object object) {
        switch (this.kind) {
            case 6: {
                z5.g_2 helper = (z5.g_2) this.target;
                String query = (String) this.argument;
                SQLiteDatabase database = (SQLiteDatabase) object;
                
                helper.getClass();
                // The update runs first, so the count below includes this bump in attempts.
                database.compileStatement(query).execute();
                
                // Record how many events per transport reached the retry limit
                String subQuery = "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name";
                Cursor cursor = database.rawQuery(subQuery, null);
                try{
                    
                        while (cursor.moveToNext()) {
                            int count = cursor.getInt(0);
                            String tName = cursor.getString(1);
                            helper.f(count, v5.c_2.MAX_RETRIES_REACHED, tName);
                        }

                }finally {
                    cursor.close();
                }
                
                // Remove all failing events that we just created metrics for
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                return null;
            }
            default: {
                z5.g_2 eventStore = (z5.g_2) this.target;
                s5.k_2 transportContext = (s5.k_2) this.argument;
                SQLiteDatabase fromDatabase = (SQLiteDatabase) object;
    
                // get events with the auto increment ID & data
                z5.a_2 config = eventStore.d;
                // First loads up to config.b events at the context's own priority.
                java.util.ArrayList<z5.b_2> storedEvents = eventStore.e(fromDatabase, transportContext, config.b);
    
                for (p5.d_2 priority : p5.d_2.values()) {
                    if (priority != transportContext.c) {
                        // Other priorities only fill the space left. For example, a limit of 100
                        // with 70 loaded allows 30 more, and the loop stops once nothing is left.
                        int remainingLimit = config.b - storedEvents.size();
                        if (remainingLimit <= 0) {
                            break;
                        }
                        s5.k_2 newContext = transportContext.b(priority);
                        storedEvents.addAll(eventStore.e(fromDatabase, newContext, remainingLimit));
                    }
                }
    
                // get metadata for all the events
    
                HashMap<Long, Set<z5.f_2>> map = new HashMap<>();
    
                // each event has some metadata, so we need to map between the event IDs and
                // events with the metadata
                StringBuilder sb = new StringBuilder();
                // Builds a clause such as "event_id IN (1,2,3)". With no events it becomes
                // "event_id IN ()".
                sb.append("event_id IN (");
                for (int i = 0; i < storedEvents.size(); i++) {
                    sb.append(storedEvents.get(i).a);
                    if (i < storedEvents.size() - 1) {
                        sb.append(',');
                    }
                }
                sb.append(')');
    
                String sqlString = sb.toString();
    
                android.database.Cursor cursor = fromDatabase.query("event_metadata", new String[]{"event_id", "name", "value"},
                        sqlString, null, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
    
                        // Groups metadata rows by event id, creating the set on first sight of
                        // that id.
                        Set<z5.f_2> set = map.get(id);
                        if (set == null) {
                            set = new HashSet<>();
                            map.put(Long.valueOf(id), set);
                        }
                        set.add(new z5.f_2(cursor.getString(1), cursor.getString(2)));
                    }
                } finally {
                    cursor.close();
                }
    
                ListIterator<z5.b_2> listIterator = storedEvents.listIterator();
                while (listIterator.hasNext()) {
                    z5.b_2 storedEvent = listIterator.next();
                    long eventId = storedEvent.a;
                    // Events without metadata are left as loaded.
                    if (!map.containsKey(Long.valueOf(eventId))) {
                        continue;
                    }
                    s5.i_2 eventBuilder = storedEvent.c.c();
                    for (z5.f_2 metadata : map.get(Long.valueOf(eventId))) {
                        eventBuilder.a(metadata.a, metadata.b);
                    }
                    s5.k_2 tContext = storedEvent.b;
                    s5.j_2 builtEventData = eventBuilder.b();
                    // Replaces the entry through the iterator, so the list order and event id stay
                    // the same.
                    listIterator.set(new z5.b_2(eventId, tContext, builtEventData));
                }
    
                return storedEvents;
            }
        }
        
    }

    @Override
    public Object b() {
        switch (this.kind) {
            case 4: {
                t_2 context = (t_2) this.target;
                Iterable ids = (Iterable) this.argument;
                z5.g_2 helper = (z5.g_2) context.c;
                
                helper.getClass();
                // No statement runs for an empty id list.
                if (ids.iterator().hasNext()) {
                    String query = "DELETE FROM events WHERE _id in ".concat(z5.g_2.h(ids));
                    helper.a().compileStatement(query).execute();
                }
                return null;
            }
            default: {
                t_2 persistenceContext = (t_2) this.target;
                HashMap<String, Integer> map = (HashMap<String, Integer>) this.argument; // Explicitly cast
    
                // Each entry maps a key to a count, which is recorded as an invalid payload for
                // that key.
                for (Map.Entry entry : map.entrySet()) {
                    z5.g_2 helper = (z5.g_2) persistenceContext.i;
                    // Explicitly cast to long
                    long count = ((Integer) entry.getValue()).intValue(); 
                    String key = (String) entry.getKey();
                    
                    helper.f(count, v5.c_2.INVALID_PAYLOD, key);
                }
                return null;
            }
        }
        
    }

    @Override
    public z1_2 e(z1_2 insets, View view) {
        return DefaultInAppMessageViewWrapper.m((DefaultInAppMessageViewWrapper) this.target, 
            (View) this.argument, 
            view, 
            insets);
    }

    @Override
    public void onComplete(File file) {
        ModelManager.TaskHandler.Companion.a((ModelManager.TaskHandler) this.target, (Model) this.argument, file);
    }

    @Override
    public void onError(String str) {
        ServiceListManager.invokeApplyDiffPatchFailure((ServiceListManager) this.target, (ServiceListManager.VersionCheckCallback) this.argument, str);
    }

    @Override
    public void onShake() {
        CodelessManager.b((FetchedAppSettings) this.target, (String) this.argument);
    }

    public final int kind;
}
