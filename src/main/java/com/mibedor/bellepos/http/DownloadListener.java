/*
 * Callback contract for a file download: final path, byte progress, or failure.
 */
package com.mibedor.bellepos.http;

/**
 * 描述：下载结果
 */
public interface DownloadListener {
    void onDownloadSuccess(String filePath);
    void onDownloadProgress(long current,long total);
    void onDownloadFail(String errorMsg);
}
