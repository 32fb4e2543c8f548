/*
 * Handler contract taking named call arguments and answering later through a channel Result.
 */
package com.evrivel.ue4;

import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

interface TimGetFunc {
    public void call(Map<String, Object> argMap, MethodChannel.Result result);
}
