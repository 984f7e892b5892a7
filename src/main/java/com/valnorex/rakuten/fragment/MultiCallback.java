package com.valnorex.rakuten.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.braze.ui.inappmessage.IInAppMessageViewWrapper;
import com.braze.ui.inappmessage.listeners.IWebViewClientStateListener;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsTasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import builders.ClientMetricsBuilder;
import format.Encoding;
import format.Priority;
import guard.GuardedAction;
import metrics.ClientMetrics;
import metrics.DroppedLogEvent;
import metrics.GlobalMetrics;
import metrics.LogReason;
import metrics.LogSourceMetrics;
import metrics.StorageMetrics;
import metrics.TimeWindow;
import persistence.EventStoreHelper;
import persistence.StoreConfig;
import persistence.StoreFunction;
import persistence.StoredEvent;
import priorities.PriorityMapping;
import scheduling.StoreEventTask;
import transport.EncodedPayload;
import transport.EventBuilder;
import transport.EventData;
import transport.TransportContext;

/**
 * One object serves several callback interfaces. kind picks the behaviour, and the types held in
 * listener, second and third depend on which constructor and kind built it. Each method casts them
 * back, so a mismatched kind fails with ClassCastException.
 */
public final class MultiCallback implements ServiceListManager.CampaignBoothCallback, Continuation,
        StoreFunction, IWebViewClientStateListener, GuardedAction {
    public final int kind;
    public final Object listener, second, third;
    /**
     * This form fixes kind to 1, which sends onResult to the category-list branch.
     */
    public MultiCallback(Fragment_Game_CategoryList listener, ServiceList second, Fragment_Game third)
    {
        this.kind = 1;
        this.listener = listener;
        this.second = second;
        this.third = third;
    }
    /**
     * Only valid when third, second and listener hold a TaskCompletionSource, an AtomicBoolean and
     * a CancellationTokenSource. kind is not checked here.
     */
    @Override
    public Object then(Task task) {
        return CrashlyticsTasks.a((TaskCompletionSource) third, (AtomicBoolean) second, (CancellationTokenSource) listener, task);
    }


    /**
     * The argument order is third, kind, second, listener, not the order the fields are declared
     * in.
     */
    public MultiCallback(Object third, int kind, Object second, Object listener) {
        this.kind = kind;
        this.third = third;
        this.second = second;
        this.listener = listener;
    }


    @Override
    public Object apply(Object input) {
        // Kind 6 expects a Cursor of event rows and kind 7 a SQLiteDatabase to insert into. Every
        // other kind is treated as a client-metrics Cursor.
        switch (kind) {
            case 6:
                return readEvents((EventStoreHelper) third, (ArrayList) second, (TransportContext) listener, (Cursor) input);
            case 7:
                return insertEvent((EventStoreHelper) third, (EventData) second, (TransportContext) listener, (SQLiteDatabase) input);
            default:
                return readClientMetrics((EventStoreHelper) third, (HashMap) second, (ClientMetricsBuilder) listener, (Cursor) input);
        }
    }


    Object insertEvent(EventStoreHelper eventStoreHelper, EventData eventData, TransportContext transportContext, SQLiteDatabase database) {
        Long notStored = Long.valueOf(-1L);
        StoreConfig config = eventStoreHelper.config;
        // Database size is page count times page size. For example, 1,000 pages of 4,096 bytes is
        // 4,096,000 bytes. Reaching the limit exactly already counts as full.
        long usedBytes = eventStoreHelper.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong() * eventStoreHelper.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
        if (usedBytes >= config.maxStorageSizeInBytes) {
            // A refused event is counted as one CACHE_FULL drop and nothing is written, so the
            // caller gets -1.
            eventStoreHelper.recordDroppedEvent(1L, LogReason.CACHE_FULL, eventData.transportName);
            return notStored;
        } else {
            EncodedPayload payload = eventData.payload;
            String transportName = eventData.transportName;
            Long contextId = EventStoreHelper.findTransportContextId(database, transportContext);
            // The context row is created only on first use. A new row starts with next_request_ms
            // 0 and stores extras as Base64 text only when extras are present.
            if (contextId == null) {
                ContentValues contextValues = new ContentValues();
                contextValues.put("backend_name", transportContext.backendName);
                contextValues.put("priority", Integer.valueOf(PriorityMapping.toInt(transportContext.priority)));
                Integer zero = 0;
                contextValues.put("next_request_ms", zero);
                byte[] extras = transportContext.extras;
                if (extras != null) {
                    contextValues.put("extras", Base64.encodeToString(extras, zero));
                }
                contextId = database.insert("transport_contexts", null, contextValues);
            }
            int maxBlobSize = config.maxBlobBytesPerRow;
            byte[] bytes = payload.bytes;
            // A payload exactly maxBlobBytesPerRow long still stays inline, and an empty payload
            // is always inline.
            boolean inline = bytes.length <= maxBlobSize;
            ContentValues eventValues = new ContentValues();
            eventValues.put("context_id", contextId);
            eventValues.put("transport_name", transportName);
            long eventMillis = eventData.eventMillis;
            eventValues.put("timestamp_ms", Long.valueOf(eventMillis));
            eventValues.put("uptime_ms", Long.valueOf(eventData.uptimeMillis));
            eventValues.put("payload_encoding", payload.encoding.name);
            eventValues.put("code", eventData.code);
            Integer noAttempts = 0;
            eventValues.put("num_attempts", noAttempts);
            eventValues.put("inline", Boolean.valueOf(inline));
            // Non-inline rows get an empty blob, so the payload column is never null. Their bytes
            // live only in event_payloads.
            byte[] inlinePayload = new byte[0];
            if (inline) {
                inlinePayload = bytes;
            }
            eventValues.put("payload", inlinePayload);
            eventValues.put("product_id", eventData.productId);
            eventValues.put("pseudonymous_id", eventData.pseudonymousId);
            eventValues.put("experiment_ids_clear_blob", eventData.experimentIdsClear);
            eventValues.put("experiment_ids_encrypted_blob", eventData.experimentIdsEncrypted);
            long eventId = database.insert("events", null, eventValues);
            if (!inline) {
                // Payloads too large for one row are stored as numbered chunks.
                double chunkSize = maxBlobSize;
                // Example: 250,000 bytes with a 100,000-byte limit gives 3 chunks covering
                // 0–100,000, 100,000–200,000 and 200,000–250,000, numbered 1 to 3.
                int chunkCount = (int) Math.ceil((double) bytes.length / chunkSize);
                int sequence = 1;
                while (sequence <= chunkCount) {
                    int previous = sequence - 1;
                    int start = previous * maxBlobSize;
                    int end = Math.min(sequence * maxBlobSize, bytes.length);
                    ContentValues chunkValues = new ContentValues();
                    chunkValues.put("event_id", eventId);
                    chunkValues.put("sequence_num", sequence);
                    chunkValues.put("bytes", Arrays.copyOfRange(bytes, start, end));
                    database.insert("event_payloads", null, chunkValues);
                    sequence++;
                }
            }
            Map metadata = eventData.metadata;
            // Each metadata entry becomes its own row. Keys and values must be Strings or the cast
            // fails.
            Iterator metadataIterator = Collections.unmodifiableMap(metadata).entrySet().iterator();
            while (metadataIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) metadataIterator.next();
                ContentValues metadataValues = new ContentValues();
                metadataValues.put("event_id", eventId);
                Object name = entry.getKey();
                metadataValues.put("name", (String) name);
                Object value = entry.getValue();
                metadataValues.put("value", (String) value);
                database.insert("event_metadata", null, metadataValues);
            }
            // This is the row id from insert, which Android reports as -1 if the events insert
            // failed.
            return eventId;
        }
    }

    /**
     * Adds one StoredEvent per row to arrayList and returns null. Expected column order: 0 id, 1
     * transport name, 2 timestamp, 3 uptime, 4 encoding, 5 inline payload, 6 code, 7 inline flag,
     * 8 product id, 9 pseudonymous id, 10 and 11 experiment id blobs.
     */
    Object readEvents(EventStoreHelper eventStoreHelper, ArrayList arrayList, TransportContext transportContext, Cursor cursor) {
        while (cursor.moveToNext()) {
            long eventId = cursor.getLong(0);
            boolean inline = cursor.getInt(7) != 0;
            EventBuilder builder = new EventBuilder();
            builder.metadata = new HashMap<>();
            String s = cursor.getString(1);
            // A null transport name stops reading altogether. Events already added stay in the
            // list.
            if (s == null) {
                twitter4j.a_2.g("Null transportName");
                break;
            }
            builder.transportName = s;
            builder.eventMillis = cursor.getLong(2);
            builder.uptimeMillis = cursor.getLong(3);
            if (inline) {
                String encodingName = cursor.getString(4);
                // A missing encoding name falls back to DEFAULT_ENCODING.
                Encoding encoding = encodingName == null ? EventStoreHelper.DEFAULT_ENCODING : new Encoding(encodingName);
                byte[] inlineBytes = cursor.getBlob(5);
                builder.payload = new EncodedPayload(encoding, inlineBytes);
            } else {
                String encodingName = cursor.getString(4);
                Encoding encoding = encodingName == null ? EventStoreHelper.DEFAULT_ENCODING : new Encoding(encodingName);
                // Chunks are read in sequence_num order and joined end to end. An event with no
                // chunk rows gets an empty payload.
                Cursor payloadCursor = eventStoreHelper.getDatabase()
                        .query("event_payloads", new String[]{"bytes"}, "event_id = ?",
                                new String[]{String.valueOf(eventId)}, null, null, "sequence_num");
                byte[] byteArray;
                // The chunk cursor is closed even if reading it throws.
                try {
                    ArrayList chunks = new ArrayList();
                    int totalLength = 0;
                    while (payloadCursor.moveToNext()) {
                        byte[] chunk = payloadCursor.getBlob(0);
                        chunks.add(chunk);
                        totalLength += chunk.length;
                    }
                    byteArray = new byte[totalLength];
                    int offset = 0;
                    for (int index = 0; index < chunks.size(); index++) {
                        byte[] chunk = (byte[]) chunks.get(index);
                        System.arraycopy(chunk, 0, byteArray, offset, chunk.length);
                        offset += chunk.length;
                    }
                } finally {
                    payloadCursor.close();
                }
                builder.payload = new EncodedPayload(encoding, byteArray);
            }
            // NULL optional columns leave the builder's field unset instead of reading 0 or null
            // into it.
            if (!cursor.isNull(6)) {
                builder.code = cursor.getInt(6);
            }
            if (!cursor.isNull(8)) {
                builder.productId = cursor.getInt(8);
            }
            if (!cursor.isNull(9)) {
                builder.pseudonymousId = cursor.getString(9);
            }
            if (!cursor.isNull(10)) {
                builder.experimentIdsClear = cursor.getBlob(10);
            }
            if (!cursor.isNull(11)) {
                builder.experimentIdsEncrypted = cursor.getBlob(11);
            }
            EventData eventData = builder.build();
            arrayList.add(new StoredEvent(eventId, transportContext, eventData));
        }
        return null;
    }

    /**
     * Groups dropped-event counts by log source, adds them to the builder's list and returns the
     * finished ClientMetrics.
     */
    Object readClientMetrics(EventStoreHelper eventStoreHelper, HashMap hashMap, ClientMetricsBuilder builder, Cursor cursor) {
        ArrayList arrayList = (ArrayList) builder.logSourceMetrics;
        while (cursor.moveToNext()) {
            String string = cursor.getString(0);
            int i = cursor.getInt(1);
            // Stored reason codes 0–6 map to LogReason values. Code 0 and any unknown code both
            // become REASON_UNKNOWN, and an unknown code is also logged.
            LogReason logReason = LogReason.REASON_UNKNOWN;
            if (i == 0) {
            } else if (i == 1) {
                logReason = LogReason.MESSAGE_TOO_OLD;
            } else if (i == 2) {
                logReason = LogReason.CACHE_FULL;
            } else if (i == 3) {
                logReason = LogReason.PAYLOAD_TOO_BIG;
            } else if (i == 4) {
                logReason = LogReason.MAX_RETRIES_REACHED;
            } else if (i == 5) {
                logReason = LogReason.INVALID_PAYLOD;
            } else if (i == 6) {
                logReason = LogReason.SERVER_ERROR;
            } else {
                com.bumptech.glide.e_2.k("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", i);
            }
            long j = cursor.getLong(2);
            // hashMap may already hold entries when passed in; those are emitted together with the
            // rows read here.
            if (!hashMap.containsKey(string)) {
                hashMap.put(string, new ArrayList());
            }
            List list = (List) hashMap.get(string);
            DroppedLogEvent droppedEvent = new DroppedLogEvent(j, logReason);
            list.add(droppedEvent);
        }
        Iterator iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String logSource = (String) entry.getKey();
            LogSourceMetrics sourceMetrics = new LogSourceMetrics(logSource, Collections.unmodifiableList((List) entry.getValue()));
            arrayList.add(sourceMetrics);
        }
        long now = eventStoreHelper.clock.getTime();
        SQLiteDatabase database = eventStoreHelper.getDatabase();
        database.beginTransaction();
        TimeWindow timeWindow;
        try {
            String sql = "SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1";
            // Expects global_log_event_state to hold at least one row, because the result of
            // moveToNext is not checked.
            Cursor stateCursor = database.rawQuery(sql, new String[0]);
            try {
                stateCursor.moveToNext();
                // The window runs from the last metrics upload time up to now.
                timeWindow = new TimeWindow(stateCursor.getLong(0), now);
            } finally {
                stateCursor.close();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        builder.timeWindow = timeWindow;
        long pageCount = eventStoreHelper.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
        long pageSize = eventStoreHelper.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
        long totalBytes = pageSize * pageCount;
        // Storage is reported against the default config's limit, not this store's own config.
        long maxStorageSizeInBytes = StoreConfig.DEFAULT.maxStorageSizeInBytes;
        StorageMetrics storageMetrics = new StorageMetrics(totalBytes, maxStorageSizeInBytes);
        builder.globalMetrics = new GlobalMetrics(storageMetrics);
        builder.appNamespace = (String) eventStoreHelper.namespaceProvider.get();
        return new ClientMetrics((TimeWindow) builder.timeWindow, Collections.unmodifiableList(arrayList),
                (GlobalMetrics) builder.globalMetrics, (String) builder.appNamespace);
    }


    /**
     * Expects third, second and listener to be a StoreEventTask, a TransportContext and an
     * EventData.
     */
    @Override
    public Object storeEvent() {
        StoreEventTask task = (StoreEventTask) third;
        TransportContext transportContext = (TransportContext) second;
        EventData eventData = (EventData) listener;
        EventStoreHelper eventStoreHelper = task.eventStore;
        Priority priority = transportContext.priority;
        if (Log.isLoggable(com.bumptech.glide.e_2.n("SQLiteEventStore"), 3)) {
            new StringBuilder("Storing event with priority=").append(priority);
        }
        ((Long) eventStoreHelper.runInTransaction(new MultiCallback(eventStoreHelper, 7, eventData, transportContext))).longValue();
        // Runs after the kind 7 insert transaction returns, including when the event was refused
        // for a full cache.
        task.scheduler.schedule(transportContext, 1, false);
        return null;
    }

    public void c() {
        BrazeInAppMessageManager.o((IInAppMessageViewWrapper) third, (BrazeInAppMessageManager) second, (Activity) listener);
    }

    @Override
    public void onResult(boolean flag, Integer value) {
        // Kind 0 expects listener to be a MachineInfo. Any other kind, including the 1 set by the
        // first constructor, expects a Fragment_Game_CategoryList.
        switch (kind) {
            case 0:
                Fragment_Game.runEnterGameOnUiThread((MachineInfo) listener, (ServiceList) second, (Fragment_Game) third, value, flag);
                return;
            default:
                Fragment_Game_CategoryList.postCampaignBoothResult((ServiceList) second, (Fragment_Game) third, (Fragment_Game_CategoryList) listener, value, flag);
                return;
        }
    }
}
