/*
 * The request body is built on the calling thread; the POST and the parsing run on a
 * BackgroundTask worker, which returns either the parsed value or the caught Throwable as one
 * Object. onResult, on the main looper, hides the loading window and then routes that Object to
 * onNext or onError.
 */
package r4u2.avtb.bukk.tracking;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import r4u2.avtb.bukk.net.ResponseObserver;
import r4u2.avtb.bukk.util.BackgroundTask;
import r4u2.avtb.bukk.util.JsonUtil;

import tx.hnzy.bb.R;
import tx.hnzy.bb.model.request.BaseRequest;
import tx.hnzy.bb.model.response.ParamResponse;
import tx.hnzy.bb.window.LoadingWindow;

/**
 * Posts a request as JSON to the game server: the common params overlaid with the request's own
 * fields. The answer reaches the observer on the main looper, as the observer's type argument
 * (String gives the raw body). A network failure, an answer with a resCode other than 0 and a
 * throw in onNext all reach onError.
 */
public class ApiClient {

    private static final Gson gson = new Gson();

    public static <T> void send(BaseRequest request, ResponseObserver<T> observer) {
        sendWithFlag(request, observer, false);
    }

    /**
     * With showLoading, the loading window stays up while the request is out.
     */
    public static <T> void sendWithFlag(BaseRequest request, final ResponseObserver<T> observer, final boolean showLoading) {
        // Built first, so a throw here reaches the caller directly, before any loading window
        // opens.
        final String body = buildBody(request);
        if (showLoading) {
            LoadingWindow.showWindow();
        }
        BackgroundTask.execute(new BackgroundTask.TaskCallback<Object>() {
            @Override
            public Object call() {
                try {
                    // Any failure is returned rather than thrown, because BackgroundTask would
                    // only log it and pass null on.
                    return read(post(body), observer);
                } catch (Throwable e) {
                    return e;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Object result) {
                if (showLoading) {
                    // call() never throws, so onResult always runs and the window shown above is
                    // always hidden.
                    LoadingWindow.hideWindow();
                }
                if (result instanceof Throwable) {
                    observer.onError((Throwable) result);
                    return;
                }
                try {
                    // The cast holds because read built the value from the same observer's type
                    // argument.
                    observer.onNext((T) result);
                } catch (Throwable e) {
                    observer.onError(e);
                }
            }
        });
    }

    private static String buildBody(BaseRequest request) {
        // Request fields are laid over the common params, and a key present in both takes the
        // request's value; Gson leaves null fields out by default, so an unset request field keeps
        // the common value.
        Map<String, Object> params = RewardBridge.buildCommonParams();
        JsonObject body = gson.toJsonTree(params).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : gson.toJsonTree(request).getAsJsonObject().entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        return body.toString();
    }

    private static String post(String body) throws IOException {
        // Needs ActivityProvider.init to have run, since the URL comes from the application
        // context's resources.
        URL url = new URL(ActivityProvider.getContext().getString(R.string.server_url));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Only 200 counts: a 500 answer fails as IOException "HTTP 500", and so does a 204.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 only at end of stream, so the loop runs until the whole body is
                // in.
                while ((n = in.read(buffer)) >= 0) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // In finally, so the connection is released on every path, error or not.
            connection.disconnect();
        }
    }

    private static Object read(String raw, ResponseObserver<?> observer) throws IOException {
        ParamResponse envelope = JsonUtil.fromJson(raw, ParamResponse.class);
        // Gson gives null for an empty body, which fails as "empty answer"; a resCode of 3 fails
        // with the envelope's msg.
        if (envelope == null || envelope.getResCode() != 0) {
            throw new IOException(envelope == null ? "empty answer" : envelope.getMsg());
        }
        // Needs the observer to be a direct generic subclass such as new ResponseObserver<Foo>()
        // {}; otherwise the cast throws and onError gets that exception.
        Type type = ((ParameterizedType) observer.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type == String.class) {
            return raw;
        }
        // The whole body is parsed again as T, so T's fields are read from the same top-level JSON
        // object that holds resCode.
        return JsonUtil.fromJson(raw, (Class<?>) type);
    }
}
