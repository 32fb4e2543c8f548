/*
 * Callback that takes a string-keyed argument map and returns any result.
 */
package com.evrivel.ue4;

import java.util.Map;

interface MapHandler {
    Object process(Map<String,Object> args);
}
