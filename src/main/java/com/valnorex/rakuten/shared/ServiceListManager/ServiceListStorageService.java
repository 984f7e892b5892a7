/*
 * Keeps the service list on disk and its bookkeeping in private SharedPreferences. The JSON lives
 * in serviceList.json under the app's files directory, while its hash and latest version are
 * separate preference strings. Saves and asynchronous loads each start a new thread. The file work
 * they do, and readServiceListBytes, runs under the instance lock, so reads and writes through
 * those methods don't interleave. Read failures come back as empty content, and a failed save
 * skips its callback.
 */
package com.valnorex.rakuten.shared.ServiceListManager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ServiceListStorageService {
    private static final String TAG = "ServiceListStorage";
    private static final String PREFS_NAME = "ServiceListPrefs";
    private static final String KEY_HASH = "KEY_SERVICE_LIST_HASH";
    private static final String KEY_LATEST_VERSION = "KEY_SERVICE_LIST_LATEST_VERSION";
    private static final String SERVICE_LIST_FILENAME = "serviceList.json";

    private Context context;
    private SharedPreferences prefs;

    public ServiceListStorageService(Context context) {
        // Keeps the application context, so the service does not hold on to a short-lived context
        // that was passed in.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Hash 관리
     */
    public String getHash() {
        return prefs.getString(KEY_HASH, null);
    }

    public void setHash(String hash) {
        // apply() writes asynchronously: the value is visible in memory at once but may not reach
        // disk if the process dies right after.
        prefs.edit().putString(KEY_HASH, hash).apply();
    }

    /**
     * Latest Version 관리
     */
    public String getLatestVersion() {
        return prefs.getString(KEY_LATEST_VERSION, null);
    }

    public void setLatestVersion(String version) {
        prefs.edit().putString(KEY_LATEST_VERSION, version).apply();
    }

    /**
     * Json 캐시 지우기
     */
    public void clearCache() {
        // Preferences are cleared before the file, and the delete result is ignored, so a failed
        // delete can leave a file with no hash or version recorded.
        prefs.edit().remove(KEY_LATEST_VERSION).remove(KEY_HASH).apply();

        File file = new File(context.getFilesDir(), SERVICE_LIST_FILENAME);
        if (file.exists()) {
            file.delete();
        }
    }

    public File getServiceListFile() {
        return new File(context.getFilesDir(), SERVICE_LIST_FILENAME);
    }

    public interface SaveCallback {
        void onSaved();
    }

    public interface LoadCallback {
        void onLoaded(String serviceListJson);
    }

    public interface LoadBytesCallback {
        void onLoaded(byte[] serviceListBytes);
    }

    /**
     * serviceList.json 비동기 저장 (Java Thread 사용)
     */
    public void saveServiceList(String json, SaveCallback callback) {
        // Every call starts its own thread, so two saves in flight write the same file one after
        // the other (reads wait too), in no fixed order.
        new Thread(() -> {
            runSaveServiceList(json, callback);
        }).start();
    }

    /**
     * serviceList.json 비동기 저장 (bytes 기반)
     */
    public void saveServiceList(byte[] jsonBytes, SaveCallback callback) {
        new Thread(() -> {
            runSaveServiceListBytes(jsonBytes, callback);
        }).start();
    }

    /**
     * serviceList.json 동기 읽기 (bytes 기반)
     * - 전체를 읽지 못하거나 읽기에 실패하면 빈 배열 반환
     */
    public synchronized byte[] readServiceListBytes() {
        File file = new File(context.getFilesDir(), SERVICE_LIST_FILENAME);
        if (!file.exists()) {
            return new byte[0];
        }
        try (FileInputStream in = new FileInputStream(file)) {
            int size = (int) file.length();
            byte[] data = new byte[size];
            int offset = 0;
            // read may return fewer bytes than asked, so the loop keeps reading until the buffer
            // is full or the stream ends. For a 10000-byte file returning 8192 then 1808 bytes,
            // offset reaches 10000 and the loop stops.
            while (offset < size) {
                int read = in.read(data, offset, size - offset);
                if (read < 0) break;
                offset += read;
            }
            // A short read, such as the file shrinking while being read, becomes an IOException so
            // the catch below maps it to the same empty result as any read failure.
            if (offset != size) {
                throw new IOException("ServiceList \ud30c\uc77c\uc744 \ubaa8\ub450 \uc77d\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4: " + offset + "/" + size);
            }
            return data;
        } catch (IOException e) {
            // Callers can't tell a missing, empty or unreadable file apart, because all of them
            // give a zero-length array.
            return new byte[0];
        }
    }

    /**
     * serviceList.json 비동기 읽기
     */
    public void loadServiceList(LoadCallback callback) {
        new Thread(() -> {
            runLoadServiceList(callback);
        }).start();
    }

    /**
     * serviceList.json 비동기 읽기 (bytes 기반)
     */
    public void loadServiceListBytes(LoadBytesCallback callback) {
        new Thread(() -> {
            runLoadServiceListBytes(callback);
        }).start();
    }

    /**
     * 전달된 파일을 serviceList.json으로 이동 (동기)
     * @param updatedFile 이동할 파일
     * @throws IOException 파일 이동 실패 시
     */
    public void moveToServiceListFileSync(File updatedFile) throws IOException {
        File targetFile = getServiceListFile();
        
        // 기존 파일이 있으면 삭제
        if (targetFile.exists()) {
            targetFile.delete();
        }
        
        // File.renameTo()를 사용하여 이동
        boolean renamed = updatedFile.renameTo(targetFile);
        
        // If renaming fails, the bytes are copied in 8 KB chunks and the source is deleted. A copy
        // failure throws IOException before that delete, leaving the source file in place.
        if (!renamed) {
            // renameTo 실패 시 파일 복사 후 삭제 (fallback)
            try (java.io.FileInputStream in = new java.io.FileInputStream(updatedFile);
                 java.io.FileOutputStream out = new java.io.FileOutputStream(targetFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // 원본 파일 삭제
            updatedFile.delete();
        }
    }

    private synchronized void runLoadServiceList(LoadCallback callback) {
        File file = new File(context.getFilesDir(), SERVICE_LIST_FILENAME);
        if (!file.exists()) {
            // A missing file gives the callback an empty string rather than null.
            callback.onLoaded("");
            return;
        }

        // Decodes as UTF-8 to match how runSaveServiceList encodes, independent of the device's
        // default charset.
        try (InputStreamReader reader = new InputStreamReader(
                new java.io.FileInputStream(file), java.nio.charset.StandardCharsets.UTF_8)) {
            java.io.StringWriter writer = new java.io.StringWriter();
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, read);
            }
            String json = writer.toString();
            callback.onLoaded(json);
        } catch (IOException e) {
            callback.onLoaded("");
        }
    }

    private void runLoadServiceListBytes(LoadBytesCallback callback) {
        // The lock comes from readServiceListBytes, so this method needs no synchronized of its
        // own.
        callback.onLoaded(readServiceListBytes());
    }

    private synchronized void runSaveServiceList(String json, SaveCallback callback) {
        File file = new File(context.getFilesDir(), SERVICE_LIST_FILENAME);

        // FileOutputStream truncates the existing file, so each save replaces the whole list.
        try (OutputStreamWriter writer = new OutputStreamWriter(
                new java.io.FileOutputStream(file), java.nio.charset.StandardCharsets.UTF_8)) {
            writer.write(json);
            writer.flush();

            // The callback runs on the save thread while the lock is still held, so it must not
            // block waiting on another load or save of this instance.
            if (callback != null) {
                callback.onSaved();
            }
        } catch (IOException e) {
            // 저장 실패 시 콜백 없이 종료
        }
    }

    private synchronized void runSaveServiceListBytes(byte[] jsonBytes, SaveCallback callback) {
        File file = new File(context.getFilesDir(), SERVICE_LIST_FILENAME);

        try (java.io.FileOutputStream fos = new java.io.FileOutputStream(file)) {
            fos.write(jsonBytes);
            fos.flush();

            if (callback != null) {
                callback.onSaved();
            }
        } catch (IOException e) {
            // 저장 실패 시 콜백 없이 종료
        }
    }
}
