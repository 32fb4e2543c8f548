package com.evrivel.ue4;

import java.util.Map;

/**
 * Asynchronous channel function. It must answer through result exactly once.
 */
interface TimGetFunc {
    public void call(Map<String, Object> argMap, e.a.b.a.i.d_2 result);
}
