/*
 * Runs a single cached Flutter engine beside the game activity and links it to native code over
 * the method channel "com.unreal.module.flutter". Flutter calls for tips and load percentages go
 * to GameActivity.nativeJavaMessage. JSON messages from Unreal show or hide a FlutterView inside
 * the activity's flutterLayout and send page actions or routes back to Dart. init must run first,
 * because every other method uses the engine, the channel and the main-thread handler it creates.
 * The flutterReady flag shares the handshake result with sendRoute.
 */
package com.evrivel.ue4;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterMain;

public class FlutterBridge {

    static Application application;
    static Handler   mainHandler;
    static FlutterEngine flutterEngine;
    /**
     * Key under which the engine is stored in FlutterEngineCache, so other code can fetch the same
     * running engine.
     */
    static String engineIdKey = "unreal_engine_id";
    /**
     * Becomes true only when Dart answers the first "unreal" call with success; sendRoute waits on
     * it.
     */
    static boolean flutterReady = false;
    public static MethodChannel methodChannel;


    public static void init(Application application){
        FlutterBridge.application = application ;
        // ensureInitializationComplete blocks until the Flutter loader has finished, and the
        // engine created next depends on that.
        FlutterMain.startInitialization(application.getApplicationContext());
        FlutterMain.ensureInitializationComplete(application,null);

        // Channel calls are posted through this main-looper handler so that callers on any thread
        // reach Flutter on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());

        // Instantiate a FlutterEngine.
        flutterEngine = new FlutterEngine(application);

        // Start executing the default Dart entrypoint.
        flutterEngine.getDartExecutor().executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
        );

        // Cache the FlutterEngine under the engine id key.
        FlutterEngineCache
                .getInstance()
                .put(engineIdKey, flutterEngine);
        // This runs after the engine exists because the channel is built on the engine's binary
        // messenger.
        setupChannel();
    }

    private static void setupChannel(){
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.unreal.module.flutter");
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {

                // Only the method name goes to native code, under "_message", and the call's
                // arguments are dropped; a "MapPercent" call sends {"_message":"MapPercent"}.
                JSONObject message = new JSONObject();
                try {
                    message.put("_message",call.method);
                    String ret = null;
                    switch (call.method){
                        case "NextTip":
                        case "EngineInitPercent":
                        case "MapPercent":
                            ret = GameActivity.nativeJavaMessage(message.toString());
                            break;
                        case "GameActivity":
                            ret = "1";
                            break;
                        // Unknown names are answered with notImplemented and then return early, so
                        // success is never sent as a second reply.
                        default:
                            Log.d("Flutter","event " + call.method + " not implemented.");
                            result.notImplemented();
                            return;
                    }
                    result.success(ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Handshake reply: notImplemented means Dart has no handler yet, so the same call is sent
        // again with this object, which keeps retrying until Dart answers. An error only logs and
        // leaves flutterReady false.
        MethodChannel.Result first_result = new MethodChannel.Result() {
            @Override
            public void notImplemented() {
                Log.d("flutter","first method call from app notImplemented");
                methodChannel.invokeMethod("unreal","",this);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                Log.d("flutter","first method call from app " + errorCode);
            }

            @Override
            public void success(Object result) {
                Log.d("flutter","first method call from app " + result);
                flutterReady = true;
            }
        };
        Log.d("flutter","try first method call from app");
        methodChannel.invokeMethod("unreal","",first_result);
    }

    /**
     * This can be called from any thread, because the invocation runs later on the main looper; it
     * needs init to have run.
     */
    public static void invokeOnChannel(String method, HashMap<String,String> args){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                methodChannel.invokeMethod(method,args);
            }
        });
    }

    /**
     * A null activity is ignored, and the rest runs on the UI thread because it changes views.
     * Parse errors, such as a missing "_message" key, are caught and printed, and nothing else
     * happens.
     */
    public static void onUnrealMessage(GameActivity activity,String json){
        if( activity == null ){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject message = new JSONObject(json);
                    String msg = message.getString("_message");
                    if(msg.equals("UpdateTip")){
                        sendPageAction("/InitLoading",msg,json);
                    }else if( msg.equals("CloseInitLoading")){
                        //init complete
                        sendPageAction("/InitLoading",msg,json);
                        // Detaching, removing and nulling the view means the next BeginLoadMap
                        // builds and attaches a fresh FlutterView.
                        if(activity.flutterView != null){
                            activity.flutterView.detachFromFlutterEngine();
                            activity.flutterLayout.removeView(activity.flutterView);
                            activity.flutterView = null;
                        }
                        activity.flutterLayout.setVisibility(View.INVISIBLE);
                        activity.flutterLayout.invalidate();
                        activity.flutterLayout.requestLayout();
                    }else if( msg.equals("BeginLoadMap")) {

                        //开始切地图
                        activity.flutterLayout.setVisibility(View.VISIBLE);
                        // A view is created only when none exists, so a repeated BeginLoadMap
                        // reuses the one already there.
                        if(activity.flutterView == null) {
                            activity.flutterView = new FlutterView(activity);
                            activity.flutterView.attachToFlutterEngine(flutterEngine);
                            activity.flutterLayout.addView(activity.flutterView);
                        }
                        // The route may be delivered later if the handshake has not finished; the
                        // view is shown regardless.
                        sendRoute(activity,"/MapLoading");
                        activity.flutterView.attachToFlutterEngine(flutterEngine);
                        activity.flutterView.invalidate();
                        activity.flutterLayout.invalidate();
                        activity.flutterLayout.requestLayout();
                    }else if( msg.equals("EndLoadMap")){
                        // The page action is posted before teardown, but it goes over the engine's
                        // channel, so it does not depend on the view that is removed below.
                        sendPageAction("/MapLoading",msg,json);
                        if(activity.flutterView != null){
                            activity.flutterView.detachFromFlutterEngine();
                            activity.flutterLayout.removeView(activity.flutterView);
                            activity.flutterView = null;
                        }
                        activity.flutterLayout.setVisibility(View.INVISIBLE);
                        activity.flutterLayout.invalidate();
                        activity.flutterLayout.requestLayout();
                        //切地图成功
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Packs the three strings into the map sent as "PageAction"; ("/MapLoading", "EndLoadMap",
     * json) gives {page: "/MapLoading", action: "EndLoadMap", json: json}.
     */
    public static void sendPageAction(String page,String action,String json){
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("page",page);
        hashMap.put("action",action);
        hashMap.put("json",json);
        invokeOnChannel("PageAction",hashMap);
    }

    /**
     * When ready, the route is sent at once on the caller's thread; otherwise delivery is deferred
     * to the main handler.
     */
    public static void sendRoute(Context context, String route){
        if( flutterReady ){
            methodChannel.invokeMethod("route",route);
            Log.d("flutter","route 1");
        }else {
            // Retry every 100 ms until the Flutter side has answered the first call.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String log = "";
                    if (flutterReady) {
                        methodChannel.invokeMethod("route", route);
                        log = "route 2";
                    } else {
                        // The same Runnable is reposted with no limit on attempts, so polling
                        // lasts until flutterReady turns true.
                        mainHandler.postDelayed(this, 100);
                        log = "route 3";
                    }
                    Log.d("flutter", log);
                }
            }, 100);
        }
    }
}
