package com.valnorex.rakuten.JsonParse;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 압축 캐시 파일에 특화된 저장/로딩 헬퍼.
 * read/write 모두 스트림 기반으로 처리하여
 * 대용량 데이터도 OOM 없이 안정적으로 엔코딩한다.
 */
final class CompressedJsonCacheHelper {
    /** 스트림 버퍼 크기 */
    private static final int BUFFER_SIZE = 64 * 1024;

    /** 압축 속도 최우선 GZIP */
    public static final class FastGZIPOutputStream extends GZIPOutputStream {
        /**
         * Buffers 64 KiB (65536 bytes) inside the GZIP stream. The same size is used for the
         * reader and writer buffers.
         */
        public FastGZIPOutputStream(FileOutputStream out) throws IOException {
            super(out, BUFFER_SIZE);
            // The level has to be set before any data is written. BEST_SPEED gives larger files in
            // exchange for faster saves.
            def.setLevel(java.util.zip.Deflater.BEST_SPEED);
        }
    }

    private CompressedJsonCacheHelper() {}

    /**
     * 압축된 파일을 스트림 기반으로 로딩.
     * @return 성공 시 객체, 실패 시 null
     */
    public static <T> T load(File f, Class<T> clazz, Gson gson, String tag) {
        // A missing file, a corrupt or truncated GZIP stream, or JSON that does not match all end
        // up in the catch block.
        try (FileInputStream fin = new FileInputStream(f);
             GZIPInputStream gin = new GZIPInputStream(fin, BUFFER_SIZE);
             InputStreamReader reader = new InputStreamReader(gin, StandardCharsets.UTF_8);
             BufferedReader br = new BufferedReader(reader, BUFFER_SIZE)
        ) {
            T ret = gson.fromJson(br, com.google.gson.reflect.TypeToken.get(clazz));
            return ret;
        } catch (Exception e) {
            // A null return means "no usable cache", for every failure cause alike.
            return null;
        }
    }

    /**
     * 객체를 압축하여 파일에 저장 (스트림 기반).
     * @return 성공 시 true, 실패 시 false
     */
    public static boolean save(File f, Object obj, Gson gson, String tag) {
        // Opening the output stream truncates any existing file before the first byte is written.
        try (FileOutputStream fout = new FileOutputStream(f);
             FastGZIPOutputStream gout = new FastGZIPOutputStream(fout);
             OutputStreamWriter writer = new OutputStreamWriter(gout, StandardCharsets.UTF_8);
             BufferedWriter bw = new BufferedWriter(writer, BUFFER_SIZE)
        ) {
            if (obj != null) {
                try {
                    // Only IOException is checked here. Wrapping it keeps both branches alike, and
                    // the outer catch turns it into false anyway.
                    gson.toJson(obj, obj.getClass(), gson.newJsonWriter(bw));
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
            } else {
                // null은 JSON null 값으로 기록
                try {
                    gson.toJson(com.google.gson.JsonNull.INSTANCE, gson.newJsonWriter(bw));
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
            }
            // The flush pushes buffered text into the GZIP stream. finish then writes the GZIP
            // trailer before true is returned.
            bw.flush();
            gout.finish();
            return true;
        } catch (Exception e) {
            // This also covers failures raised while the resources close after the body.
            return false;
        }
    }
}
