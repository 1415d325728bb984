/*
 * Builds the gateway base URL once, at class load, by inserting a formatted brand name into a
 * fixed host pattern, and returns it through a singleton getter.
 */
package app.core;

public final class ApiConfig {
    public static final ApiConfig INSTANCE = new ApiConfig();
    public static final String BASE_URL = "https://gateway." + NameFormatter.format(BrandNames.Companion.getName()) + "host.example";

    public final String getBaseUrl() {
        return BASE_URL;
    }
}
