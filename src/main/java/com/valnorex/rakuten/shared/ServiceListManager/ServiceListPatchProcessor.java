/*
 * Rebuilds a service list by applying a chain of zstd patches, decompressing each downloaded patch
 * with the previous result as its dictionary, and then checks an xxHash64 of the final bytes
 * against an expected hex string. Both public entry points return at once and run the work on a
 * new thread: one delivers the final bytes, and the other writes them to a temp file and delivers
 * the file with its hash. Patches are fetched one at a time through networkService.downloadPatch
 * callbacks, and an AtomicInteger index is shared across the recursive steps. The next download
 * starts only after the previous patch has been applied.
 */
package com.valnorex.rakuten.shared.ServiceListManager;

import android.os.Handler;
import android.os.Looper;

import com.github.luben.zstd.Zstd;
import com.github.luben.zstd.ZstdDecompressCtx;
import com.github.luben.zstd.util.Native;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.jpountz.xxhash.StreamingXXHash64;
import net.jpountz.xxhash.XXHashFactory;

/**
 * 서비스 리스트 패치 처리 및 변환을 담당하는 클래스
 * 해시 검증과 zstd 압축 해제 포함
 * 네트워크 요청은 ServiceListNetworkService 클래스에서 담당
 */
public class ServiceListPatchProcessor {
    
    private static final String TAG = "ServiceListPatch";

    /**
     * Bound to the main looper; only calculateHash uses it, so hash results, and the byte-path
     * completion that depends on them, arrive on the main thread.
     */
    private Handler mainHandler;
    
    // 임시 디렉토리 경로 (파일 기반 패치 적용 시 사용)
    private File tempDir;

    /**
     * Receives the final bytes only after their hash has matched the expected one.
     */
    public interface CompleteCallback {
        void onComplete(byte[] result);
    }
    
    /**
     * Receives the verified temp file together with its 16-digit lowercase hex hash.
     */
    public interface FileCompleteCallback {
        void onComplete(File resultFile, String hash);
    }
    
    /**
     * Receives a 16-digit lowercase hex hash, or an empty string when hashing threw.
     */
    public interface HashCallback {
        void onCalculated(String hash);
    }

    /**
     * Receives a Korean message and may be called on the worker or network thread rather than the
     * main thread.
     */
    public interface ErrorCallback {
        void onError(String error);
    }

    /**
     * Each log event carries the same message in Korean and in Japanese.
     */
    public interface LogCallback {
        void onLog(String krMessage, String jpMessage);
    }

    public ServiceListPatchProcessor() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 패치 파일들을 적용하고 최종 데이터를 반환
     */
    public void applyPatches(byte[] originalData, List<String> patchURLs, String expectedHash, 
                           String baseURL, ServiceListNetworkService networkService,
                           LogCallback onLog, CompleteCallback onComplete, ErrorCallback onError) {
        // Returns immediately; the chain runs on a new thread, and onComplete is posted to the
        // main thread after the final hash check.
        new Thread(() -> applyPatchesTask(originalData, patchURLs, expectedHash, networkService, 
                                       onLog, onComplete, onError)).start();
    }
    
    /**
     * 파일 기반 패치 적용
     */
    public void applyPatchesFromFile(File originalFile, List<String> patchURLs, String expectedHash,
                                   ServiceListNetworkService networkService,
                                   LogCallback onLog, FileCompleteCallback onComplete, ErrorCallback onError) {
        // 임시 디렉토리 설정
        this.tempDir = originalFile.getParentFile();
        
        // tempDir is set before the thread starts so that finalizePatchToFile creates its temp
        // file beside the original; if the original has no parent, getParentFile gives null and
        // createTempFile falls back to the default temp directory.
        new Thread(() -> applyPatchesFromFileTask(originalFile, patchURLs, expectedHash, networkService, 
                                       onLog, onComplete, onError)).start();
    }

    /**
     * Encodes as UTF-8 first, so the hash equals that of the same text stored as UTF-8 bytes.
     */
    public void calculateHash(String data, HashCallback callback) {
        // xxHash64 사용
        calculateHash(data.getBytes(StandardCharsets.UTF_8), callback);
    }

    public void calculateHash(byte[] data, HashCallback callback) {
        // 백그라운드 스레드에서 xxHash64 계산 후 메인 스레드로 결과 전달 (실패 시 빈 문자열)
        new Thread(() -> {
            try {
                // Uses seed 0, and %016x zero-pads to 16 digits: 0x1f becomes "000000000000001f",
                // and a negative long such as -1 prints as its unsigned form "ffffffffffffffff".
                String hash = String.format("%016x",
                        XXHashFactory.fastestInstance().hash64().hash(data, 0, data.length, 0L));
                mainHandler.post(() -> callback.onCalculated(hash));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onCalculated(""));
            }
        }).start();
    }

    /**
     * The catch only sees exceptions thrown before the first download is handed to the network
     * service; later failures go through the callbacks.
     */
    private void applyPatchesTask(byte[] originalData, List<String> patchURLs, String expectedHash,
                                 ServiceListNetworkService networkService,
                                LogCallback onLog, CompleteCallback onComplete, ErrorCallback onError) {
        try {
            AtomicInteger patchIndex = new AtomicInteger(0);
            applyNextPatch(originalData, patchURLs, patchIndex, expectedHash, networkService, onLog, onComplete, onError);
        } catch (Exception e) {
            onError.onError("패치 적용 초기화 실패: " + e.getMessage());
        }
    }
    
    /**
     * 파일 기반 패치 적용 태스크
     */
    private void applyPatchesFromFileTask(File originalFile, List<String> patchURLs, String expectedHash,
                                         ServiceListNetworkService networkService,
                                         LogCallback onLog, FileCompleteCallback onComplete, ErrorCallback onError) {
        // The whole original is loaded into memory, so the file path holds the same data in memory
        // as the byte path; only the final write is chunked. A missing file reports length 0, and
        // FileInputStream then throws, which lands in this catch.
        try {
            // 원본 파일을 바이트 배열로 로드 (초기 패치 적용용)
            byte[] originalData = readFileFully(originalFile);
            
            AtomicInteger patchIndex = new AtomicInteger(0);
            applyNextPatchToFile(originalData, patchURLs, patchIndex, expectedHash, networkService, 
                                onLog, onComplete, onError);
        } catch (Exception e) {
            onError.onError("파일 기반 패치 적용 초기화 실패: " + e.getMessage());
        }
    }

    /**
     * Steps through the list by recursing from the download callback. Each step uses the previous
     * result as the dictionary for the next patch. With an empty list, the original data goes
     * straight to the hash check.
     */
    private void applyNextPatch(byte[] currentData, List<String> patchURLs, AtomicInteger patchIndex, 
                               String expectedHash, ServiceListNetworkService networkService,
                               LogCallback onLog, CompleteCallback onComplete, ErrorCallback onError) {
        int currentIndex = patchIndex.get();
        
        // Termination check: with three URLs, indices 0, 1 and 2 are applied, and the call at
        // index 3 finalizes.
        if (currentIndex >= patchURLs.size()) {
            // 모든 패치 적용 완료, 최종 해시 검증
            finalizePatch(currentData, expectedHash, onLog, onComplete, onError);
            return;
        }
        
        String patchURL = patchURLs.get(currentIndex);
        // The position shown is 1-based, for example "[1/3]" for index 0.
        onLog.onLog(String.format("패치 적용 중 [%d/%d]: %s", currentIndex + 1, patchURLs.size(), patchURL),
                   String.format("パッチ適用中 [%d/%d]: %s", currentIndex + 1, patchURLs.size(), patchURL));
        
        // 패치 파일 다운로드
        networkService.downloadPatch(patchURL, new ServiceListNetworkService.DataCallback() {
            @Override
            public void onSuccess(byte[] patchData) {
                try {
                    // zstd 패치 적용
                    byte[] result = applyZstdPatch(currentData, patchData);
                    
                    // Null covers every decompression rejection (bad declared size, low memory,
                    // native or library failure), so no further detail is available here.
                    if (result != null) {
                        onLog.onLog("패치 적용 성공: " + result.length + " bytes",
                                   "パッチ適用成功: " + result.length + " bytes");
                        
                        // The index is advanced only after success and before recursing, so a
                        // failure stops the chain without downloading the remaining patches.
                        patchIndex.incrementAndGet();
                        // 다음 패치 적용
                        applyNextPatch(result, patchURLs, patchIndex, expectedHash, networkService,
                                     onLog, onComplete, onError);
                    } else {
                        onError.onError("패치 적용 실패");
                    }
                } catch (Exception e) {
                    onError.onError("패치 처리 중 오류: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                onError.onError("패치 다운로드 실패: " + e.getMessage());
            }
        });
    }
    
    /**
     * 파일 기반 패치 적용
     */
    private void applyNextPatchToFile(byte[] currentData, List<String> patchURLs, AtomicInteger patchIndex, 
                                     String expectedHash, ServiceListNetworkService networkService,
                                     LogCallback onLog, FileCompleteCallback onComplete, ErrorCallback onError) {
        // Same chain as applyNextPatch, except that it ends by writing the result to a file rather
        // than handing over the bytes.
        int currentIndex = patchIndex.get();
        
        if (currentIndex >= patchURLs.size()) {
            // 모든 패치 적용 완료, 최종 해시 검증 후 파일로 저장
            finalizePatchToFile(currentData, expectedHash, onLog, onComplete, onError);
            return;
        }
        
        String patchURL = patchURLs.get(currentIndex);
        onLog.onLog(String.format("패치 적용 중 [%d/%d]: %s", currentIndex + 1, patchURLs.size(), patchURL),
                   String.format("パッチ適用中 [%d/%d]: %s", currentIndex + 1, patchURLs.size(), patchURL));
        
        // 패치 파일 다운로드
        networkService.downloadPatch(patchURL, new ServiceListNetworkService.DataCallback() {
            @Override
            public void onSuccess(byte[] patchData) {
                try {
                    // zstd 패치 적용
                    byte[] result = applyZstdPatch(currentData, patchData);
                    
                    if (result != null) {
                        onLog.onLog("패치 적용 성공: " + result.length + " bytes",
                                   "パッチ適用成功: " + result.length + " bytes");
                        
                        patchIndex.incrementAndGet();
                        // 다음 패치 적용
                        applyNextPatchToFile(result, patchURLs, patchIndex, expectedHash, networkService,
                                           onLog, onComplete, onError);
                    } else {
                        onError.onError("패치 적용 실패");
                    }
                } catch (Exception e) {
                    onError.onError("패치 처리 중 오류: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                onError.onError("패치 다운로드 실패: " + e.getMessage());
            }
        });
    }

    private void finalizePatch(byte[] finalData, String expectedHash, LogCallback onLog,
                              CompleteCallback onComplete, ErrorCallback onError) {
        // 최종 해시 검증
        try {
            // Hashing runs on another thread, and the comparison and onComplete run later on the
            // main thread, so this catch only sees failures in starting that work. The comparison
            // is case-sensitive, so expectedHash must be lowercase to match.
            calculateHash(finalData, calculatedHash -> {
                if (!calculatedHash.equals(expectedHash)) {
                    onError.onError("최종 해시 검증 실패 - 계산: " + calculatedHash + ", 서버: " + expectedHash);
                    return;
                }
                onLog.onLog("최종 해시 검증 성공", "最終ハッシュ検証成功");
                onComplete.onComplete(finalData);
            });
        } catch (Exception e) {
            onError.onError("최종 데이터 변환 실패: " + e.getMessage());
        }
    }
    
    /**
     * 파일 기반 최종 패치 처리
     */
    private void finalizePatchToFile(byte[] finalData, String expectedHash, LogCallback onLog,
                                   FileCompleteCallback onComplete, ErrorCallback onError) {
        // 최종 해시 검증 및 파일로 저장
        File resultFile = null;
        FileOutputStream fos = null;
        try {
            // 스트리밍 방식으로 해시 계산 및 파일 저장
            resultFile = File.createTempFile("serviceList_patch", ".json", tempDir);
            fos = new FileOutputStream(resultFile);
            // Streaming with seed 0 yields the same value as the one-shot hash64 with seed 0 in
            // calculateHash, so both paths compare hashes in the same format.
            StreamingXXHash64 streamingHash = XXHashFactory.fastestInstance().newStreamingHash64(0);
            
            // 청크 단위로 파일 쓰기 및 해시 계산
            final int chunkSize = 8 * 1024; // 8KB 청크
            int offset = 0;
            
            // Hashes and writes the same slice in each pass; for example, 20000 bytes are
            // processed as chunks of 8192, 8192 and 3616.
            while (offset < finalData.length) {
                int remainingBytes = finalData.length - offset;
                int currentChunkSize = Math.min(chunkSize, remainingBytes);
                
                // 해시 업데이트
                streamingHash.update(finalData, offset, currentChunkSize);
                
                // 파일 쓰기
                fos.write(finalData, offset, currentChunkSize);
                offset += currentChunkSize;
            }
            
            // Closed before the comparison so the file is complete before it is handed to the
            // callback or deleted.
            fos.close();
            
            // 해시 계산 완료
            String calculatedHash = String.format("%016x", streamingHash.getValue());
            
            // 해시 검증
            if (!calculatedHash.equals(expectedHash)) {
                // 해시 불일치 시 임시 파일 삭제
                resultFile.delete();
                onError.onError("최종 해시 검증 실패 - 계산: " + calculatedHash + ", 서버: " + expectedHash);
            } else {
                onLog.onLog("최종 해시 검증 성공", "最終ハッシュ検証成功");
                // Unlike the byte path, this is not posted to the main thread; it runs on
                // whichever thread delivered the last download.
                onComplete.onComplete(resultFile, calculatedHash);
            }
            
        } catch (Exception e) {
            // A failed write leaves no open stream and no partial temp file behind.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            if (resultFile != null) {
                resultFile.delete();
            }
            onError.onError("최종 데이터 파일 저장 실패: " + e.getMessage());
        }
    }

    /**
     * zstd 패치 적용 - Dictionary 기반 압축 해제
     * @param dictionary 현재 데이터를 dictionary로 사용
     * @param compressedPatch 압축된 패치 데이터
     * @return 압축 해제된 결과 데이터
     */
    private byte[] applyZstdPatch(byte[] dictionary, byte[] compressedPatch) {
        // Declared outside the try so that the finally block can close it on every exit path.
        ZstdDecompressCtx ctx = null;
        try {
            // zstd-jni 네이티브 라이브러리 로딩
            try {
                // Exceptions from loading are ignored; if the native library is really
                // unavailable, the resulting UnsatisfiedLinkError is caught below and turned into
                // null.
                Native.load();
            } catch (Exception loadEx) {
            }
            
            // Dictionary를 사용하는 ZstdDecompressCtx 생성
            ctx = new ZstdDecompressCtx();
            // The current data is the dictionary, so each patch must be a zstd frame compressed
            // against exactly the previous version.
            ctx.loadDict(dictionary);
            
            // 패치 데이터의 압축 해제 크기 먼저 확인
            long decompressedSize = Zstd.decompressedSize(compressedPatch);
            
            // Only frames that declare a positive size fitting in a Java array are accepted.
            if (decompressedSize <= 0 || decompressedSize > Integer.MAX_VALUE) {
                return null;
            }
            
            // 메모리 사용량 확인
            if (!hasEnoughMemoryForPatch(dictionary.length, compressedPatch.length, decompressedSize)) {
                return null;
            }
            
            byte[] decompressed = new byte[(int)decompressedSize];
            // The output buffer is sized exactly to the declared size, and this is its capacity
            // limit.
            int actualSize = ctx.decompressByteArray(decompressed, 0, (int)decompressedSize,
                                                     compressedPatch, 0, compressedPatch.length);
            
            // A negative count is treated as a decompression failure.
            if (actualSize < 0) {
                return null;
            }
            
            // 실제 크기에 맞게 trimmed
            if (actualSize != decompressedSize) {
                byte[] trimmed = new byte[actualSize];
                System.arraycopy(decompressed, 0, trimmed, 0, actualSize);
                decompressed = trimmed;
            }
            
            return decompressed;
            
        } catch (UnsatisfiedLinkError ule) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            // Releases the native context and the dictionary loaded into it.
            if (ctx != null) {
                ctx.close();
            }
        }
    }

    /**
     * 파일 전체를 바이트 배열로 읽기
     */
    private static byte[] readFileFully(File file) throws IOException {
        // Arrays are indexed by int, so anything above Integer.MAX_VALUE bytes is rejected before
        // allocating.
        long fileSize = file.length();
        if (fileSize > Integer.MAX_VALUE) {
            throw new IOException("파일이 너무 큽니다: " + fileSize);
        }
        
        byte[] buffer = new byte[(int)fileSize];
        try (FileInputStream fis = new FileInputStream(file)) {
            int totalRead = 0;
            while (totalRead < buffer.length) {
                int bytesRead = fis.read(buffer, totalRead, buffer.length - totalRead);
                // Stops at end of stream; the check below turns a short read, such as a file that
                // shrank after length() was called, into an IOException.
                if (bytesRead < 0) break;
                totalRead += bytesRead;
            }
            
            if (totalRead != buffer.length) {
                throw new IOException("파일을 모두 읽지 못했습니다: " + totalRead + "/" + buffer.length);
            }
        }
        
        return buffer;
    }
    
    /**
     * 패치 처리를 위한 메모리 사용량 검증
     */
    private static boolean hasEnoughMemoryForPatch(int originalSize, int patchSize, long decompressedSize) {
        // The available headroom is maxMemory minus the currently used heap. For example, with a
        // 256 MB max and 100 MB used, 156 MB is available; an original of 10 MB, a patch of 1 MB
        // and 20 MB of output need 31 MB, plus the 8 MB margin makes 39 MB, which is below 156 MB,
        // so the check passes.
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long usedMemory = totalMemory - freeMemory;
        
        // 필요한 총 메모리 계산
        long totalNeeded = originalSize + patchSize + decompressedSize;
        
        // 안전 여유분 (8MB)
        long safetyMargin = 8388608;
        
        return (totalNeeded + safetyMargin) < (maxMemory - usedMemory);
    }
}
