// Stand-in for the IM SDK (its native library and servers are not here): a voice element; its "download" copies the sent file.
package com.tencent.imsdk;

import com.tencent.imsdk.conversation.ProgressInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/**
 * Voice element holding a local file path; upload() fills in a random uuid and the file's size,
 * and getSoundToFile copies that same file to dest and reports progress once, after the copy.
 */
public class TIMSoundElem extends TIMElem {
    private String path = "", uuid = "";
    private long duration, dataSize;
    private int taskId;

    public TIMSoundElem() { super(TIMElemType.Sound); }
    public void setPath(String path) { this.path = path; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public String getUuid() { return uuid; }
    public long getDataSize() { return dataSize; }
    public int getTaskId() { return taskId; }

    @Override
    void upload() { uuid = UUID.randomUUID().toString(); dataSize = new File(path == null ? "" : path).length(); }

    public void getSoundToFile(String dest, TIMValueCallBack<ProgressInfo> progress, TIMCallBack cb) {
        File src = new File(path == null ? "" : path);
        String err = src.isFile() ? null : "sound file is gone: " + path;
        if (err == null) {
            try {
                Files.copy(src.toPath(), Paths.get(dest), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException | RuntimeException e) {
                err = "cannot copy sound to " + dest + ": " + e;
            }
        }
        if (err != null) {
            progress.onError(Store.NO_FILE, err);
            cb.onError(Store.NO_FILE, err);
            return;
        }
        progress.onSuccess(new ProgressInfo(src.length(), src.length()));
        cb.onSuccess();
    }
}
