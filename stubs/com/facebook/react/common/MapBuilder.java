/* Stand-in for React Native's bridge; see README.md. */
package com.facebook.react.common;

import java.util.HashMap;

/**
 * Only the one-pair and four-pair forms are here; React Native's MapBuilder has forms for other
 * numbers of pairs too.
 */
public class MapBuilder {
    public static <K, V> HashMap<K, V> of(K k1, V v1) {
        HashMap<K, V> map = new HashMap<>();
        map.put(k1, v1);
        return map;
    }

    public static <K, V> HashMap<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4) {
        HashMap<K, V> map = of(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        map.put(k4, v4);
        return map;
    }
}
