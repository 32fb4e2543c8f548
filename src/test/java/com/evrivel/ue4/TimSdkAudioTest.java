/*
 * Tests the audio funcs the chat view reaches through get: recording start, end and cancel, the
 * microphone check, and playback from a local path or from a received sound fetched into the
 * cache. Durations come from metadata and media info registered with Robolectric's shadows for
 * each path before it is used. Each test logs in and clears any playback or recording first.
 * Results are read from the reply code and from the TIMAudioStopCB events sent to Dart.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.imsdk.TIMBackend;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMSoundElem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


public class TimSdkAudioTest extends GameTestBase {

    @Before
    public void loginAndStopAudio() throws Exception {
        // Stopping and cancelling first clears any recording or playback still held in TimSdk's
        // statics; while a recording is running, a start answers -1.
        login();
        get("TIMAudioStop", "{}");
        get("TIMAudioRecordingCancel", "{}");
    }

    /**
     * The recorder's file path is private, so it is read by reflection to register the duration
     * that the end call reads.
     */
    private static String recordingPath() throws Exception {
        Field field = TimSdk.class.getDeclaredField("recordingPath");
        field.setAccessible(true);
        return (String) field.get(null);
    }

    /**
     * Writes three bytes so the file exists, and registers it as a 1000 ms clip so the shadow
     * player can prepare it.
     */
    private static String playable(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file.getPath();
    }

    private boolean stopSentFor(String path) throws Exception {
        return s2c("TIMAudioStopCB").getString("sound_elem_file_path").equals(path);
    }

    @Test
    public void recordingStartsEndsWithItsDurationAndCancels() throws Exception {
        // A second start while recording answers -1, and so do end and cancel when nothing is
        // recording.
        assertEquals("{}", get("TIMAudioRecordingStart", "{}").value);
        assertEquals("-1", get("TIMAudioRecordingStart", "{}").code);
        String path = recordingPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");

        JSONObject end = new JSONObject((String) get("TIMAudioRecordingEnd", "{}").value);
        assertEquals(path, end.getString("sound_elem_file_path"));
        // A duration of 1500 ms comes back as 2 seconds in sound_elem_file_time.
        assertEquals(2, end.getInt("sound_elem_file_time"));
        assertEquals("-1", get("TIMAudioRecordingEnd", "{}").code);

        assertEquals("{}", get("TIMAudioRecordingStart", "{}").value);
        assertEquals("{}", get("TIMAudioRecordingCancel", "{}").value);
        assertEquals("-1", get("TIMAudioRecordingCancel", "{}").code);
    }

    @Test
    public void recordingsUnder200msAreDropped() throws Exception {
        get("TIMAudioRecordingStart", "{}");
        ShadowMediaMetadataRetriever.addMetadata(recordingPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "150");
        // 150 ms is below the 200 ms floor, so the end answers -3 instead of a sound.
        assertEquals("-3", get("TIMAudioRecordingEnd", "{}").code);
    }

    @Test
    public void recordingNeedsTheMicrophonePermission() throws Exception {
        // Robolectric grants whatever the manifest asks for, so the app asks for no microphone here.
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Reinstalling the package with only the internet permission leaves the microphone
        // ungranted, so start answers -2.
        info.requestedPermissions = new String[]{"android.permission.INTERNET"};
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertEquals("-2", get("TIMAudioRecordingStart", "{}").code);
    }

    @Test
    public void playsALocalPathThenStops() throws Exception {
        String path = playable(new File(activity.getCacheDir(), "local.m4a"));
        // An empty file id with a path plays that file directly, and stopping then reports the
        // same path.
        assertEquals("{}", get("TIMAudioPlay", "{\"sound_elem_file_id\":\"\",\"sound_elem_file_path\":\"" + path + "\"}").value);
        assertEquals("{}", get("TIMAudioStop", "{}").value);
        assertTrue(stopSentFor(path));
    }

    @Test
    public void playsAReceivedSoundAfterDownloadingItThenFromTheCache() throws Exception {
        TIMSoundElem sound = new TIMSoundElem();
        sound.setPath(playable(new File(activity.getCacheDir(), "bob.m4a")));
        sound.setDuration(1);
        // The sound arrives as a message from bob, so only its uuid links the play call to it; the
        // cached copy does not exist yet.
        TIMBackend.send("bob", TIMConversationType.C2C, "alice", sound);
        File cached = new File(activity.getExternalCacheDir(), "imsdk_audio_recv/" + sound.getUuid());
        // Registered ahead of time so the player can prepare the downloaded copy at its cache
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertFalse(cached.exists());

        String args = "{\"sound_elem_file_id\":\"" + sound.getUuid() + "\",\"sound_elem_file_path\":\"\"}";
        // A play call with only the file id downloads the sound to imsdk_audio_recv/<uuid> under
        // the external cache, then plays it.
        assertEquals("{}", get("TIMAudioPlay", args).value);
        assertTrue(cached.exists());
        // Two seconds of looper time outlast the 1000 ms clip, so its completion sends the stop
        // event for the cached path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(stopSentFor(cached.getPath()));

        assertEquals("{}", get("TIMAudioPlay", args).value);
        assertEquals("{}", get("TIMAudioStop", "{}").value);
        assertTrue(stopSentFor(cached.getPath()));
        // An id the backend does not know answers -1.
        assertEquals("-1", get("TIMAudioPlay", "{\"sound_elem_file_id\":\"none\",\"sound_elem_file_path\":\"\"}").code);
    }
}
