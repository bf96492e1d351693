// Stand-in for OkGo (com.lzy.okgo), which no registry serves: only the members this app calls.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Set;

/** Request headers by name, in the order they were put. */
public class HttpHeaders {

    private final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    /** A null value is not kept (okhttp can't send it). */
    public void put(String name, String value) {
        if (value != null) {
            headersMap.put(name, value);
        }
    }

    public void remove(String name) {
        headersMap.remove(name);
    }

    public String get(String name) {
        return headersMap.get(name);
    }

    public Set<String> getNames() {
        return headersMap.keySet();
    }
}
