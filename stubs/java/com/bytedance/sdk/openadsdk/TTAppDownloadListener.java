// Stand-in for the csj ad SDK (an ad service that can't be had here): told about an ad's app
// download; the stand-in downloads nothing, so it is never called.
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onDownloadFinished(String fileName);
}
