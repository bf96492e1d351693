/*
 * Builds OkHttp requests for the app's backend: plain GET, JSON POST, JSON POST with the login
 * token, multipart uploads of one or several media files, and a file download with progress
 * callbacks. Most methods only build and return a Call without running it, leaving the caller to
 * enqueue or execute it; requestPostSync executes in place and download enqueues itself. The token
 * comes from shared preferences through SPUtils and is sent in a header named by
 * Constant.LOGIN_TOKEN. Upload clients get fixed timeouts and a 10 MiB response cache in the
 * external cache folder, and list uploads compress images first.
 */
package com.prilevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.prilevio.models.ResModel;
import com.prilevio.notify.BroadcastCenter;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {

    private static int code = 10001;
    /**
     * Content type given to the part in both single-file uploads, whatever the file's real format;
     * the list upload looks up a type per file instead.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    /**
     * Shared static map: requestPostSync clears it before each request, and the instance getter
     * and setter read and replace this same static field, so a setReqMap call on any instance
     * affects every caller.
     */
    public static Map<String, Object> reqMap = new HashMap<String, Object>();

    public Map<String, Object> getReqMap() {
        return reqMap;
    }

    public void setReqMap(Map<String, Object> mReqMap) {
        this.reqMap = mReqMap;
    }


    /**
     * Shared client used only by requetsGet; the other methods build a new OkHttpClient per call,
     * so they share neither its connection pool nor its settings.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * GET with no extra headers, so no token is sent; the returned Call has not run yet.
     */
    public static Call requetsGet(String url) {
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        return call;
    }

    /**
     * Sends the JSON string as the body with no token header; nothing is sent until the caller
     * enqueues or executes the returned Call.
     */
    public static Call requestPost(String url, String json) {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Call call = okHttpClient.newCall(request);
        return call;
    }

    /**
     * Returns null when no token is stored (null or empty per CommonUtils.isNullOrEmpty), so
     * callers must check before enqueueing; otherwise the token goes in the header named by
     * Constant.LOGIN_TOKEN.
     */
    public static Call requestPost(Context context, String url, String json) {
        SPUtils SPUtils = new SPUtils(context, Constant.SP_FILE_NAME);
        String token = (String)SPUtils.getSharedPreference(Constant.LOGIN_TOKEN,"");
        Call call = null;
        if (!CommonUtils.isNullOrEmpty(token)) {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            final Request request = new Request.Builder()
                    .url(url)
                    .addHeader(Constant.LOGIN_TOKEN, token)
                    .post(body)
                    .build();

            call = okHttpClient.newCall(request);
        }

        return call;
    }

    /**
     * Blocks on call.execute(), so it must not run on the Android main thread. Exceptions are
     * printed and swallowed; then, or with no token stored, it returns null.
     */
    public static String requestPostSync(Context context, String url, String json) {
        String result = null;
        SPUtils SPUtils = new SPUtils(context, Constant.SP_FILE_NAME);
        String token = (String)SPUtils.getSharedPreference(Constant.LOGIN_TOKEN,"");
        if (!CommonUtils.isNullOrEmpty(token)) {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            // Empties the static reqMap for every user of the class, not just this request, and
            // does so before the request is sent.
            reqMap.clear();
            final Request request = new Request.Builder()
                    .url(url)
                    .addHeader(Constant.LOGIN_TOKEN, token)
                    .post(body)
                    .build();

            Call call = okHttpClient.newCall(request);
            try {
                Response response = call.execute();
                // string() reads the whole body into memory and closes it; result is set before
                // the code check, so a conflict response is still returned to the caller.
                result = response.body().string();
                if (ResModel.getCode(result) == 10001) { //在其它设备登录
                    // Other codes return the body with no side effect; on this code a broadcast
                    // carrying an empty string and Constant.CONFLICT_LOGIN goes out first.
                    BroadcastCenter.sendBroadcastMsg(context, "", Constant.CONFLICT_LOGIN);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Unlike requestPost(Context, ...), this adds the token header even when the stored token is
     * empty, sending the empty default read from SPUtils.
     */
    public static Call requestPostUpload(Context context, String url, File file, String reqJson) {
        SPUtils SPUtils = new SPUtils(context, Constant.SP_FILE_NAME);
        String token = (String)SPUtils.getSharedPreference(Constant.LOGIN_TOKEN,"");

        File sdcache = context.getExternalCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of response cache.
        int cacheSize = 10 * 1024 * 1024;

        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize))
                .build();

        MultipartBody.Builder mbody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        if (file.exists()) {
            String name = file.getName();
            // With "photo.jpg", lastIndexOf gives 5 and the suffix is "jpg"; a name with no dot
            // gives -1 + 1 = 0, so the whole name becomes the suffix.
            String suffix = name.substring(name.lastIndexOf(".")+1);
            // Renames the upload to the current time in milliseconds plus the suffix, so the local
            // file name is not sent.
            name = System.currentTimeMillis() + "." + suffix;
            mbody.addFormDataPart("file", name,
                    RequestBody.create(MEDIA_TYPE_PNG, file));
        }

        if (!CommonUtils.isNullOrEmpty(reqJson)) {
            mbody.addFormDataPart("reqJson", reqJson);
        }

        // If the file is missing and reqJson is empty, no part has been added and
        // MultipartBody.Builder.build() throws IllegalStateException.
        RequestBody requestBody = mbody.build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader(Constant.LOGIN_TOKEN, token)
                .post(requestBody)
                .build();

        Call call = mOkHttpClient.newCall(request);
        return call;

    }

    /**
     * Same client settings and parts as requestPostUpload, except that the file part keeps the
     * file's own name instead of a timestamped one.
     */
    public static Call requestPostUploadHead(Context context, String url, File file, String reqJson) {
        SPUtils SPUtils = new SPUtils(context, Constant.SP_FILE_NAME);
        String token = (String)SPUtils.getSharedPreference(Constant.LOGIN_TOKEN,"");

        File sdcache = context.getExternalCacheDir();
        int cacheSize = 10 * 1024 * 1024;

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();

        MultipartBody.Builder mbody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        if (file.exists()) {
            String name = file.getName();
            mbody.addFormDataPart("file", name,
                    RequestBody.create(MEDIA_TYPE_PNG, file));
        }

        if (!CommonUtils.isNullOrEmpty(reqJson)) {
            mbody.addFormDataPart("reqJson", reqJson);
        }

        RequestBody requestBody = mbody.build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader(Constant.LOGIN_TOKEN, token)
                .post(requestBody)
                .build();

        Call call = mOkHttpClient.newCall(request);
        return call;
    }

    /**
     *发说说
     */
    public static Call requestPostUploadList(Context context, String url, List<File> fileList, String reqJson, List<File> compressList) {
        // fileList entries that are missing, or are neither image, audio nor video, add no part;
        // every added part is named "files", so the server receives one repeated field.
        SPUtils SPUtils = new SPUtils(context, Constant.SP_FILE_NAME);
        String token = (String)SPUtils.getSharedPreference(Constant.LOGIN_TOKEN,"");

        File sdcache = context.getExternalCacheDir();
        int cacheSize = 10 * 1024 * 1024;

        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize))
                .build();

        MultipartBody.Builder mbody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        for (File file : fileList) {
            if (file.exists()) {
                // The MIME type is looked up from the original path and is reused when the
                // compressed file is sent in its place.
                MediaType mimeType = MediaType.parse(MediaFileUtil.getFileType(file.getPath()).mimeType);
                String name = file.getName();

                String suffix = name.substring(name.lastIndexOf(".")+1);
                name = System.currentTimeMillis() + "." + suffix;

                if (MediaFileUtil.isImageFileType(file.getPath())) {
                    File compressedImage = null;
                    try {
                        // Scales the image down to fit 720 x 1080 at quality 75 as PNG, writing it
                        // under Constant.PIC_STORE_PATH in external storage.
                        compressedImage = new Compressor(context)
                                .setMaxWidth(720)
                                .setMaxHeight(1080)
                                .setQuality(75)
                                .setCompressFormat(Bitmap.CompressFormat.PNG)
                                .setDestinationDirectoryPath(Environment.getExternalStorageDirectory() + "/" + Constant.PIC_STORE_PATH)
                                .compressToFile(file);
                        // Only files that compressed without an exception are added to
                        // compressList, a list the caller passes in and keeps after the call.
                        compressList.add(compressedImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If compression threw, compressedImage stays null and the original file is
                    // uploaded instead.
                    if (compressedImage != null) {
                        mbody.addFormDataPart("files", name,
                                RequestBody.create(mimeType, compressedImage));
                    } else {
                        mbody.addFormDataPart("files", name,
                                RequestBody.create(mimeType, file));
                    }

                } else if(MediaFileUtil.isAudioFileType(file.getPath())) {
                    mbody.addFormDataPart("files", name,
                            RequestBody.create(mimeType, file));
                } else if(MediaFileUtil.isVideoFileType(file.getPath())) {
                    mbody.addFormDataPart("files", name,
                            RequestBody.create(mimeType, file));
                }
            }
        }

        if (!CommonUtils.isNullOrEmpty(reqJson)) {
            mbody.addFormDataPart("reqJson", reqJson);
        }

        RequestBody requestBody = mbody.build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader(Constant.LOGIN_TOKEN, token)
                .post(requestBody)
                .build();

        Call call = mOkHttpClient.newCall(request);
        return call;

    }

    /**
     * Runs asynchronously via enqueue; OkHttp calls back on its own worker thread, so the listener
     * methods do not run on the Android main thread.
     */
    public static void download(final String url, final String destFileDir, final String destFileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                // 2048-byte buffer: onDownloading fires once per read, so a 10,240-byte body gives
                // at least five progress calls.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                File dir = new File(destFileDir);
                if (!dir.exists()) {
                    // mkdir creates only the last folder level; when a parent is missing it
                    // returns false without throwing.
                    dir.mkdir();
                }
                File file = new File(dir, destFileName);

                try {
                    is = response.body().byteStream();
                    // A file that can't be created (its folder missing) is reported as a failed
                    // download, and the body is closed below.
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percentage of bytes so far: 1,024 of 4,096 gives 1024 * 1.0f / 4096 *
                        // 100 = 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        listener.onDownloading(progress);
                    }
                    fos.flush();
                    // Success is reported only after the whole body is written and flushed; the
                    // streams are closed afterwards in finally.
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                } finally {
                    // Each close failure is ignored so that an error on one stream does not skip
                    // closing the other.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Download callbacks run on OkHttp's worker thread; onDownloading receives the integer
     * percentage computed after each buffer read.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
