/*
 * An OkHttp callback that saves a download reply to a cached APK file and hands that file to the
 * system package installer. Network failures and non-200 replies are posted to the main thread as
 * error runnables. After a handled reply, the progress bar is hidden through HideProgressRunnable.
 * The same file name in the cache directory is reused, so each download overwrites the one before
 * it. From Android N on, the file is shared through a FileProvider content URI with a read grant;
 * older versions pass a plain file URI.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import app.model.AppInfo;
import config.AppFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class DownloadCallback implements Callback {

    public final ProgressBar progressBar;
    public final Context context;
    public final View container;
    public final AppInfo item;

    public DownloadCallback(ProgressBar progressBar, Context context, View container, AppInfo item) {
        this.progressBar = progressBar;
        this.context = context;
        this.container = container;
        this.item = item;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // Network failures and IO errors while saving both end here; the runnable hides the
        // progress bar and shows the exception's localized message.
        new Handler(Looper.getMainLooper()).post(new ShowErrorRunnable(this, e));
    }

    @Override
    public final void onResponse(Call call, Response result) {
        OutputStream out = null;
        try {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            // Only 200 counts as success; for example, a 404 posts the reply's status message
            // instead.
            if (result.code() == HttpURLConnection.HTTP_OK) {
                InputStream in = result.body().byteStream();

                File tempFile = new File(context.getCacheDir(), "temp.apk");

                out = new FileOutputStream(tempFile);

                int read;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] bytes = new byte[1024];

                while ((read = in.read(bytes)) != -1) {
                    out.write(bytes, 0, read);
                    out.flush();
                }

                Context activityContext = context;
                String packageId = item.packageId;
                File apk = tempFile;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(activityContext, "com.velrilix.bstore.provider", apk);
                    Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    // The read grant lets the installer open a content URI that otherwise only
                    // this app could read.
                    install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activityContext.startActivity(install);
                } else {
                    Uri fileUri = Uri.fromFile(apk);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                    // The new-task flag lets startActivity work when the context is not an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityContext.startActivity(intent);
                }
            } else {
                uiHandler.post(new ShowResponseErrorRunnable(this, result));
            }
            // Posted after both the success path and the error-status path, so progress hides in
            // either case; after an IOException, ShowErrorRunnable hides it instead.
            uiHandler.post(new HideProgressRunnable(this));
        } catch (IOException e) {
            // An error while copying is reported the same way as a network failure.
            onFailure(call, e);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
        finally {
            // Runs on every path, so the file stream and the reply are released after success, an
            // error status or an exception.
            AppFiles.closeQuietly(out);
            result.close();
        }
    }

    // Rethrows any exception unchanged, including checked ones the method does not declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
