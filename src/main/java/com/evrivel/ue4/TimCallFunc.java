/*
 * Handler contract taking named call arguments and returning the result directly.
 */
package com.evrivel.ue4;

import java.util.Map;

interface TimCallFunc {
    public Object call(Map<String, Object> argMap);
}
