/*
 * Connects a game activity, an instant-messaging SDK and a Flutter engine that renders the chat
 * panel. Dart calls on the "com.imui.tim" channel are routed by a "func" key to handler objects,
 * which answer through MethodChannel.Result or a return code. SDK listeners and async results are
 * flattened to JSON and pushed back through s2c. The game calls the public static methods to init,
 * log in, edit the profile and open or close the panel, which is hosted by driving Flutter's
 * activity delegate through reflection. All state is static, and initFlutterEngine must run first,
 * since it stores the activity that nearly every other method uses.
 */
package com.evrivel.ue4;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupAddOpt;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSettings;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMMessagePriority;
import com.tencent.imsdk.TIMMessageUpdateListener;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.conversation.ConversationManager;
import com.tencent.imsdk.conversation.ProgressInfo;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageReceipt;
import com.tencent.imsdk.ext.message.TIMMessageReceiptListener;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.imsdk.manager.BaseManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterMain;

class TimSdk {
    /**
     * Path passed to the last successful playAudio call; audioStopCB reports it both when playback
     * completes and when it is interrupted.
     */
    private static String playingAudio;
    /**
     * Output file of the current or most recent recording; assigned only after
     * MediaRecorder.start, then read by stopMR and by the end and cancel handlers to inspect or
     * delete the file.
     */
    private static String recordingPath;
    /**
     * Wall-clock milliseconds at which recording started; getRecordingDuration subtracts it from
     * the current time.
     */
    private static long recordingStartTime;
    /**
     * True from a successful startAudioRecord until stopMR; it rejects a second start, gates the
     * end and cancel handlers, and ends the periodic recordingInfo updates once cleared.
     */
    private static boolean isRecording;
    /**
     * The one recorder in use, or null when idle; a new one is created for each recording and
     * released by stopMR or by a failed prepare.
     */
    private static MediaRecorder mediaRecorder;
    /**
     * Group IDs taken from the login parameters; joinGroupInConfig replaces the list on every
     * successful login.
     */
    private static List<String> joinedAVChatList;
    private static final int maxAudioDuration = 60;
    /**
     * The activity's content view; the chat container is added to it when the panel opens and
     * removed in closeFlutterView.
     */
    public static FrameLayout gameLayout;
    /**
     * Container sized to the whole game layout that holds the FlutterView; a new one is created
     * each time the panel opens.
     */
    public static ViewGroup flutterLayout;
    /**
     * 46 percent of the game layout width in pixels, computed when the view is created;
     * ignoreClick treats taps at or left of this x as belonging to the chat panel.
     */
    public static int flutterViewWidth;
    /**
     * True from launchUI until closeFlutterView. While it is false, every flutterViewOn* forwarder
     * returns at once, except for the locale push at the start of flutterViewOnResume.
     */
    public static boolean flutterViewOpen;
    /**
     * Set by Dart through setIsFullScreen; while it is true and the panel is open, ignoreClick
     * claims every tap, not only those inside the panel width.
     */
    public static boolean isFullScreen;

    /**
     * Joins code and message into one line for the debug-only logger, e.g. code 1 and msg "x"
     * become "code: 1, msg: x".
     */
    private static void log(int code, String msg) {
        log("code: " + code + ", msg: " + msg);
    }

    /**
     * The app id must be a decimal integer string, otherwise Integer.parseInt throws
     * NumberFormatException. Logging is always enabled: INFO in debug builds and ERROR otherwise,
     * and log files go to the app cache directory. The message listener is registered only when
     * SDK init succeeds, so a failed init leaves no listener to remove later.
     */
    public static boolean init(String strSdkAppId) {
        int logLevel;
        // isDebug comes from readDebugFlag, which initFlutterEngine runs, so before that call this
        // branch always picks ERROR.
        if (isDebug) {
            logLevel = TIMLogLevel.INFO;
        } else {
            logLevel = TIMLogLevel.ERROR;
        }
        // The log path dereferences cachedGameActivity, so calling init before initFlutterEngine
        // throws NullPointerException here.
        TIMSdkConfig timSdkConfig = new TIMSdkConfig(Integer.parseInt(strSdkAppId))
                .enableLogPrint(true)
                .setLogLevel(logLevel)
                .setLogPath(cachedGameActivity.getApplicationContext().getCacheDir().getAbsolutePath());
        boolean initRet = TIMManager.getInstance().init(cachedGameActivity.getApplicationContext(), timSdkConfig);
        if (initRet) {
            log("init success");
            // The same newMsgListener instance is added here and removed in uninit, so new
            // messages after init reach Dart as TIMRecvNewMsgCallback events with empty user_data.
            setAllListener();
        } else {
            log("init failed");
        }
        return initRet;
    }

    public static String getVersion() {
        return TIMManager.getInstance().getVersion();
    }

    /**
     * Returns true as soon as the login request is issued; the real outcome reaches native game
     * code through nativeTimLoginResult and Dart through a TIMLoginCB event. setConfig runs before
     * the request, so the session starts with the status, connection, refresh, revoke and receipt
     * listeners in the installed config, with read receipts and auto report off.
     */
    public static boolean login(final String strUid, String usersig, final String jsonParams) {
        // MethodChannel calls have to be made on the platform main thread, so the locale push is
        // posted to the UI thread and login continues without waiting for it.
        cachedGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLocale();
            }
        });

        try {
            setConfig();
            // Both callbacks arrive asynchronously; curUid and the group joins are set only on the
            // success path.
            TIMManager.getInstance().login(strUid, usersig, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    // The SDK error text goes to native code and, together with the error code, to
                    // Dart as desc.
                    GameActivity.nativeTimLoginResult(false, s);
                    commCallback("TIMLoginCB", i, s, "", "");
                }

                @Override
                public void onSuccess() {
                    // Kept for setSelfProfile, which tags profile-change events with it.
                    curUid = strUid;
                    GameActivity.nativeTimLoginResult(true, "");
                    try {
                        // If jsonParams is not valid JSON, the JSONObject constructor throws and
                        // the success event goes out with empty json_params instead.
                        commCallback("TIMLoginCB", 0, strUid, new JSONObject(jsonParams), "");
                    } catch (Exception e) {
                        commCallback("TIMLoginCB", 0, strUid, "", "");
                    }
                    // Joins the world_channel and server_channel groups named in the same login
                    // parameters; this runs on every successful login.
                    joinGroupInConfig(jsonParams);
                }
            });
        } catch (Exception e) {
            // False only when setConfig or the login call throws synchronously; a rejected login
            // still returns true and is reported through onError.
            return false;
        }
        return true;
    }

    /**
     * Always returns true; success or failure arrives later through nativeTimLogoutResult and a
     * TIMLogoutCB event.
     */
    public static boolean logout() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                GameActivity.nativeTimLogoutResult(false, s);
                commCallback("TIMLogoutCB", i, s, "", "");
            }

            @Override
            public void onSuccess() {
                GameActivity.nativeTimLogoutResult(true, "");
                commCallback("TIMLogoutCB", 0, "", "", "");
            }
        });

        return true;
    }

    /**
     * Removes the message listener only when unInit succeeds, mirroring init, which adds it only
     * when init succeeds.
     */
    public static boolean uninit() {
        boolean ret = TIMManager.getInstance().unInit();
        if (ret) {
            removeAllListener();
        }
        return ret;
    }

    /**
     * Sends a game item to Dart as the positional list [id, type, strJson]; if initFlutterEngine
     * has not run yet, the call is dropped.
     */
    public static void itemToChat(String id, int type, String strJson) {
        log("itemToChat id: " + id + ", type: " + type + " jsonStr: " + strJson);
        if (timMethodChannel != null) {
            List<Object> params = new ArrayList<Object>();
            params.add(id);
            params.add(type);
            params.add(strJson);
            timMethodChannel.invokeMethod("itemToChat", params);
        }
    }

    /**
     * Relays an item chosen in the chat UI to native game code; Dart triggers it through the
     * itemFromChat channel method.
     */
    public static void itemFromChat(String strJson) {
        GameActivity.nativeTimItemFromChat(strJson);
    }

    /**
     * Relays unread-count JSON from Dart to native game code; Dart triggers it through the
     * unreadUpdate channel method.
     */
    public static void unreadUpdate(String strJson) {
        GameActivity.nativeTimUnreadUpdate(strJson);
    }

    /**
     * Does nothing unless the IM user is logged in. The launch target is sent to Dart on every
     * call, even while the panel is open. The delegate and view are built only on the first call
     * after the panel was closed.
     */
    public static void launchUI(String id, int type) {
        if (TIMManager.getInstance().getLoginStatus() != TIMManager.TIM_STATUS_LOGINED) {
            return;
        }
        if (timMethodChannel != null) {
            List<Object> params = new ArrayList<>();
            params.add(id);
            params.add(type);
            timMethodChannel.invokeMethod("launch", params);
        }
        if (flutterViewOpen) {
            return;
        }
        // Set before the lifecycle calls because each of them returns early while the flag is
        // false; create, start and resume then run in the order an activity would.
        flutterViewOpen = true;
        flutterViewOnCreate(null);
        flutterViewOnStart();
        flutterViewOnResume();
    }

    /**
     * Only asks Dart to close; the native view is removed by closeFlutterView, which Dart can
     * request over the channel.
     */
    public static void closeUI() {
        if (timMethodChannel != null) {
            timMethodChannel.invokeMethod("closeUI", null);
        }
    }

    /**
     * Dart works in logical pixels, so the physical height is divided by the display density and
     * truncated; 840 px at density 2.625 becomes 320.
     */
    public static void updateKeyboardHeight(int height) {
        if (timMethodChannel != null) {
            float density = cachedGameActivity.getResources().getDisplayMetrics().density;
            log("updateKeyboardHeight: " + height + " density: " + density);
            timMethodChannel.invokeMethod("updateKeyboardHeight", (int) (height / density));
        }
    }

    /**
     * Sends [language, script, country] to Dart, with empty strings for missing parts: zh-Hant-TW
     * gives ["zh", "Hant", "TW"] and en-US gives ["en", "", "US"]. On API 24 and later the first
     * entry of the configured locale list is used; older versions read the single configuration
     * locale.
     */
    static private void updateLocale() {
        if (timMethodChannel != null) {
            Locale uLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = cachedGameActivity.getResources().getConfiguration().getLocales();
                uLocale = localeList.get(0);
            } else {
                uLocale = cachedGameActivity.getResources().getConfiguration().locale;
            }
            log("updateLocale: " + uLocale.toString());
            List<String> localeContent = new ArrayList<String>();
            localeContent.add(uLocale.getLanguage());
            if (uLocale.getScript().length() > 0) {
                localeContent.add(uLocale.getScript());
            } else {
                localeContent.add("");
            }
            if (uLocale.getCountry().length() > 0) {
                localeContent.add(uLocale.getCountry());
            } else {
                localeContent.add("");
            }
            log("updateLocale languageCode: " + localeContent.get(0) + ", scriptCode: " + localeContent.get(1)
                    + ", countryCode: " + localeContent.get(2));
            timMethodChannel.invokeMethod("updateLocale", localeContent);
        }
    }

    /**
     * Registers the shared newMsgListener; init calls this only after a successful SDK init.
     */
    private static void setAllListener() {
        TIMManager.getInstance().addMessageListener(newMsgListener);
    }

    /**
     * Removes the same instance setAllListener added, so the SDK can match it.
     */
    private static void removeAllListener() {
        TIMManager.getInstance().removeMessageListener(newMsgListener);
    }

    /**
     * Installs a user config with the shared status, connection, refresh, revoke and receipt
     * listeners, with automatic read reporting and read receipts off. The setConfig channel
     * handler builds the same listeners but takes these flags from JSON.
     */
    public static void setConfig() {
        TIMUserConfig timUserConfig = getUserConfig();
        TIMUserConfigMsgExt ext_config = getUserConfigMsgExt(timUserConfig);
        // Both flags are off for sessions started through the game-facing login.
        ext_config.enableAutoReport(false);
        ext_config.enableReadReceipt(false);
        TIMManager.getInstance().setUserConfig(ext_config);
    }

    /**
     * Builds the base config whose listeners turn forced offline, expired signature, connection
     * changes and conversation refreshes into Dart events; each setter returns the config, which
     * lets the calls chain.
     */
    private static TIMUserConfig getUserConfig() {
        TIMUserConfig timUserConfig = new TIMUserConfig();
        timUserConfig.setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        kickedOfflineCallback("");
                    }

                    @Override
                    public void onUserSigExpired() {
                        userSigExpiredCallback("");
                    }
                }).setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                        // status 0: connected
                        networkStatusListenerCallback(0, 0, "", "");
                    }

                    @Override
                    public void onDisconnected(int code, String desc) {
                        // status 1: disconnected
                        networkStatusListenerCallback(1, code, desc, "");
                    }

                    // The Wi-Fi name is passed as desc, with the fixed code 6221.
                    @Override
                    public void onWifiNeedAuth(String name) {
                        // status 3: connect failed
                        networkStatusListenerCallback(3, 6221, name, "");
                    }
                })
                .setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> conversations) {
                        // conv event 2: refresh
                        sendConvEventCallback(2, conversations);
                    }
                });
        return timUserConfig;
    }
    /**
     * Converts the conversations, each with its last message, and sends them as a
     * TIMConvEventCallback event.
     */
    private static void sendConvEventCallback(int convEvent, List<TIMConversation> convList){

        JSONArray convJsonArr = convListToJsonArray(convList);
        convEventCallback(convEvent, convJsonArr, "");

    }

    /**
     * Wraps the base config to add message revoke and read receipt listeners; callers pass this
     * wrapper to setUserConfig so that both sets of listeners take effect.
     */
    private static TIMUserConfigMsgExt getUserConfigMsgExt(TIMUserConfig timUserConfig) {
        TIMUserConfigMsgExt ext_msg_config = new TIMUserConfigMsgExt(timUserConfig);
        ext_msg_config.setMessageRevokedListener(new TIMMessageRevokedListener() {
            @Override
            public void onMessageRevoked(TIMMessageLocator timMessageLocator) {
                // Fields are added one at a time; if one put throws, the partly filled locator is
                // still sent below.
                JSONObject locator = new JSONObject();
                try {
                    locator.put("message_locator_conv_id", timMessageLocator.getConversationId());
                    locator.put("message_locator_conv_type", timMessageLocator.getConversationType().value());
                    locator.put("message_locator_is_revoked", timMessageLocator.isRevokedMsg());
                    locator.put("message_locator_time", timMessageLocator.getTimestamp());
                    locator.put("message_locator_seq", timMessageLocator.getSeq());
                    locator.put("message_locator_is_self",timMessageLocator.isSelf());
                    locator.put("message_locator_rand", timMessageLocator.getRand());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The payload is a single locator object, sent under the array-named key.
                msgRevokeCallback(locator, "");
            }
        }).setMessageReceiptListener(new TIMMessageReceiptListener() {
            @Override
            public void onRecvReceipt(List<TIMMessageReceipt> timMessageReceiptList) {
                JSONArray receiptArray = new JSONArray();
                // One entry per receipt, holding the peer ID, the conversation type value and the
                // timestamp; a failed put leaves that entry partial, but it is still appended.
                for (TIMMessageReceipt receipt : timMessageReceiptList){
                    JSONObject receiptJson = new JSONObject();
                    try {
                        receiptJson.put("msg_receipt_conv_id", receipt.getConversation().getPeer());
                        receiptJson.put("msg_receipt_conv_type", receipt.getConversation().getType().value());
                        receiptJson.put("msg_receipt_time_stamp", receipt.getTimestamp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    receiptArray.put(receiptJson);
                }
                msgReadedReceiptCallback(receiptArray, "");
            }
        });
        return ext_msg_config;
    }

    /**
     * Common envelope for async results: code is 0 on success or the SDK error code, desc carries
     * the error text or an ID, and user_data echoes what the caller passed.
     */
    private static void commCallback(String name, int code, String desc, Object jsonParams, Object user_data) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("func", name);
        content.put("code", code);
        content.put("desc", desc);
        content.put("json_params", jsonParams);
        content.put("user_data", user_data);
        sendToFlutter(content);
    }

    /**
     * Global listener installed by init; it converts every new message and sends the batch as one
     * TIMRecvNewMsgCallback event with empty user_data. A message whose conversion throws is
     * dropped from the batch rather than aborting it.
     */
    private static TIMMessageListener newMsgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            List<JSONObject> msgList = new ArrayList<JSONObject>();
            for (TIMMessage message : list) {
                try {
                    msgList.add(messageToJson(message));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The batch is sent even when every conversion failed, as an empty array.
            recvNewMsgCallback(new JSONArray(msgList), "");
            return false;
        }
    };

    /**
     * Profile-change event sent by setSelfProfile after the update request succeeds.
     */
    private static void recvUserProfileChangedCallback(String identifier, Object jsonUserProfile) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("func", "TIMUserProfileChangedCallback");
        content.put("identifier", identifier);
        content.put("json_user_profile", jsonUserProfile);
        sendToFlutter(content);
    }

    private static void logCallback(int level, String log, Object user_data) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("func", "TIMLogCallback");
        content.put("level", level);
        content.put("log", log);
        content.put("user_data", user_data);
        sendToFlutter(content);
    }

    /**
     * Connection event; the listener in getUserConfig sends status 0 when connected, 1 when
     * disconnected and 3 when Wi-Fi needs authentication.
     */
    private static void networkStatusListenerCallback(int status, int code, String desc, Object user_data) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("func", "TIMNetworkStatusListenerCallback");
        content.put("status", status);
        content.put("code", code);
        content.put("desc", desc);
        content.put("user_data", user_data);
        sendToFlutter(content);

    }

    /**
     * Sent when the user is forced offline; the status listener passes empty user_data.
     */
    private static void kickedOfflineCallback(Object user_data) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("func", "TIMKickedOfflineCallback");
        content.put("user_data", user_data);
        sendToFlutter(content);

    }

    /**
     * Sent when the user signature expires; the status listener passes empty user_data.
     */
    private static void userSigExpiredCallback(Object user_data) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("func", "TIMUserSigExpiredCallback");
        content.put("user_data", user_data);
        sendToFlutter(content);
    }

    /**
     * Conversation event; the refresh listener in getUserConfig sends event 2 with the refreshed
     * conversations.
     */
    private static void convEventCallback(int conv_event, Object json_conv_array, Object user_data) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("func", "TIMConvEventCallback");
        content.put("conv_event", conv_event);
        content.put("json_conv_array", json_conv_array);
        content.put("user_data", user_data);
        sendToFlutter(content);
    }

    private static void groupTipsEventCallback(Object json_group_tip, Object user_data) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("func", "TIMGroupTipsEventCallback");
        content.put("json_group_tip_array", json_group_tip);
        content.put("user_data", user_data);
        sendToFlutter(content);
    }

    /**
     * New-message event, sent both by the global listener with empty user_data and by listeners
     * added through addRecvNewMsgCallback with the caller's user_data.
     */
    private static void recvNewMsgCallback(Object json_msg_array, Object user_data) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("func", "TIMRecvNewMsgCallback");
        content.put("json_msg_array", json_msg_array);
        content.put("user_data", user_data);
        sendToFlutter(content);
    }

    private static void msgRevokeCallback(Object json_msg_locator_array, Object user_data) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("func", "TIMMsgRevokeCallback");
        content.put("json_msg_locator_array", json_msg_locator_array);
        content.put("user_data", user_data);
        sendToFlutter(content);
    }

    private static void msgReadedReceiptCallback(Object json_msg_readed_receipt_array, Object user_data) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("func", "TIMMsgReadedReceiptCallback");
        content.put("json_msg_readed_receipt_array", json_msg_readed_receipt_array);
        content.put("user_data", user_data);
        sendToFlutter(content);
    }

    /**
     * Message-update event sent by the listeners that setMsgUpdateCallback installs.
     */
    private static void msgUpdateCallback(Object json_msg_array, Object user_data) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("func", "TIMMsgUpdateCallback");
        content.put("json_msg_array", json_msg_array);
        content.put("user_data", user_data);
        sendToFlutter(content);
    }

    private static void msgElemUploadProgressCallback(Object json_msg_array, Object index, Object cur_size, Object total_size, Object user_data) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("func", "TIMMsgElemUploadProgressCallback");
        content.put("json_msg_array", json_msg_array);
        content.put("index", index);
        content.put("cur_size", cur_size);
        content.put("total_size", total_size);
        content.put("user_data", user_data);
        sendToFlutter(content);
    }

    /**
     * getExternalCacheDir returns null when shared storage is unavailable; in that case this
     * throws NullPointerException before any audio path is built.
     */
    static private String getAppExternalDir() {
        return cachedGameActivity.getApplicationContext().getExternalCacheDir().getAbsolutePath();
    }

    /**
     * Creates the directory together with any missing parents; an existing directory is left
     * alone.
     */
    static private void makeSureDirExist(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    /**
     * Recordings go here, one file per recording, named by its start time.
     */
    static private String getSendAudioDir() {
        String dir = getAppExternalDir() + "/imsdk_audio_send";
        makeSureDirExist(dir);
        return dir;
    }

    /**
     * Downloaded voice messages go here, each file named by the sound element's UUID, which is how
     * haveAudioFile and audioPlay find them.
     */
    static private String getRecvAudioDir() {
        String dir = getAppExternalDir() + "/imsdk_audio_recv";
        makeSureDirExist(dir);
        return dir;
    }

    /**
     * Sound elements keyed by UUID whose audio was not on disk when messageToJson converted them;
     * audioPlay looks them up to download the audio on demand.
     */
    private static Map<String, TIMSoundElem> audioDictionary = new HashMap<>();

    /**
     * True when a file named after the UUID exists in the receive directory; only existence is
     * checked.
     */
    static private boolean haveAudioFile(String fileName) {
        File file = new File(getRecvAudioDir() + "/" + fileName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Key under which initFlutterEngine caches the engine and createAndDisplayFlutterView fetches
     * it again.
     */
    public static final String FLUTTER_ENGINE_ID = "tim_flutter_engine";
    public static FlutterView flutterView;
    /**
     * Flutter's activity delegate class, looked up by name in flutterViewOnCreate; every lifecycle
     * forwarder finds its methods on it.
     */
    public static Class flutterActivityAndFragmentDelegateClass;
    /**
     * Delegate instance built in flutterViewOnCreate and driven by the forwarders; a new one is
     * made each time the panel opens.
     */
    public static Object flutterActivityAndFragmentDelegateObject;
    /**
     * Null until initFlutterEngine runs; every outbound call checks it, so events raised earlier
     * are dropped.
     */
    public static MethodChannel timMethodChannel;
    /**
     * Set only by initFlutterEngine; init, login, the view code and the audio handlers all
     * dereference it.
     */
    private static GameActivity cachedGameActivity;

    /**
     * Must run once before anything else. It stores the activity, reads the debug flag from it,
     * finishes Flutter's loader synchronously, starts the Dart entrypoint "chat_entry" on a new
     * engine and caches that engine. The engine runs without a view until launchUI, so Dart can
     * already receive events and call back over the channel.
     */
    public static void initFlutterEngine(GameActivity activity) {
        cachedGameActivity = activity;
        readDebugFlag();
        FlutterMain.startInitialization(cachedGameActivity.getApplicationContext());
        FlutterMain.ensureInitializationComplete(cachedGameActivity.getApplicationContext(), null);
        FlutterEngine flutterEngine = new FlutterEngine(cachedGameActivity, null);
        DartExecutor.DartEntrypoint entryPointArgs = new DartExecutor.DartEntrypoint(FlutterMain.findAppBundlePath(), "chat_entry");
        flutterEngine.getDartExecutor().executeDartEntrypoint(entryPointArgs);
        // Cached so that the view created later attaches to this same running engine.
        FlutterEngineCache.getInstance().put(FLUTTER_ENGINE_ID, flutterEngine);
        // The channel name must match the one the Dart side uses.
        timMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.imui.tim");
        // Flutter delivers channel calls on the platform main thread, so the handlers below can
        // touch views and start media directly.
        timMethodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // get and langid answer through result; c2s, unreadUpdate, itemFromChat,
                // closeFlutterView and setIsFullScreen answer at once; any other method name gets
                // error -404.
                if (call.method.equals("get")) {
                    get(call.arguments.toString(), result);
                } else if (call.method.equals("langid")) {
                    langid(call.arguments.toString(), result);
                } else if (call.method.equals("c2s")) {
                    // The reply is the handler's return value or a negative code, for example -998
                    // for input without a func key.
                    result.success(c2s(call.arguments.toString()));
                } else if (call.method.equals("unreadUpdate")) {
                    unreadUpdate(call.arguments.toString());
                    result.success(null);
                } else if (call.method.equals("itemFromChat")) {
                    itemFromChat(call.arguments.toString());
                    result.success(null);
                } else if (call.method.equals("closeFlutterView")) {
                    // Lets Dart tear down the native panel itself.
                    closeFlutterView();
                    result.success(null);
                } else if (call.method.equals("setIsFullScreen")) {
                    // The argument must be a boolean; a null argument fails when it is unboxed.
                    isFullScreen = (Boolean) call.arguments;
                    result.success(null);
                } else {
                    result.error("-404", "MethodChannel method not found", null);
                }
            }
        });
        // On Android 11 and later, a keyboard height of 0 is sent right after the channel is
        // ready.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            timMethodChannel.invokeMethod("updateKeyboardHeight", 0);
        }
    }

    /**
     * Builds the chat container and view. The container spans the whole content view with a
     * transparent background, and the panel width is 46 percent of it; for example, 2400 px wide
     * gives 1104. Width and height are 0 until the content view has been laid out, so this needs a
     * laid-out activity.
     */
    public static void createAndDisplayFlutterView() {
        gameLayout = cachedGameActivity.findViewById(android.R.id.content);
        flutterLayout = new FrameLayout(cachedGameActivity);
        flutterLayout.setBackgroundColor(Color.TRANSPARENT);
        flutterViewWidth = gameLayout.getWidth() * 46 / 100;
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // The fill-parent defaults are replaced with the content view's current pixel size.
        lp.width = gameLayout.getWidth();
        lp.height = gameLayout.getHeight();
        gameLayout.addView(flutterLayout, lp);
        flutterView = new FlutterView(cachedGameActivity, cachedGameActivity.getRenderMode(), cachedGameActivity.getTransparencyMode());
        try {
            // The new FlutterView is written into the delegate's private flutterView field so that
            // the delegate's lifecycle methods act on this view; a failure is only printed.
            Field flutterViewField = flutterActivityAndFragmentDelegateClass.getDeclaredField("flutterView");
            flutterViewField.setAccessible(true);
            flutterViewField.set(flutterActivityAndFragmentDelegateObject, flutterView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The view renders the engine started by initFlutterEngine.
        flutterView.attachToFlutterEngine(FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID));
        flutterLayout.addView(flutterView);
    }

    /**
     * Rebuilds Flutter's package-private activity delegate through reflection. It finds the nested
     * class whose name ends in Host, wraps the activity's host handler in a dynamic proxy
     * implementing it, constructs the delegate with that proxy, then calls onAttach and
     * onActivityCreated before creating the view. Any failure is printed and leaves the view
     * uncreated.
     */
    public static void flutterViewOnCreate(Bundle savedInstanceState) {
        if (!flutterViewOpen) {
            return;
        }

        try {
            flutterActivityAndFragmentDelegateClass = Class.forName("io.flutter.embedding.android.FlutterActivityAndFragmentDelegate");
            Class hostClass = null;
            for (Class subClass : flutterActivityAndFragmentDelegateClass.getDeclaredClasses()) {
                // The first nested class whose canonical name ends in Host is taken; if none
                // matches, hostClass stays null, and the constructor lookup or the proxy creation
                // throws into the catch below.
                if (subClass.getCanonicalName().endsWith("Host")) {
                    hostClass = subClass;
                    break;
                }
            }
            Constructor delegateConstructor = flutterActivityAndFragmentDelegateClass.getDeclaredConstructor(hostClass);
            delegateConstructor.setAccessible(true);
            // Every Host method the delegate calls is answered by the InvocationHandler that
            // getHostProxy returns.
            flutterActivityAndFragmentDelegateObject = delegateConstructor.newInstance(Proxy.newProxyInstance(hostClass.getClassLoader(), new Class[]{hostClass}, cachedGameActivity.getHostProxy()));

            // onAttach is given the activity as Context; onActivityCreated then receives the saved
            // state, which is null when the panel is opened from launchUI.
            Method onAttach = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onAttach", Context.class);
            onAttach.setAccessible(true);
            onAttach.invoke(flutterActivityAndFragmentDelegateObject, cachedGameActivity);

            Method onActivityCreated = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onActivityCreated", Bundle.class);
            onActivityCreated.setAccessible(true);
            onActivityCreated.invoke(flutterActivityAndFragmentDelegateObject, savedInstanceState);

            // The view is created only after the delegate exists, because
            // createAndDisplayFlutterView writes into the delegate's flutterView field.
            createAndDisplayFlutterView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each forwarder below looks up the delegate method by name on every call, makes it accessible
     * and invokes it. Any exception, including one from a delegate that was never built, is
     * printed and swallowed.
     */
    public static void flutterViewOnStart() {
        if (!flutterViewOpen) {
            return;
        }
        try {
            Method onStart = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onStart");
            onStart.setAccessible(true);
            onStart.invoke(flutterActivityAndFragmentDelegateObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the locale to Dart on every resume while logged in, even with the panel closed, so a
     * language change made meanwhile reaches Dart. It then forwards onResume only when the panel
     * is open.
     */
    public static void flutterViewOnResume() {
        if (TIMManager.getInstance().getLoginStatus() == TIMManager.TIM_STATUS_LOGINED) {
            updateLocale();
        }
        if (!flutterViewOpen) {
            return;
        }
        try {
            Method onResume = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onResume");
            onResume.setAccessible(true);
            onResume.invoke(flutterActivityAndFragmentDelegateObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards onPause; closeFlutterView also calls it while tearing the panel down.
     */
    public static void flutterViewOnPause() {
        if (!flutterViewOpen) {
            return;
        }
        try {
            Method onPause = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onPause");
            onPause.setAccessible(true);
            onPause.invoke(flutterActivityAndFragmentDelegateObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards onStop, which is also part of the teardown sequence in closeFlutterView.
     */
    public static void flutterViewOnStop() {
        if (!flutterViewOpen) {
            return;
        }
        try {
            Method onStop = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onStop");
            onStop.setAccessible(true);
            onStop.invoke(flutterActivityAndFragmentDelegateObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls onDestroyView and then onDetach, the reverse of the attach order in
     * flutterViewOnCreate; if onDestroyView throws, onDetach is skipped.
     */
    public static void flutterViewOnDestroy() {
        if (!flutterViewOpen) {
            return;
        }
        try {
            Method onDestroyView = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onDestroyView");
            onDestroyView.setAccessible(true);
            onDestroyView.invoke(flutterActivityAndFragmentDelegateObject);
            Method onDetach = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onDetach");
            onDetach.setAccessible(true);
            onDetach.invoke(flutterActivityAndFragmentDelegateObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards activity results so the delegate can hand them to plugins used by the chat UI.
     */
    public static void flutterViewOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (!flutterViewOpen) {
            return;
        }
        try {
            Method onActivityResult = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(flutterActivityAndFragmentDelegateObject, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the back key to the delegate while the panel is open.
     */
    public static void flutterViewOnBackPressed() {
        if (!flutterViewOpen) {
            return;
        }
        try {
            Method onBackPressed = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onBackPressed");
            onBackPressed.setAccessible(true);
            onBackPressed.invoke(flutterActivityAndFragmentDelegateObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards permission results with the same arguments the activity received.
     */
    public static void flutterViewOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!flutterViewOpen) {
            return;
        }
        try {
            Method onRequestPermissionsResult = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
            onRequestPermissionsResult.setAccessible(true);
            onRequestPermissionsResult.invoke(flutterActivityAndFragmentDelegateObject, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a new intent to the delegate while the panel is open.
     */
    public static void flutterViewOnNewIntent(Intent intent) {
        if (!flutterViewOpen) {
            return;
        }
        try {
            Method onNewIntent = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onNewIntent", Intent.class);
            onNewIntent.setAccessible(true);
            onNewIntent.invoke(flutterActivityAndFragmentDelegateObject, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards onPostResume, which follows onResume in the activity cycle.
     */
    public static void flutterViewOnPostResume() {
        if (!flutterViewOpen) {
            return;
        }
        try {
            Method onPostResume = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onPostResume");
            onPostResume.setAccessible(true);
            onPostResume.invoke(flutterActivityAndFragmentDelegateObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the user-leave hint to the delegate.
     */
    public static void flutterViewOnLeaveHint() {
        if (!flutterViewOpen) {
            return;
        }
        try {
            Method onUserLeaveHint = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onUserLeaveHint");
            onUserLeaveHint.setAccessible(true);
            onUserLeaveHint.invoke(flutterActivityAndFragmentDelegateObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the memory-trim level unchanged.
     */
    public static void flutterViewOnTrimMemory(int level) {
        if (!flutterViewOpen) {
            return;
        }
        try {
            Method onTrimMemory = flutterActivityAndFragmentDelegateClass.getDeclaredMethod("onTrimMemory", int.class);
            onTrimMemory.setAccessible(true);
            onTrimMemory.invoke(flutterActivityAndFragmentDelegateObject, level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the view and the container first, then runs pause, stop and destroy while
     * flutterViewOpen is still true, because each forwarder returns early once it is false.
     * Clearing the flag last lets a later launchUI build a fresh delegate and view.
     */
    public static void closeFlutterView() {
        if (!flutterViewOpen) {
            return;
        }
        flutterLayout.removeView(flutterView);
        gameLayout.removeView(flutterLayout);
        flutterViewOnPause();
        flutterViewOnStop();
        flutterViewOnDestroy();
        flutterViewOpen = false;
    }

    /**
     * Decides whether a tap belongs to the chat. With a 1104 px panel, x 500 is claimed and x 1500
     * goes to the game; full screen claims every tap, and a closed panel claims none. y is not
     * consulted.
     */
    public static boolean ignoreClick(int x, int y) {
        return flutterViewOpen && (isFullScreen || x <= flutterViewWidth);
    }

    /**
     * Single outbound path for all JSON events built by sendToFlutter; the object is sent as a
     * string, and nothing is sent before the channel exists.
     */
    public static void s2c(JSONObject o) {
        if (timMethodChannel != null) {
            timMethodChannel.invokeMethod("s2c", o.toString());
        }
    }

    /**
     * Synchronous command path. It returns -998 when the input is not a JSON object or lacks func,
     * and -997 when no handler is registered under that name; otherwise it removes func and
     * returns the handler's value. With callTimFuncMap empty, every well-formed call returns -997.
     */
    public static Object c2s(String input) {
        log(input);
        Map<String, Object> map = jsonToMap(input);
        if (map == null || !map.containsKey("func")) {
            return -998;
        }
        String funcName = map.get("func").toString();
        if (!callTimFuncMap.containsKey(funcName)) {
            return -997;
        }
        // func is removed so that handlers see only their own arguments.
        map.remove("func");
        return callTimFuncMap.get(funcName).call(map);
    }

    /**
     * Async command path: malformed input and unknown names are both answered with error code
     * -405. A handler receives the map without func and owns the single reply that Flutter allows
     * on result.
     */
    public static void get(String input, MethodChannel.Result result) {
        Map<String, Object> map = jsonToMap(input);

        if (map == null || !map.containsKey("func")) {
            result.error("-405", "TimSdk.get leak of 'func' argument", null);
            return;
        }

        String funcName = map.get("func").toString();

        if (!getTimFuncMap.containsKey(funcName)) {
            result.error("-405", "TimSdk.get func not found: " + funcName, null);
            return;
        }

        map.remove("func");

        getTimFuncMap.get(funcName).call(map, result);

    }

    /**
     * Always replies notImplemented.
     */
    public static void langid(String input, MethodChannel.Result result) {
        result.notImplemented();
    }

    /**
     * Returns -999 when user_id, user_sig or user_data is missing, and 0 once the request is
     * issued; the outcome arrives as a TIMLoginCB event echoing user_data. Unlike the game-facing
     * login, it neither installs the user config nor notifies native code.
     */
    private static TimCallFunc login = new TimCallFunc() {
        private String[] argsNames = {"user_id", "user_sig", "user_data"};

        public Object call(final Map<String, Object> argMap) {
            if (!validateArgs(argMap, argsNames)) {
                return -999;
            }

            // Both values are converted with toString, so non-string JSON values are accepted as
            // their text.
            TIMManager.getInstance().login(argMap.get(argsNames[0]).toString(),
                    argMap.get(argsNames[1]).toString(),
                    new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            commCallback("TIMLoginCB", i, s, "", argMap.get("user_data"));
                        }

                        @Override
                        public void onSuccess() {
                            log("login succ");
                            commCallback("TIMLoginCB", 0, "", "", argMap.get("user_data"));
                        }
                    });
            return 0;
        }
    };


    /**
     * Returns -999 without user_data, otherwise 0; the outcome arrives as a TIMLogoutCB event
     * echoing user_data.
     */
    private static TimCallFunc logout = new TimCallFunc() {
        private String[] argsNames = {"user_data"};

        @Override
        public Object call(final Map<String, Object> argMap) {
            if (!validateArgs(argMap, argsNames)) {
                return -999;
            }

            TIMManager.getInstance().logout(new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    commCallback("TIMLogoutCB", i, s, "", argMap.get("user_data"));
                }

                @Override
                public void onSuccess() {
                    log("logout succ");
                    commCallback("TIMLogoutCB", 0, "", "", argMap.get("user_data"));
                }
            });
            return 0;
        }
    };

    /**
     * Replies with {"json_params": [...]}, holding one groupBaseInfoToJson object per joined
     * group; before replying, it prunes local group conversations as shown below.
     */
    private static TimGetFunc groupGetJoinedGroupList = new TimGetFunc() {

        @Override
        public void call(Map<String, Object> argMap, MethodChannel.Result result) {
            String[] argsNames = {"user_data"};
            if (!validateArgs(argMap, argsNames)) {
                methodChannelResultError(result, -999);
                return;
            }
            TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
                @Override
                public void onError(int i, String s) {
                    // Error code 10004 is answered as a successful empty list; any other error
                    // goes back as an error, with the code as a string.
                    if (i == 10004) {
                        result.success("{\"json_params\":[]}");

                    } else {
                        result.error(String.valueOf(i), s, null);
                    }
                }

                @Override
                public void onSuccess(List<TIMGroupBaseInfo> timGroupInfos) {
                    // Delete local group conversations of groups that are no longer in the joined list
                    Set<String> groupIds = new HashSet<>();
                    for (TIMGroupBaseInfo group : timGroupInfos) {
                        groupIds.add(group.getGroupId());
                    }
                    // Example: joined groups {A, B} and local group conversations A and C; C and
                    // its local messages are deleted, A is kept, and one-to-one conversations are
                    // not touched.
                    List<TIMConversation> convList = ConversationManager.getInstance().getConversationList();
                    for (TIMConversation conv : convList) {
                        if (conv.getType() == TIMConversationType.Group &&
                                !groupIds.contains(conv.getPeer())) {
                            TIMManager.getInstance().deleteConversationAndLocalMsgs(conv.getType(), conv.getPeer());

                        }
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    JSONArray groupList = new JSONArray();
                    for (TIMGroupBaseInfo g : timGroupInfos) {
                        groupList.put(groupBaseInfoToJson(g));
                    }
                    params.put("json_params", groupList);
                    methodChannelSuccessJson(params, result);
                }
            });
        }
    };

    private static TimCallFunc convCreate = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    private static TimCallFunc convSetDraft = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    private static TimCallFunc convCancelDraft = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    /**
     * conv_type is an index into TIMConversationType.values(), so its numbering follows the enum's
     * declaration order; a value that is not an Integer, or is out of range, throws out of the
     * handler. The reply "{}" is sent without checking the deletion's result.
     */
    private static TimGetFunc convDelete = new TimGetFunc() {
        @Override
        public void call(Map<String, Object> argMap, MethodChannel.Result result) {
            String[] argsNames = {"conv_id", "conv_type"};
            if (!validateArgs(argMap, argsNames)) {
                methodChannelResultError(result, -999);
                return;
            }
            TIMConversationType convType = TIMConversationType.values()[(int) argMap.get(argsNames[1])];
            TIMManager.getInstance().deleteConversationAndLocalMsgs(convType, argMap.get(argsNames[0]).toString());
            result.success("{}");
        }
    };

    private static TimCallFunc convGetConvList = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };


    /**
     * json_config must hold a set_config_user_config object. A parse error part way through is
     * only printed: the settings read before it, plus the fixed listeners, are still installed,
     * and 0 is returned.
     */
    private static TimCallFunc setConfig = new TimCallFunc() {
        private String[] argsNames = {"json_config", "user_data"};

        @Override
        public Object call(final Map<String, Object> argMap) {
            if (!validateArgs(argMap, argsNames)) {
                return -999;
            }
            // The same listener set as the game-facing setConfig, built fresh for each call.
            TIMUserConfig timUserConfig = getUserConfig();
            TIMUserConfigMsgExt ext_config = getUserConfigMsgExt(timUserConfig);
            try {
                // set_config_user_config is required; without it getJSONObject throws, and only
                // the fixed listeners are installed.
                JSONObject joConfig = new JSONObject(argMap.get(argsNames[0]).toString());
                joConfig = joConfig.getJSONObject("set_config_user_config");
                if (joConfig.has("user_config_is_read_receipt")) {
                    ext_config.enableReadReceipt(joConfig.getBoolean("user_config_is_read_receipt"));
                }
                if (joConfig.has("user_config_is_sync_report")) {
                    ext_config.enableAutoReport(joConfig.getBoolean("user_config_is_sync_report"));
                }

                if (joConfig.has("user_config_group_getinfo_option") ||
                        joConfig.has("user_config_group_member_getinfo_option")) {
                    TIMGroupSettings groupSettings = new TIMGroupSettings();

                    if (joConfig.has("user_config_group_getinfo_option")) {
                        JSONObject joGroupOption = joConfig.getJSONObject("user_config_group_getinfo_option");
                        TIMGroupSettings.Options gsOptions = new TIMGroupSettings.Options();
                        if (joGroupOption.has("group_get_info_option_info_flag")) {
                            // getString accepts a number or a string, and Long.parseLong then
                            // needs decimal digits.
                            gsOptions.setFlags(Long.parseLong(joGroupOption.getString("group_get_info_option_info_flag")));
                        }
                        if (joGroupOption.has("group_get_info_option_custom_array")) {
                            // Tags are taken as text, so numeric entries become their string form.
                            JSONArray ja = joGroupOption.getJSONArray("group_get_info_option_custom_array");
                            List<String> tags = new ArrayList<String>();
                            for (int i = 0; i < ja.length(); ++i) {
                                tags.add(ja.get(i).toString());
                            }
                            gsOptions.setCustomTags(tags);
                        }
                        groupSettings.setGroupInfoOptions(gsOptions);
                    }

                    if (joConfig.has("user_config_group_member_getinfo_option")) {
                        JSONObject joMemberOption = joConfig.getJSONObject("user_config_group_member_getinfo_option");
                        TIMGroupSettings.Options memberOptions = new TIMGroupSettings.Options();

                        // Info and role flags are ORed into one mask; for example, "1" and "4"
                        // give 5, and with neither present the mask stays 0.
                        long flags = 0;
                        if (joMemberOption.has("group_member_get_info_option_info_flag")) {
                            flags |= Long.parseLong(joMemberOption.getString("group_member_get_info_option_info_flag"));
                        }
                        if (joMemberOption.has("group_member_get_info_option_role_flag")) {
                            flags |= Long.parseLong(joMemberOption.getString("group_member_get_info_option_role_flag"));
                        }

                        memberOptions.setFlags(flags);
                        groupSettings.setMemberInfoOptions(memberOptions);
                        if (joMemberOption.has("group_member_get_info_option_custom_array")) {
                            JSONArray ja = joMemberOption.getJSONArray("group_member_get_info_option_custom_array");
                            List<String> tags = new ArrayList<String>();
                            for (int i = 0; i < ja.length(); ++i) {
                                tags.add(ja.get(i).toString());
                            }
                            memberOptions.setCustomTags(tags);
                        }
                    }
                    // Group settings are attached only when at least one of the two group option
                    // keys is present.
                    ext_config.setGroupSettings(groupSettings);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached even after a parse error, so the fixed listeners are installed even when the
            // JSON is malformed.
            TIMManager.getInstance().setUserConfig(ext_config);
            return 0;
        }
    };

    /**
     * Sends a message built from json_msg_param to the conversation given by conv_type (an enum
     * index) and conv_id. Success replies with the sent message as messageToJson text; on failure
     * the local message is removed before the SDK code is replied.
     */
    private static TimGetFunc msgSendNewMsg = new TimGetFunc() {
        @Override
        public void call(final Map<String, Object> argMap, MethodChannel.Result result) {
            String[] argsNames = {"conv_id", "conv_type", "json_msg_param", "user_data"};
            if (!validateArgs(argMap, argsNames)) {
                methodChannelResultError(result, -999);
                return;
            }

            TIMConversationType convType = TIMConversationType.values()[(int) argMap.get(argsNames[1])];
            TIMConversation conv = TIMManager.getInstance().getConversation(convType, argMap.get(argsNames[0]).toString());
            // jsonToMessage returns null on a JSON error, and sendMessage then receives a null
            // message and reports an error.
            final TIMMessage msg = jsonToMessage(argMap.get(argsNames[2]).toString());
            conv.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {
                    if (msg != null) {
                        msg.remove();
                    }
                    result.error(String.valueOf(i), s, null);
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    log("msgSendNewMsg succ");
                    result.success(messageToJson(timMessage).toString());
                }
            });
        }
    };

    private static TimCallFunc msgGetMsgList = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    private static TimCallFunc msgRevoke = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    private static TimCallFunc msgFindByMsgLocatorList = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    private static TimCallFunc msgSaveMsg = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    private static TimCallFunc msgImportMsgList = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    private static TimCallFunc msgDelete = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    /**
     * Marks the conversation read up to its current last message; only conv_id and conv_type
     * affect the call, though all four keys must be present.
     */
    private static TimGetFunc msgReportReaded = new TimGetFunc() {
        @Override
        public void call(Map<String, Object> argMap, MethodChannel.Result result) {
            String[] argsNames = {"conv_id", "conv_type", "json_msg_param", "user_data"};

            if (!validateArgs(argMap, argsNames)) {
                methodChannelResultError(result, -999);
                return;
            }

            TIMConversationType convType = TIMConversationType.values()[(int) argMap.get(argsNames[1])];
            TIMConversation conv = TIMManager.getInstance().getConversation(convType, argMap.get(argsNames[0]).toString());
            conv.setReadMessage(conv.getLastMsg(), new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    result.error(String.valueOf(i), s, null);
                }

                @Override
                public void onSuccess() {
                    result.success("{}");

                }
            });
        }
    };

    private static TimCallFunc msgDownloadElemToPath = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    private static TimCallFunc msgBatchSend = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    /**
     * Returns -999 without its arguments, -3 when the JSON does not parse or lacks a group name,
     * and 0 once the request is issued. Every other field sits in its own try block, so a missing
     * or mistyped field is skipped without affecting the rest. The outcome arrives as
     * TIMGroupCreateCB.
     */
    private static TimCallFunc groupCreate = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            String[] argsNames = {"json_group_create_param", "user_data"};
            if (!validateArgs(argMap, argsNames)) {
                return -999;
            }
            String groupName = "";
            String groupType = "";
            String customInfoK = "";
            String customInfoV = "";
            JSONObject joParam;
            try {
                joParam = new JSONObject(argMap.get(argsNames[0]).toString());
                groupName = joParam.getString("create_group_param_group_name");
            } catch (Exception e) {
                e.printStackTrace();

                return -3;
            }
            try {
                // The type index picks from groupTypeNames, e.g. 4 gives "AVChatRoom"; a missing
                // or out-of-range index falls back to "Public".
                int groupTypeIdx = joParam.getInt("create_group_param_group_type");
                groupType = groupTypeNames[groupTypeIdx];
            } catch (Exception e) {
                groupType = groupTypeNames[0];
            }
            TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam(groupType, groupName);

            try {
                param.setGroupId(joParam.getString("create_group_param_group_id"));
            } catch (Exception e) {
            }
            try {
                // add_option is an index into TIMGroupAddOpt.values().
                param.setAddOption(TIMGroupAddOpt.values()[joParam.getInt("create_group_param_add_option")]);
            } catch (Exception e) {
            }
            try {
                param.setFaceUrl(joParam.getString("create_group_param_face_url"));
            } catch (Exception e) {
            }
            try {
                param.setIntroduction(joParam.getString("create_group_param_introduction"));
            } catch (Exception e) {
            }
            try {
                param.setMaxMemberNum(joParam.getLong("create_group_param_max_member_num"));
            } catch (Exception e) {
            }
            try {
                param.setGroupId(joParam.getString("create_group_param_group_id"));
            } catch (Exception e) {
            }
            try {
                param.setNotification(joParam.getString("create_group_param_notification"));
            } catch (Exception e) {
            }
            try {
                // only the first custom info entry is used
                JSONObject ci = joParam.getJSONObject("create_group_param_custom_info");
                // keys() returns a fresh iterator each time, so next() yields the same first key
                // just checked. The value is stored as UTF-8 bytes, and an empty object leaves
                // customInfoK empty, so nothing is set.
                if (ci.keys().hasNext()) {
                    customInfoK = ci.keys().next();
                    customInfoV = joParam.getJSONObject("create_group_param_custom_info").getString(customInfoK);
                }

                if (customInfoK.length() > 0) {
                    param.setCustomInfo(customInfoK, customInfoV.getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
            }

            TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {

                @Override
                public void onError(int i, String s) {
                    commCallback("TIMGroupCreateCB", i, s, "", argMap.get("user_data"));
                }

                @Override
                public void onSuccess(String s) {
                    // json_params is built as a string, so sendToFlutter passes it to Dart as a
                    // string, not as a nested object.
                    commCallback("TIMGroupCreateCB", 0, s, "{\"create_group_result_groupid\" : \"" + s + "\"}", argMap.get("user_data"));
                }
            });
            return 0;
        }
    };
    private static TimCallFunc groupGetPendencyList = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    private static TimCallFunc groupReportPendencyReaded = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    private static TimCallFunc groupHandlePendency = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    private static TimCallFunc groupDelete = new TimCallFunc() {
        private String[] argsNames = {"group_id", "user_data"};

        @Override
        public Object call(final Map<String, Object> argMap) {
            if (!validateArgs(argMap, argsNames)) {
                return -999;
            }
            // The outcome arrives as TIMGroupDeleteCB, echoing user_data.
            TIMGroupManager.getInstance().deleteGroup(argMap.get(argsNames[0]).toString(), new TIMCallBack() {

                @Override
                public void onError(int i, String s) {
                    commCallback("TIMGroupDeleteCB", i, s, "", argMap.get("user_data"));
                }

                @Override
                public void onSuccess() {
                    commCallback("TIMGroupDeleteCB", 0, "", "", argMap.get("user_data"));
                }
            });
            return 0;
        }
    };

    private static TimCallFunc groupJoin = new TimCallFunc() {

        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    private static TimCallFunc groupQuit = new TimCallFunc() {

        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    /**
     * Returns -3 when the parameter JSON lacks the group ID or the identifier array. Per-member
     * results are not inspected, so success means only that the request as a whole succeeded.
     */
    private static TimCallFunc groupInviteMember = new TimCallFunc() {
        private String[] argsNames = {"json_group_invite_param", "user_data"};

        @Override
        public Object call(final Map<String, Object> argMap) {
            if (!validateArgs(argMap, argsNames)) {
                return -999;
            }

            String groupId = "";
            List<String> inviteList = null;
            try {
                JSONObject joParam = new JSONObject(argMap.get(argsNames[0]).toString());

                groupId = joParam.getString("group_invite_member_param_group_id");
                inviteList = new ArrayList<String>();
                JSONArray joInviteList = joParam.getJSONArray("group_invite_member_param_identifier_array");
                for (int i = 0; i < joInviteList.length(); ++i) {
                    inviteList.add(joInviteList.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -3;
            }

            TIMGroupManagerExt.getInstance().inviteGroupMember(groupId, inviteList, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
                @Override
                public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                    commCallback("TIMGroupInviteMemberCB", 0, "", "", argMap.get("user_data"));
                }

                @Override
                public void onError(int i, String s) {
                    commCallback("TIMGroupInviteMemberCB", i, s, "", argMap.get("user_data"));
                }
            });
            return 0;
        }
    };
    private static TimCallFunc groupDeleteMember = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };
    private static TimCallFunc groupModifyGroupInfo = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };
    private static TimCallFunc groupGetMemberInfoList = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };
    private static TimCallFunc groupModifyMemberInfo = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return 0;
        }
    };

    /**
     * Each call creates a new listener carrying this call's user_data and remembers only the
     * latest one in messageListener, so removeRecvNewMsgCallback removes that one listener.
     */
    private static TimCallFunc addRecvNewMsgCallback = new TimCallFunc() {
        private String[] argsNames = {"user_data"};

        @Override
        public Object call(Map<String, Object> argMap) {
            if (!validateArgs(argMap, argsNames)) {
                return -999;
            }
            TIMManager.getInstance().addMessageListener(getMessageListener(argMap));
            return 0;
        }
    };

    private static TimCallFunc removeRecvNewMsgCallback = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            // Removes the listener last added through addRecvNewMsgCallback; if none was added,
            // null is passed.
            TIMManager.getInstance().removeMessageListener(messageListener);
            return 0;
        }
    };

    /**
     * Each call adds another update listener; every listener forwards updated messages as
     * TIMMsgUpdateCallback with the user_data of the call that added it.
     */
    private static TimCallFunc setMsgUpdateCallback = new TimCallFunc() {
        private String[] argsNames = {"user_data"};

        @Override
        public Object call(final Map<String, Object> argMap) {
            if (!validateArgs(argMap, argsNames)) {
                return -999;
            }
            TIMManager.getInstance().addMessageUpdateListener(new TIMMessageUpdateListener() {
                @Override
                public boolean onMessagesUpdate(List<TIMMessage> list) {
                    List<JSONObject> msgList = new ArrayList<JSONObject>();
                    for (TIMMessage message : list) {
                        try {
                            msgList.add(messageToJson(message));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    msgUpdateCallback(new JSONArray(msgList), argMap.get("user_data"));
                    return false;
                }
            });
            return 0;
        }
    };

    // no functions are exposed through c2s
    private static Map<String, TimCallFunc> callTimFuncMap =
            Collections.unmodifiableMap(new HashMap<String, TimCallFunc>());

    /**
     * Arguments are ignored; the reply is {"json_uid_array": [ids]}, listing the blocked users'
     * identifiers.
     */
    private static TimGetFunc getBlackList = new TimGetFunc() {
        @Override
        public void call(Map<String, Object> argMap, MethodChannel.Result result) {
            TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<TIMFriend>>() {
                @Override
                public void onError(int i, String s) {
                    result.error(String.valueOf(i), s, null);
                }

                @Override
                public void onSuccess(List<TIMFriend> timFriends) {
                    JSONArray userIdList = new JSONArray();
                    for (TIMFriend f : timFriends) {
                        userIdList.put(f.getIdentifier());
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("json_uid_array", userIdList);
                    methodChannelSuccessJson(params, result);
                }
            });
        }
    };

    /**
     * json_uid_array holds JSON array text, e.g. "[\"u1\",\"u2\"]"; text that does not parse gives
     * -3. Per-user results are not inspected, and success replies "{}".
     */
    private static TimGetFunc addBlackList = new TimGetFunc() {
        @Override
        public void call(Map<String, Object> argMap, MethodChannel.Result result) {
            String[] argsNames = {"json_uid_array"};
            if (!validateArgs(argMap, argsNames)) {
                methodChannelResultError(result, -999);
                return;
            }

            List<String> userIdList = new ArrayList<String>();

            try {
                JSONArray userList = new JSONArray(argMap.get(argsNames[0]).toString());
                for (int i = 0; i < userList.length(); ++i) {
                    userIdList.add(userList.getString(i));
                }
            } catch (Exception e) {
                if (isDebug) {
                    e.printStackTrace();
                }
                methodChannelResultError(result, -3);
                return;
            }

            TIMFriendshipManager.getInstance().addBlackList(userIdList, new TIMValueCallBack<List<TIMFriendResult>>() {
                @Override
                public void onSuccess(List<TIMFriendResult> timFriendResults) {
                    result.success("{}");
                }

                @Override
                public void onError(int i, String s) {
                    result.error(String.valueOf(i), s, null);
                }
            });
        }
    };

    /**
     * Mirror of addBlackList that removes the listed users, with the same argument format and
     * replies.
     */
    private static TimGetFunc deleteBlackList = new TimGetFunc() {
        @Override
        public void call(Map<String, Object> argMap, MethodChannel.Result result) {
            String[] argsNames = {"json_uid_array"};
            if (!validateArgs(argMap, argsNames)) {
                methodChannelResultError(result, -999);
                return;
            }

            List<String> userIdList = new ArrayList<String>();

            try {
                JSONArray userList = new JSONArray(argMap.get(argsNames[0]).toString());
                for (int i = 0; i < userList.length(); ++i) {
                    userIdList.add(userList.getString(i));
                }
            } catch (Exception e) {
                if (isDebug) {
                    e.printStackTrace();
                }
                methodChannelResultError(result, -3);
                return;
            }

            TIMFriendshipManager.getInstance().deleteBlackList(userIdList, new TIMValueCallBack<List<TIMFriendResult>>() {
                @Override
                public void onSuccess(List<TIMFriendResult> timFriendResults) {
                    result.success("{}");
                }

                @Override
                public void onError(int i, String s) {
                    result.error(String.valueOf(i), s, null);
                }
            });
        }
    };

    /**
     * Each returned profile is converted by userProfileToJsonObject and given its identifier, and
     * the reply is {"json_user_profile_array": [...]}.
     */
    private static TimGetFunc getUserProfile = new TimGetFunc() {
        @Override
        public void call(final Map<String, Object> argMap, final MethodChannel.Result result) {
            String[] argsNames = {"json_uid_array", "force_update"};
            if (!validateArgs(argMap, argsNames)) {
                methodChannelResultError(result, -999);
                return;
            }

            List<String> userIdList = new ArrayList<String>();
            // Throws ClassCastException unless force_update is a JSON boolean.
            Boolean forceUpdate = (Boolean) argMap.get(argsNames[1]);

            try {
                JSONArray userList = new JSONArray(argMap.get(argsNames[0]).toString());
                for (int i = 0; i < userList.length(); ++i) {
                    userIdList.add(userList.getString(i));
                }
            } catch (Exception e) {
                if (isDebug) {
                    e.printStackTrace();
                }
                methodChannelResultError(result, -3);
                return;
            }

            TIMFriendshipManager.getInstance().getUsersProfile(userIdList, forceUpdate, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {
                    result.error(String.valueOf(i), s, null);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    JSONArray jaParam = new JSONArray();
                    try {
                        JSONObject joParam = new JSONObject();
                        for (TIMUserProfile profile : timUserProfiles) {
                            JSONObject jsonProfile = userProfileToJsonObject(profile);
                            jsonProfile.put("user_profile_identifier", profile.getIdentifier());
                            jaParam.put(jsonProfile);
                        }
                        joParam.put("json_user_profile_array", jaParam);
                        result.success(joParam.toString());
                    } catch (Exception e) {
                        if (isDebug) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    /**
     * Returns an empty string when not logged in; otherwise it returns the profile from
     * querySelfProfile in the userProfileToJsonObject format, which has no identifier field.
     */
    public static String getSelfProfile () {
        if (!BaseManager.getInstance().isLogined()) {
            return "";
        }
        TIMUserProfile selfProfile = TIMFriendshipManager.getInstance().querySelfProfile();
        JSONObject profile = userProfileToJsonObject(selfProfile);
        return profile.toString();
    }

    /**
     * Translates user_profile_* keys into profile tags and sends them, returning false only on a
     * synchronous JSON error. The server result reaches native code through
     * nativeTimSetSelfProfileResult, and on success the input JSON plus the identifier goes to
     * Dart as a profile-change event. add_permission is read as a string; gender, birthday,
     * language, level and role are read as integers.
     */
    public static boolean setSelfProfile(String jsonParam) {
        try {
            JSONObject jsonProfile = new JSONObject(jsonParam);

            HashMap<String, Object> profileTargetValue = new HashMap<String, Object>();
            if (jsonProfile.has("user_profile_nick_name")) {
                profileTargetValue.put("Tag_Profile_IM_Nick", jsonProfile.getString("user_profile_nick_name"));
            }
            if (jsonProfile.has("user_profile_face_url")) {
                profileTargetValue.put("Tag_Profile_IM_Image", jsonProfile.getString("user_profile_face_url"));
            }
            if (jsonProfile.has("user_profile_add_permission")) {
                profileTargetValue.put("Tag_Profile_IM_AllowType", jsonProfile.getString("user_profile_add_permission"));
            }
            if (jsonProfile.has("user_profile_gender")) {
                profileTargetValue.put("Tag_Profile_IM_Gender", jsonProfile.getInt("user_profile_gender"));
            }
            if (jsonProfile.has("user_profile_birthday")) {
                profileTargetValue.put("Tag_Profile_IM_BirthDay", jsonProfile.getInt("user_profile_birthday"));
            }
            if (jsonProfile.has("user_profile_location")) {
                profileTargetValue.put("Tag_Profile_IM_Location", jsonProfile.getString("user_profile_location"));
            }
            if (jsonProfile.has("user_profile_language")) {
                profileTargetValue.put("Tag_Profile_IM_Language", jsonProfile.getInt("user_profile_language"));
            }
            if (jsonProfile.has("user_profile_level")) {
                profileTargetValue.put("Tag_Profile_IM_Level", jsonProfile.getInt("user_profile_level"));
            }
            if (jsonProfile.has("user_profile_role")) {
                profileTargetValue.put("Tag_Profile_IM_Role", jsonProfile.getInt("user_profile_role"));
            }
            if (jsonProfile.has("user_profile_self_signature")) {
                profileTargetValue.put("Tag_Profile_IM_SelfSignature", jsonProfile.getString("user_profile_self_signature"));
            }
            // Custom fields are renamed by prefix and must be numeric: "user_profile_custom_Rank":
            // 3 becomes Tag_Profile_Custom_Rank = 3. A non-numeric value throws and makes the
            // method return false.
            Iterator<String> customKs = jsonProfile.keys();
            while (customKs.hasNext()) {
                String customK = customKs.next();
                if (customK.startsWith("user_profile_custom_")) {
                    profileTargetValue.put(customK.replace("user_profile_custom_", "Tag_Profile_Custom_"),
                            jsonProfile.getLong(customK));
                }
            }
            // The identifier is added only to the echoed JSON, not to the update map, so Dart
            // learns whose profile changed.
            jsonProfile.put("user_profile_identifier", curUid);
            TIMFriendshipManager.getInstance().modifySelfProfile(profileTargetValue, new TIMCallBack() {
                @Override
                public void onSuccess() {
                    GameActivity.nativeTimSetSelfProfileResult(true, "");
                    recvUserProfileChangedCallback(curUid, jsonProfile);
                }

                @Override
                public void onError(int code, String desc) {
                    GameActivity.nativeTimSetSelfProfileResult(false, desc);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Set by the game-facing login on success; null before that.
     */
    private static String curUid;

    /**
     * Fetches a user signature with a blocking GET to url?uid=<uid>, reads the whole body as UTF-8
     * and expects {"code": 0, "data": {"sig": ...}}. A nonzero code throws IllegalAccessException,
     * and a missing key throws JSONException. Because this is blocking network I/O, it must not
     * run on the main thread, where Android throws NetworkOnMainThreadException.
     */
    public static String getUserSig(String uid, String url) throws IOException, IllegalAccessException, JSONException {
        String fullReqUrl = url + "?uid=" + uid;
        StringBuilder builder = new StringBuilder();
        URL parseUrl = new URL(fullReqUrl);

        URLConnection con = parseUrl.openConnection();
        BufferedReader br = new BufferedReader(
                new InputStreamReader(con.getInputStream(), "utf-8"));
        String line = "";
        try {
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            // Closing the reader in finally also closes the underlying input stream when reading
            // fails.
            br.close();
        }

        // Lines are concatenated without separators before parsing, which is harmless for JSON,
        // since line breaks are only whitespace.
        JSONObject joUserSig = new JSONObject(builder.toString());

        if (joUserSig.getInt("code") != 0) {
            throw new IllegalAccessException("get user sign failed");
        }

        return joUserSig.getJSONObject("data").getString("sig");
    }

    /**
     * One object per conversation, in list order.
     */
    private static JSONArray convListToJsonArray(List<TIMConversation> convList) {
        JSONArray convJsonArr = new JSONArray();
        for (TIMConversation conv : convList) {
            convJsonArr.put(conversationToJson(conv));
        }

        return convJsonArr;
    }

    /**
     * Owner, active time and draft text are fixed placeholders. conv_is_has_draft reflects whether
     * getDraft returns non-null, and conv_is_has_lastmsg whether a last message exists; that
     * message is then embedded through messageToJson.
     */
    private static JSONObject conversationToJson(TIMConversation conv) {
        JSONObject convJo = new JSONObject();
        try {
            convJo.put("conv_id", conv.getPeer());
            convJo.put("conv_type", conv.getType().value());
            convJo.put("conv_owner", "");
            convJo.put("conv_unread_num", conv.getUnreadMessageNum());
            convJo.put("conv_active_time", 0);
            convJo.put("conv_is_has_lastmsg", true);
            if (conv.getLastMsg() != null) {
                convJo.put("conv_is_has_lastmsg", true);
                convJo.put("conv_last_msg", messageToJson(conv.getLastMsg()));
            } else {
                convJo.put("conv_is_has_lastmsg", false);
            }

            if (conv.getDraft() != null) {
                convJo.put("conv_is_has_draft", true);
            } else {
                convJo.put("conv_is_has_draft", false);
            }

            convJo.put("conv_draft", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("conversationToJson: \n" + convJo.toString());
        return convJo;
    }

    /**
     * Standard fields use user_profile_* keys, while custom integer fields come out as
     * Tag_Profile_Custom_<name>, unlike the user_profile_custom_ prefix that setSelfProfile
     * accepts. The identifier is not included; getUserProfile adds it.
     */
    private static JSONObject userProfileToJsonObject(TIMUserProfile profile) {
        JSONObject jsonProfile = new JSONObject();
        try {
            jsonProfile.put("user_profile_nick_name", profile.getNickName());
            jsonProfile.put("user_profile_face_url", profile.getFaceUrl());
            jsonProfile.put("user_profile_add_permission", profile.getAllowType());
            jsonProfile.put("user_profile_gender", profile.getGender());
            jsonProfile.put("user_profile_birthday", profile.getBirthday());
            jsonProfile.put("user_profile_location", profile.getLocation());
            jsonProfile.put("user_profile_language", profile.getLanguage());
            jsonProfile.put("user_profile_level", profile.getLevel());
            jsonProfile.put("user_profile_role", profile.getRole());
            jsonProfile.put("user_profile_self_signature", profile.getSelfSignature());

            Iterator<String> customKs = profile.getCustomInfoUint().keySet().iterator();
            while (customKs.hasNext()) {
                String customK = customKs.next();
                jsonProfile.put("Tag_Profile_Custom_" + customK,
                        profile.getCustomInfoUint().get(customK));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isDebug) {
            log("userProfileToJsonObject: " + jsonProfile.toString());
        }

        return jsonProfile;
    }

    /**
     * Returns 0 or -1; unlike the game-facing uninit, it leaves the message listener registered.
     */
    private static TimCallFunc uninit = new TimCallFunc() {
        @Override
        public Object call(Map<String, Object> argMap) {
            return TIMManager.getInstance().unInit() ? 0 : -1;
        }
    };

    /**
     * Replaces the joined list and requests to join each configured group with an empty message;
     * results are only logged. If world_channel is missing, getString throws before server_channel
     * is read, so neither is joined; if only server_channel is missing, world_channel alone is
     * joined. Invalid JSON joins nothing.
     */
    private static void joinGroupInConfig(String strJsonParams) {
        joinedAVChatList = new ArrayList<>();
        JSONObject joParam = null;
        try {
            joParam = new JSONObject(strJsonParams);
            joinedAVChatList.add(joParam.getString("world_channel"));
            joinedAVChatList.add(joParam.getString("server_channel"));
        } catch (Exception e) {}

        for (String groupID : joinedAVChatList) {
            TIMGroupManager.getInstance().applyJoinGroup(groupID, "", new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    //接口返回了错误码 code 和错误描述 desc，可用于定位请求失败原因
                    log("applyJoinGroup onError code: " + code + ", desc: " + desc);

                }

                @Override
                public void onSuccess() {
                    log("applyJoinGroup onSuccess groupID: " + groupID);
                }
            });
        }
    }

    /**
     * Copies only the top level: nested objects stay JSONObject or JSONArray, and numbers keep
     * org.json's types (Integer, Long or Double), which is why handlers cast conv_type with (int).
     * Returns null when the text is not a JSON object.
     */
    private static Map<String, Object> jsonToMap(String input) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject jsonObject = new JSONObject(input);
            Iterator<String> keys = jsonObject.keys();
            String key;
            Object value;

            while (keys.hasNext()) {
                key = keys.next();
                value = jsonObject.get(key);
                map.put(key, value);
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * True when the text parses as a JSON object.
     */
    private static boolean isJson(String input) {

        try {

            new JSONObject(input);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks key presence only; a key mapped to JSON null still passes, and types are checked by
     * each handler's own casts and parsing.
     */
    static private boolean validateArgs(Map<String, Object> argMap, String[] argNames) {
        for (int i = 0; i < argNames.length; ++i) {
            if (!argMap.containsKey(argNames[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * The group type string is mapped to its index through groupTypeMap; an unknown type gives
     * null, and JSONObject.put with a null value drops the key. Fields the base info does not
     * carry are filled with 0, false or empty placeholders.
     */
    private static JSONObject groupBaseInfoToJson(TIMGroupBaseInfo group) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("group_detial_info_group_id", group.getGroupId());
            ret.put("group_detial_info_group_type", groupTypeMap.get(group.getGroupType()));
            ret.put("group_detial_info_group_name", group.getGroupName());
            ret.put("group_detial_info_notification", group.getGroupNotification());
            ret.put("group_detial_info_introduction", group.getGroupIntroduction());
            ret.put("group_detial_info_face_url", group.getFaceUrl());
            ret.put("group_detial_info_create_time", group.getCreateTime());
            ret.put("group_detial_info_info_seq", 0);
            ret.put("group_detial_info_last_info_time", group.getLastInfoTime());
            ret.put("group_detial_info_next_msg_seq", 0);
            ret.put("group_detial_info_last_msg_time", group.getLastMsgTime());
            ret.put("group_detial_info_member_num", group.getMemberNumber());
            ret.put("group_detial_info_max_member_num", group.getMaxMemberNumber());
            ret.put("group_detial_info_add_option", group.getAddOption().getValue());
            ret.put("group_detial_info_online_member_num", group.getOnlineMemberNumber());
            ret.put("group_detial_info_visible", 0);
            ret.put("group_detial_info_searchable", 0);
            ret.put("group_detial_info_is_shutup_all", false);
            ret.put("group_detial_info_owener_identifier", group.getGroupOwner());
            ret.put("group_detial_info_custom_info", new JSONArray());
        } catch (Exception e) {
            if (isDebug) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Inverse of groupTypeNames: each name maps to its index there, so the two must stay in the
     * same order.
     */
    private static Map<String, Integer> groupTypeMap = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
        put("Public", 0);
        put("Private", 1);
        put("ChatRoom", 2);
        put("BChatRoom", 3);
        put("AVChatRoom", 4);
        }});

    /**
     * Replies with the code as a string and a fixed message: -999 becomes ("-999", "Argument
     * Error"), while codes without a case, such as -2, get an empty message.
     */
    private static void methodChannelResultError(MethodChannel.Result result, int args) {
        String error_msg = "";
        switch (args) {
            case -999:
                error_msg = "Argument Error";
                break;
            case -3:
                error_msg = "JSON Parse Error";
                break;
            case -1:
                error_msg = "Illegal Operation";
                break;
            default:
        }
        result.error(String.valueOf(args), error_msg, null);
    }

    /**
     * Builds the reply JSON from the map: JSONObject and JSONArray values nest and strings stay
     * strings. A JSONException is only printed in debug builds, and then no reply is sent.
     */
    private static void methodChannelSuccessJson(Map<String, Object> jsonMap, MethodChannel.Result result) {
        try {
            JSONObject joParam = new JSONObject();
            for (String key : jsonMap.keySet()) {
                joParam.put(key, jsonMap.get(key));
            }
            result.success(joParam.toString());
        } catch (JSONException e) {
            if (isDebug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False until readDebugFlag runs; it gates logging and printed stack traces throughout.
     */
    private static boolean isDebug = false;

    // Run by initFlutterEngine once the activity is stored, since the package name comes from it.
    private static void readDebugFlag() {
        try {
            // Reads the app's generated BuildConfig.DEBUG by reflection; any failure, such as no
            // BuildConfig under the package name, leaves logging off.
            Class<?> buildConf = Class.forName(cachedGameActivity.getPackageName() + ".BuildConfig");
            Field field = buildConf.getField("DEBUG");
            isDebug = field.getBoolean(buildConf);

        } catch (Exception e) {
            isDebug = false;
        }
    }

    /**
     * Element types use the timElemTypeToInt numbering. Each element is converted in its own try
     * block, so one failing element yields a partial entry instead of dropping the message;
     * message-level fields are filled last, in a separate try.
     */
    private static JSONObject messageToJson(TIMMessage message) {
        JSONObject msgJo = new JSONObject();

        List<JSONObject> elemsJoArr = new ArrayList<JSONObject>();
        for (int i = 0; i < message.getElementCount(); ++i) {
            JSONObject elemJo = new JSONObject();
            try {
                elemJo.put("elem_type", timElemTypeToInt(message.getElement(i).getType()));

                switch (message.getElement(i).getType()) {
                    case Text:
                        TIMTextElem txtElem = (TIMTextElem) message.getElement(i);
                        elemJo.put("text_elem_content", txtElem.getText());
                        break;
                    case Image:
                        TIMImageElem imageElem = (TIMImageElem) message.getElement(i);
                        elemJo.put("image_elem_orig_path", imageElem.getPath()); // 原图路径
                        elemJo.put("image_elem_level", imageElem.getLevel()); // 压缩等级
                        elemJo.put("image_elem_format", imageElem.getImageFormat()); // 图片格式
                        // All three size slots are pre-filled with empty placeholders, so the keys
                        // exist even when the element has no image of that size; they are
                        // overwritten below by whichever images the element holds.
                        String pre = "image_elem_orig_";
                        elemJo.put(pre + "id", "");
                        elemJo.put(pre + "pic_height", 0);
                        elemJo.put(pre + "pic_width", 0);
                        elemJo.put(pre + "pic_size", 0);

                        pre = "image_elem_thumb_";
                        elemJo.put(pre + "id", "");
                        elemJo.put(pre + "pic_height", 0);
                        elemJo.put(pre + "pic_width", 0);
                        elemJo.put(pre + "pic_size", 0);

                        pre = "image_elem_large_";
                        elemJo.put(pre + "id", "");
                        elemJo.put(pre + "pic_height", 0);
                        elemJo.put(pre + "pic_width", 0);
                        elemJo.put(pre + "pic_size", 0);

                        elemJo.put("image_elem_orig_url", "");
                        elemJo.put("image_elem_thumb_url", "");
                        elemJo.put("image_elem_large_url", "");

                        elemJo.put("image_elem_task_id", imageElem.getTaskId());

                        // Each image fills the slot matching its type; an element with Thumb,
                        // Large and Original entries fills all three.
                        for (int j = 0; j < imageElem.getImageList().size(); ++j) {
                            TIMImage timImage = imageElem.getImageList().get(j);
                            pre = "";
                            if (timImage.getType() == TIMImageType.Large) {
                                pre = "image_elem_large_";
                            } else if (timImage.getType() == TIMImageType.Thumb) {
                                pre = "image_elem_thumb_";
                            } else if (timImage.getType() == TIMImageType.Original) {
                                pre = "image_elem_orig_";
                            }
                            elemJo.put(pre + "id", timImage.getUuid());
                            elemJo.put(pre + "pic_height", timImage.getHeight());
                            elemJo.put(pre + "pic_width", timImage.getWidth());
                            elemJo.put(pre + "pic_size", timImage.getSize());
                            elemJo.put(pre + "url", timImage.getUrl());
                        }
                        break;
                    case Sound:
                        TIMSoundElem soundElem = (TIMSoundElem) message.getElement(i);
                        String uuid = soundElem.getUuid();
                        elemJo.put("sound_elem_file_id", uuid); // 语音文件的唯一标识 ID
                        elemJo.put("sound_elem_file_size", soundElem.getDataSize()); // 语音数据的大小
                        elemJo.put("sound_elem_file_time", soundElem.getDuration()); // 语音消息时长
                        elemJo.put("sound_elem_task_id", soundElem.getTaskId());
                        // remember elements whose audio is not downloaded yet, for playback
                        if (!haveAudioFile(uuid)) {
                            audioDictionary.put(uuid, soundElem);
                        }
                        break;
                    case Custom:
                        TIMCustomElem customElem = (TIMCustomElem) message.getElement(i);
                        // Byte fields are decoded with the platform default charset, which is
                        // UTF-8 on Android, matching the UTF-8 encoding used in
                        // makeMsgFromJsonElemObj.
                        elemJo.put("custom_elem_data", new String(customElem.getData())); // 消息内容
                        elemJo.put("custom_elem_desc", customElem.getDesc());
                        elemJo.put("custom_elem_ext", new String(customElem.getExt())); // 自定义消息扩展信息
                        elemJo.put("custom_elem_sound", new String(customElem.getSound()));
                        break;
                    case GroupTips:
                        // Group tip fields are written straight into this element's object.
                        groupTipsElemToJson((TIMGroupTipsElem) message.getElement(i), elemJo);
                        break;
                    case Face:
                        TIMFaceElem faceElem = (TIMFaceElem) message.getElement(i);
                        elemJo.put("face_elem_index", faceElem.getIndex()); // 表情索引，用户自定义
                        elemJo.put("face_elem_buf", new String(faceElem.getData())); // 自定义数据
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The element entry is added even when its conversion threw part way.
            elemsJoArr.add(elemJo);
        }

        try {
            msgJo.put("message_elem_array", new JSONArray(elemsJoArr));
            msgJo.put("message_conv_id", message.getConversation().getPeer());
            msgJo.put("message_conv_type", message.getConversation().getType().value());
            msgJo.put("message_sender", message.getSender());
            // Priority is mapped to 1 through 4 by timMessagePriorityToInt.
            msgJo.put("message_priority", timMessagePriorityToInt(message.getPriority()));
            msgJo.put("message_server_time", message.timestamp());
            msgJo.put("message_is_from_self", message.isSelf());
            msgJo.put("message_status", message.status().getStatus());
            msgJo.put("message_rand", message.getRand());
            msgJo.put("message_seq", message.getSeq());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgJo;
    }

    /**
     * Writes tip fields into the element object it is given; the change-info arrays and user info
     * objects are empty placeholders, and the time is 0.
     */
    private static void groupTipsElemToJson(TIMGroupTipsElem tips, JSONObject elemJo) {
        try {
            elemJo.put("group_tips_elem_tip_type", tips.getTipsType().value()); // 群 Tips 消息类型
            elemJo.put("group_tips_elem_op_user", tips.getOpUser()); // 群 Tips 操作人
            elemJo.put("group_tips_elem_group_name", tips.getGroupName()); // 群名称
            elemJo.put("group_tips_elem_group_id", tips.getGroupId()); // 群 ID
            elemJo.put("group_tips_elem_time", 0);

            JSONArray userList = new JSONArray();
            for (String user : tips.getUserList()) {
                userList.put(user);
            }
            elemJo.put("group_tips_elem_user_array", userList); // 群 Tips 消息的用户（操作的目标用户） ID

            elemJo.put("group_tips_elem_group_change_info_array", new JSONArray());
            elemJo.put("group_tips_elem_member_change_info_array", new JSONArray());
            elemJo.put("group_tips_elem_op_user_info", new JSONObject());
            elemJo.put("group_tips_elem_op_group_memberinfo", new JSONObject());
            elemJo.put("group_tips_elem_changed_user_info_array", new JSONArray());
            elemJo.put("group_tips_elem_changed_group_memberinfo_array", new JSONArray());
            elemJo.put("group_tips_elem_member_num", tips.getMemberNum());
            elemJo.put("group_tips_elem_platform", tips.getPlatform()); // 操作平台信息
        } catch (Exception e) {
            if (isDebug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Latest listener made by getMessageListener, kept so that removeRecvNewMsgCallback can pass
     * the same instance back to the SDK.
     */
    private static TIMMessageListener messageListener = null;

    private static TIMMessageListener getMessageListener(final Map<String, Object> argMap) {
        messageListener = new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                List<JSONObject> msgList = new ArrayList<JSONObject>();
                for (TIMMessage message : list) {
                    try {
                        msgList.add(messageToJson(message));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                recvNewMsgCallback(new JSONArray(msgList), argMap.get("user_data"));
                return false;
            }
        };
        return messageListener;
    }

    /**
     * High maps to 1, Low to 3, Lowest to 4, and Normal or any other value to 2.
     */
    private static int timMessagePriorityToInt(TIMMessagePriority priority) {
        switch (priority) {
            case High:
                return 1;
            case Low:
                return 3;
            case Lowest:
                return 4;
            default:
                return 2;
        }
    }

    /**
     * Numbers 0 to 11 follow the same order in which intToTIMElemType reads them back; unlisted
     * types, such as Invalid, give -1.
     */
    private static int timElemTypeToInt(TIMElemType elemType) {
        int ret = -1;
        switch (elemType) {
            case Text:
                ret = 0;
                break;
            case Image:
                ret = 1;
                break;
            case Sound:
                ret = 2;
                break;
            case Custom:
                ret = 3;
                break;
            case File:
                ret = 4;
                break;
            case GroupTips:
                ret = 5;
                break;
            case Face:
                ret = 6;
                break;
            case Location:
                ret = 7;
                break;
            case GroupSystem:
                ret = 8;
                break;
            case Video:
                ret = 9;
                break;
            case SNSTips:
                ret = 10;
                break;
            case ProfileTips:
                ret = 11;
                break;
        }

        return ret;
    }

    /**
     * last_message text of two characters or fewer, such as "" or "{}", means no anchor; anything
     * longer is rebuilt with jsonToMessage and used as the starting message. count may be a number
     * or a numeric string, since it is parsed from its text. The reply is {"json_msg_array":
     * [...]}.
     */
    private static TimGetFunc getConvMessageList = new TimGetFunc() {
        @Override
        public void call(final Map<String, Object> argMap, final MethodChannel.Result result) {
            String[] argsNames = {"conv_type", "conv_id", "last_message", "count", "is_local"};
            if (!validateArgs(argMap, argsNames)) {
                methodChannelResultError(result, -999);
                return;
            }

            TIMConversationType convType = TIMConversationType.values()[(int) argMap.get(argsNames[0])];
            String convId = argMap.get(argsNames[1]).toString();
            String jsonLastMsg = argMap.get(argsNames[2]).toString();
            TIMMessage lastMsg = null;
            if (jsonLastMsg.length() > 2) {
                lastMsg = jsonToMessage(jsonLastMsg);
            }
            int msgCount = Integer.parseInt(argMap.get(argsNames[3]).toString());
            // is_local must be a JSON boolean and chooses getLocalMessage over getMessage; another
            // type fails on the cast.
            boolean isLocal = (boolean) argMap.get(argsNames[4]);


            TIMValueCallBack<List<TIMMessage>> callBack = new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int i, String s) {
                    result.error(String.valueOf(i), s, null);
                }

                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    JSONArray msgList = new JSONArray();
                    for (TIMMessage msg : timMessages) {
                        msgList.put(messageToJson(msg));
                    }

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("json_msg_array", msgList);
                    methodChannelSuccessJson(params, result);
                }
            };

            if (isLocal) {
                ConversationManager.getInstance().getConversation(convType, convId).getLocalMessage(msgCount, lastMsg, callBack);
            } else {
                ConversationManager.getInstance().getConversation(convType, convId).getMessage(msgCount, lastMsg, callBack);
            }
        }
    };

    /**
     * Synchronous: arguments are ignored, and the current conversation list is replied as
     * {"json_conv_array": [...]}.
     */
    private static TimGetFunc getConversationList = new TimGetFunc() {
        @Override
        public void call(final Map<String, Object> argMap, final MethodChannel.Result result) {
            Map<String, Object> params = new HashMap<String, Object>();
            List<TIMConversation> convList = ConversationManager.getInstance().getConversationList();
            params.put("json_conv_array", convListToJsonArray(convList));
            methodChannelSuccessJson(params, result);
        }
    };

    /**
     * Inverse of messageToJson for text, image, sound, custom and face elements; other types
     * return null and are skipped by jsonToMessage. A missing required key throws JSONException,
     * which makes jsonToMessage return null for the whole message.
     */
    private static TIMElem makeMsgFromJsonElemObj(JSONObject joElem) throws JSONException {
        TIMSoundElem soundElem;
        TIMImageElem imgElem;
        TIMTextElem txtElem;
        TIMCustomElem customElem;
        TIMFaceElem faceElem;
        switch (intToTIMElemType(joElem.getInt("elem_type"))) {
            case Text:
                txtElem = new TIMTextElem();
                txtElem.setText(joElem.getString("text_elem_content"));
                return txtElem;
            case Image:
                imgElem = new TIMImageElem();
                // Only the original path and the compression level are read; the other image keys
                // that messageToJson writes are ignored.
                imgElem.setPath(joElem.getString("image_elem_orig_path"));
                imgElem.setLevel(joElem.getInt("image_elem_level"));
                return imgElem;
            case Sound:
                soundElem = new TIMSoundElem();
                // Uses the same keys as the recording-end reply, so a recording is sent by copying
                // its sound_elem_file_path and sound_elem_file_time (in seconds) into a sound
                // element.
                soundElem.setPath(joElem.getString("sound_elem_file_path"));
                soundElem.setDuration(joElem.getLong("sound_elem_file_time"));
                return soundElem;
            case Custom:
                customElem = new TIMCustomElem();
                // Every custom field is optional; absent ones are left unset.
                if (joElem.has("custom_elem_data")) {
                    customElem.setData(joElem.getString("custom_elem_data").getBytes(StandardCharsets.UTF_8));
                }

                if (joElem.has("custom_elem_desc")) {
                    customElem.setDesc(joElem.getString("custom_elem_desc"));
                }
                if (joElem.has("custom_elem_ext")) {
                    customElem.setExt(joElem.getString("custom_elem_ext").getBytes(StandardCharsets.UTF_8));
                }
                if (joElem.has("custom_elem_sound")) {
                    customElem.setSound(joElem.getString("custom_elem_sound").getBytes(StandardCharsets.UTF_8));
                }
                return customElem;
            case Face:
                faceElem = new TIMFaceElem();
                faceElem.setIndex(joElem.getInt("face_elem_index"));
                // Encoded with the platform default charset, UTF-8 on Android, as messageToJson
                // decodes it.
                faceElem.setData(joElem.getString("face_elem_buf").getBytes());
                return faceElem;
            // the other types are not converted
            default:
                break;
        }

        return null;
    }

    /**
     * Builds a new message from message_elem_array only; other message fields in the JSON are not
     * read. Unconvertible elements are skipped, so three elements including one file element give
     * a two-element message and the log "1 json element(s) to message failed". Any JSONException
     * returns null.
     */
    private static TIMMessage jsonToMessage(String input) {
        TIMMessage msg = new TIMMessage();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(input);
            JSONArray elemsJoArr = jsonObject.getJSONArray("message_elem_array");
            for (int i = 0; i < elemsJoArr.length(); ++i) {
                JSONObject joElem = elemsJoArr.getJSONObject(i);
                TIMElem elem = makeMsgFromJsonElemObj(joElem);
                if (elem != null) {
                    msg.addElement(elem);
                } else {
                    log("to tim elem fail. json: " + joElem.toString());
                }
            }
            if (msg.getElementCount() < elemsJoArr.length()) {
                log((elemsJoArr.length() - msg.getElementCount()) + " json element(s) to message failed");
            }
        } catch (JSONException e) {
            if (isDebug) {
                e.printStackTrace();
            }
            return null;
        }
        return msg;
    }

    /**
     * Inverse of timElemTypeToInt; values outside 0 to 11 give Invalid, which
     * makeMsgFromJsonElemObj turns into null.
     */
    private static TIMElemType intToTIMElemType(int elemType) {
        TIMElemType ret = TIMElemType.Invalid;
        switch (elemType) {
            case 0:
                ret = TIMElemType.Text;
                break;
            case 1:
                ret = TIMElemType.Image;
                break;
            case 2:
                ret = TIMElemType.Sound;
                break;
            case 3:
                ret = TIMElemType.Custom;
                break;
            case 4:
                ret = TIMElemType.File;
                break;
            case 5:
                ret = TIMElemType.GroupTips;
                break;
            case 6:
                ret = TIMElemType.Face;
                break;
            case 7:
                ret = TIMElemType.Location;
                break;
            case 8:
                ret = TIMElemType.GroupSystem;
                break;
            case 9:
                ret = TIMElemType.Video;
                break;
            case 10:
                ret = TIMElemType.SNSTips;
                break;
            case 11:
                ret = TIMElemType.ProfileTips;
                break;
        }

        return ret;
    }

    /**
     * Replies -2 when RECORD_AUDIO is not granted on API 23 and later (it is not requested here),
     * -1 when a recording is already running or the recorder cannot be prepared, and "{}" once
     * recording has started.
     */
    private static TimGetFunc audioRecordingStart = new TimGetFunc() {
        @Override
        public void call(Map<String, Object> argMap, MethodChannel.Result result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permState = cachedGameActivity.getPackageManager()
                        .checkPermission(Manifest.permission.RECORD_AUDIO,
                        cachedGameActivity.getPackageName());
                if (permState != PackageManager.PERMISSION_GRANTED) {
                    methodChannelResultError(result, -2);
                    return;
                }
            }

            if (isRecording) {
                methodChannelResultError(result, -1);
                return;
            }

            // Files are named by local time to the millisecond, as 17 digits with no extension.
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
            // startAudioRecord replaces any existing file at this path.
            if (startAudioRecord(getSendAudioDir() + "/" + timestamp)) {
                result.success("{}");
            } else {
                methodChannelResultError(result, -1);
            }
        }
    };

    /**
     * Stops the recorder and measures the file. Recordings under 200 ms are deleted and answered
     * with -3, and unreadable metadata gives -2. Otherwise the reply carries the path, the size in
     * bytes and the duration rounded up to whole seconds (1001 ms gives 2), plus a func field.
     */
    private static TimGetFunc audioRecordingEnd = new TimGetFunc() {
        @Override
        public void call(Map<String, Object> argMap, MethodChannel.Result result) {
            if (!isRecording || mediaRecorder == null) {
                methodChannelResultError(result, -1);
                return;
            }

            // If stop fails, stopMR deletes the file, so the metadata read below throws and the
            // reply is -2.
            stopMR();
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            int dur;

            try {
                mmr.setDataSource(recordingPath);
                // METADATA_KEY_DURATION is in milliseconds; a null value makes parseInt throw,
                // which leads to the -2 reply.
                dur = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mmr.release();

                // discard recordings shorter than 200 ms
                if (dur < 200) {
                    File tmpFile = new File(recordingPath);
                    tmpFile.delete();
                    methodChannelResultError(result, -3);
                    return;
                }

                // milliseconds to seconds, rounded up
                dur = (dur + 999) / 1000;
            } catch (Exception e) {
                if (isDebug) {
                    e.printStackTrace();
                }
                try {
                    mmr.release();
                } catch (IOException ignored) {
                }
                methodChannelResultError(result, -2);
                return;
            }

            long fileSize = new File(recordingPath).length();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("func", "TIMAudioRecordingEndCB");
            params.put("sound_elem_file_path", recordingPath);
            params.put("sound_elem_file_size", fileSize);
            params.put("sound_elem_file_time", dur);
            methodChannelSuccessJson(params, result);
        }
    };

    private static void audioRecordingEndCB(String path, long fileSize, int duration) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("func", "TIMAudioRecordingEndCB");
        params.put("sound_elem_file_path", path);
        params.put("sound_elem_file_size", fileSize);
        params.put("sound_elem_file_time", duration);
        sendToFlutter(params);
    }

    /**
     * Stops the recorder and deletes the file; replies -1 when nothing is recording.
     */
    private static TimGetFunc audioRecordingCancel = new TimGetFunc() {
        @Override
        public void call(Map<String, Object> argMap, MethodChannel.Result result) {
            if (!isRecording || mediaRecorder == null) {
                methodChannelResultError(result, -1);
                return;
            }

            stopMR();
            File tmpFile = new File(recordingPath);
            tmpFile.delete();

            result.success("{}");
        }
    };

    /**
     * Requires a non-null mediaRecorder. MediaRecorder.stop throws a RuntimeException when no
     * valid audio was captured, such as when it is stopped right after start, and the file is then
     * deleted. The recorder is released and the state cleared either way.
     */
    private static void stopMR() {
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            // stop failed, so the output file is unusable
            File tmpFile = new File(recordingPath);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        // Released even after a failed stop; startAudioRecord creates a new recorder for the next
        // recording.
        mediaRecorder.release();
        mediaRecorder = null;
        isRecording = false;
    }

    /**
     * Divisor applied to the amplitude before conversion to decibels; at 1 it leaves the amplitude
     * unchanged.
     */
    private static int VOLUME_BASE = 1;
    /**
     * Milliseconds between recordingInfo updates, about five per second.
     */
    private static int UPDATE_RATE = 200;
    /**
     * Created on the first update; new Handler() binds to the calling thread's looper, which is
     * the main thread when recording starts from the channel handler.
     */
    private static Handler mRecordingHandler = null;
    private static Runnable mUpdateRecordingInfoTimer = new Runnable() {
        @Override
        public void run() {
            updateRecordingInfo();
        }
    };

    /**
     * Sends one update and re-posts itself every UPDATE_RATE ms while isRecording is true; the
     * first tick after stopMR sends nothing and ends the loop.
     */
    private static void updateRecordingInfo() {
        if (isRecording) {
            sendRecordingInfo(getRecordingVolume(), getRecordingDuration());
            if (mRecordingHandler == null) {
                mRecordingHandler = new Handler();
            }
            mRecordingHandler.postDelayed(mUpdateRecordingInfoTimer, UPDATE_RATE);
        }
    }

    // volume in dB, shifted by 40 and clamped to [0, 60], scaled to [0, 1]
    private static double getRecordingVolume() {
        // Example: amplitude 1000 gives 60 dB, 20 after the shift, then 0.333; amplitude 0 gives
        // negative infinity and clamps to 0; the maximum, 32767, gives about 90.3 dB and 0.84.
        double db = 20 * Math.log10(mediaRecorder.getMaxAmplitude() / VOLUME_BASE);
        db = Math.max(0 , Math.min(60, db - 40));
        return db / 60;
    }

    private static double getRecordingDuration() {
        // Seconds since start as a fraction; for example, 1500 ms gives 1.5.
        return (System.currentTimeMillis() - recordingStartTime) / 1000.0;
    }

    /**
     * Sends [volume, duration] to Dart as the recordingInfo method.
     */
    private static void sendRecordingInfo(double volume, double duration) {
        log("sendRecordingInfo volume: " + volume + ", duration: " + duration);
        if (timMethodChannel != null) {
            List<Object> params = new ArrayList<Object>();
            params.add(volume);
            params.add(duration);
            timMethodChannel.invokeMethod("recordingInfo", params);
        }
    }

    /**
     * Configures source, format, encoder, bit rate and output in the order MediaRecorder's state
     * machine requires, then prepares. A prepare failure releases the recorder and returns false
     * with the other recording state untouched. Playback is interrupted before start, and the
     * state fields are set only after start.
     */
    private static boolean startAudioRecord(String path) {
        File tmpFile = new File(path);
        // An old file at the same path is deleted first.
        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioEncodingBitRate(16000);
        mediaRecorder.setOutputFile(path);
        // On a recorder error, stopMR releases the recorder and keeps the file unless stop fails;
        // afterwards the end and cancel handlers reply -1, because isRecording is false.
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mediaRecorder, int i, int i1) {
                stopMR();

                log(i, String.valueOf(i1));
            }
        });

        try {
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }

        // Stops any playback before the microphone starts.
        interruptAudio();
        mediaRecorder.start();
        recordingStartTime = System.currentTimeMillis();
        recordingPath = path;
        isRecording = true;
        // Starts the periodic volume and duration reports.
        updateRecordingInfo();
        return true;
    }

    /**
     * Reports the path of the audio that stopped, both on natural completion and when
     * interruptAudio cuts it short.
     */
    private static void audioStopCB() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("func", "TIMAudioStopCB");
        params.put("sound_elem_file_path", playingAudio);
        sendToFlutter(params);
    }

    /**
     * One shared player for all playback, created at class load; its completion listener is
     * attached in the static block below.
     */
    private static MediaPlayer mp = new MediaPlayer();
    static {
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                audioStopCB();
            }
        });
    }

    /**
     * Stops any current playback, then resets the player to idle, which setDataSource requires,
     * and prepares synchronously. Returns false if any step throws, leaving playingAudio
     * unchanged.
     */
    private static boolean playAudio(String audioPath) {

        interruptAudio();
        try {
            mp.reset();
            mp.setDataSource(audioPath);
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Set before start, so that the completion callback reports this path.
        playingAudio = audioPath;
        mp.start();
        return true;
    }

    /**
     * Acts only while playing: it stops, resets to idle and reports the stopped path. It is also
     * called before a recording starts.
     */
    private static void interruptAudio() {
        if (!mp.isPlaying()) {
            return;
        }

        mp.stop();
        mp.reset();
        audioStopCB();
    }

    /**
     * A non-empty sound_elem_file_path is played directly and answered "{}" even if playback
     * fails. Otherwise the received file for sound_elem_file_id is played if it is on disk; if
     * not, a sound element remembered by messageToJson is downloaded and played once the download
     * finishes, with "{}" sent right away. -1 means there is no file and no remembered element, or
     * that a local play failed.
     */
    private static TimGetFunc audioPlay = new TimGetFunc() {
        @Override
        public void call(final Map<String, Object> argMap, MethodChannel.Result result) {
            String[] argsNames = {"sound_elem_file_id", "sound_elem_file_path"};
            if (!validateArgs(argMap, argsNames)) {
                methodChannelResultError(result, -999);
                return;
            }

            if (argMap.get(argsNames[1]).toString().length() > 0) {
                playAudio(argMap.get(argsNames[1]).toString());
                result.success("{}");
                return;
            }

            String uuid = argMap.get(argsNames[0]).toString();
            String audioPath = getRecvAudioDir() + "/" + uuid;
            if (haveAudioFile(uuid)) {
                if (!playAudio(audioPath)) {
                    methodChannelResultError(result, -1);
                    return;
                }
                result.success("{}");
                return;
            }

            if (!audioDictionary.containsKey(uuid)) {
                methodChannelResultError(result, -1);
                return;
            }
            // download the audio first, then play it
            TIMSoundElem soundElem = audioDictionary.get(uuid);
            // The first callback receives download progress and the second completion; playback
            // starts only on completion.
            soundElem.getSoundToFile(audioPath, new TIMValueCallBack<ProgressInfo>() {
                @Override
                public void onError(int i, String s) {
                    // Download progress errors are only logged.
                    log(i, s);
                }

                @Override
                public void onSuccess(ProgressInfo progressInfo) {

                }
            }, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    log(i, s);
                }

                @Override
                public void onSuccess() {
                    // Plays on completion; its boolean result is not reported to Dart, since the
                    // reply was already sent.
                    playAudio(audioPath);
                }
            });

            result.success("{}");
        }
    };

    /**
     * Replies "{}" whether or not anything was playing.
     */
    private static TimGetFunc audioStop = new TimGetFunc() {
        @Override
        public void call(final Map<String, Object> argMap, MethodChannel.Result result) {
            interruptAudio();
            result.success("{}");
        }
    };

    /**
     * Names that Dart passes as func to get. Static fields initialize in textual order, so each
     * handler put here must be declared above this field; one declared below would be stored as
     * null.
     */
    private static Map<String, TimGetFunc> getTimFuncMap =
            Collections.unmodifiableMap(new HashMap<String, TimGetFunc> () {{
                put("TIMGetUserProfile", getUserProfile);
                put("TIMGetConversationList", getConversationList);
                put("TIMGetConvMessageList", getConvMessageList);
                put("TIMMsgSendNewMsg", msgSendNewMsg);
                put("TIMAudioRecordingStart", audioRecordingStart);
                put("TIMAudioRecordingEnd", audioRecordingEnd);
                put("TIMAudioRecordingCancel", audioRecordingCancel);
                put("TIMAudioPlay", audioPlay);
                put("TIMAudioStop", audioStop);
                put("TIMMsgReportReaded", msgReportReaded);

                put("TIMGroupGetJoinedGroupList", groupGetJoinedGroupList);
                put("TIMConvDelete", convDelete);

                put("TIMGetBlackList", getBlackList);
                put("TIMAddBlackList", addBlackList);
                put("TIMDeleteBlackList", deleteBlackList);
            }});

    /**
     * Writes to Logcat under the tag TimSdk only in debug builds; release builds log nothing
     * through here.
     */
    private static void log(String msg) {
        if (isDebug) {
            Log.d("TimSdk", msg);
        }
    }
    /**
     * Indexed by create_group_param_group_type; the order matches the values in groupTypeMap.
     */
    private static String[] groupTypeNames = {"Public", "Private", "ChatRoom", "BChatRoom", "AVChatRoom"};

    /**
     * Flattens the map into one JSONObject: JSONObject and JSONArray values nest, strings stay
     * strings, and a null value drops its key. The result goes to Dart through s2c; a
     * JSONException is only printed in debug builds.
     */
    private static void sendToFlutter(Map<String, Object> argMap) {
        try {
            JSONObject joParam = new JSONObject();
            for (String key : argMap.keySet()) {
                joParam.put(key, argMap.get(key));
            }
            s2c(joParam);
        } catch (JSONException e) {
            if (isDebug) {
                e.printStackTrace();
            }
        }
    }
}
