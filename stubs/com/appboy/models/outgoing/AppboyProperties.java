// Stand-in for the Appboy (Braze) SDK event properties: a plain map; does no marketing, analytics or push work.
package com.appboy.models.outgoing;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppboyProperties {

    private final Map<String, Object> mProperties = new LinkedHashMap<String, Object>();

    public AppboyProperties addProperty(String key, String value) {
        mProperties.put(key, value);
        return this;
    }

    public AppboyProperties addProperty(String key, int value) {
        mProperties.put(key, value);
        return this;
    }

    public Map<String, Object> getProperties() {
        return new LinkedHashMap<String, Object>(mProperties);
    }
}
