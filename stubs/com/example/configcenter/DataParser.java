// Stand-in for the config-center SDK (not available here): turns the config's key/value map into an entity.
package com.example.configcenter;

import java.util.Map;

public interface DataParser<T> {
    T parse(Map<String, String> config);
}
