/*
 * Callback that takes an argument map and answers through a Flutter channel Result.
 */
package com.evrivel.ue4;

import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

interface MethodCallHandler {
    void onMethodCall(Map<String,Object> args,MethodChannel.Result result);
}
