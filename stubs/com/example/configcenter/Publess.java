// Stand-in for the config-center SDK (not available here): pull() reads the key/value map from a local JSON file
// (system property "configcenter.file", default ./configcenter.json; none = empty map), runs the entity's parser
// (class <entity name without "Entity">$Parser beside it) and emits its result.
package com.example.configcenter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;

public class Publess<T> {
    private static final Gson GSON = new Gson();
    private static final Logger LOGGER = new Logger();

    private final Class<T> entityClass;

    private Publess(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    public static <T> Publess<T> of(Class<T> entityClass) {
        return new Publess<>(entityClass);
    }

    public static Gson gson() {
        return GSON;
    }

    public static Logger logger() {
        return LOGGER;
    }

    @SuppressWarnings("unchecked")
    public Single<T> pull() {
        return Single.fromCallable(() -> {
            String name = entityClass.getName().replaceFirst("Entity$", "") + "$Parser";
            DataParser<T> parser = (DataParser<T>) Class.forName(name).getDeclaredConstructor().newInstance();
            return parser.parse(readConfig());
        });
    }

    private static Map<String, String> readConfig() throws Exception {
        Map<String, String> config = new HashMap<>();
        File file = new File(System.getProperty("configcenter.file", "configcenter.json"));
        if (!file.exists()) {
            return config;
        }
        try (Reader reader = new FileReader(file)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                JsonElement value = entry.getValue();
                config.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return config;
    }

    public static class Logger {
        public void e(Throwable t) {
            Log.e("Publess", "config error", t);
        }
    }
}
