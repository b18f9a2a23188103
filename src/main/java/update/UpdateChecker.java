/*
 * Builds, without running it, the HTTP call that asks the versions endpoint about one app, with
 * the app's packageId as the appId query value; UpdateCheckTask executes it and AppAdapter
 * enqueues it.
 */
package update;

import java.io.IOException;

import app.model.AppInfo;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import util.HttpClientFactory;

public final class UpdateChecker {
    private static final String VERSIONS_URL = "https://apps.example:40431/api/v1/versions";

    public static Call newVersionsCall(AppInfo info) throws IOException {
        HttpUrl url = HttpUrl.get(VERSIONS_URL).newBuilder()
                .addQueryParameter("appId", info.packageId)
                .build();
        return HttpClientFactory.getClient().newCall(new Request.Builder().url(url).build());
    }

    public interface Callback extends AppInfo.ExtraMarker {
        void onResult(boolean available);
    }
}
