/*
 * Joins a recorded video's fragments into one cache file by streaming each fragment's HTTP body,
 * in array order, into a single ".part" file. doInBackground opens that one stream and hands it to
 * download() once per uid, so every fragment is appended right after the one before it. Any
 * non-zero result from download(), a cancellation or an I/O error deletes the partial file and
 * ends the run. Only after every fragment is written is the file renamed to its final name. The
 * result reaches the listener through onPostExecute.
 */
package com.sylemex.sentiolibrary.stream;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads the fragments of a recorded video (GET api_url/api/1.0/camera/video?uid=&api_key=)
 * one after another and joins them into one file in the cache directory: "<first uid>.mp4" when
 * all fragmentCount fragments are there, "<first uid>_tmp.mp4" while the recording still lacks
 * fragments. The listener gets 0 on success, the server's error_code (538: views limit reached)
 * or -1 on any other failure.
 */
public final class ZalnovelVideoDownloader extends AsyncTask<Void, Void, Integer> {

    public interface OnDownloadFinishedListener {
        void onDownloadFinished(int result);
    }

    public final String[] fragments;
    public final int fragmentCount;
    public final String token;
    public final String directory;
    public final String apiUrl;
    public OnDownloadFinishedListener listener;

    public ZalnovelVideoDownloader(String[] fragments, int fragmentCount, String token, String directory, String apiUrl) {
        this.fragments = fragments;
        this.fragmentCount = fragmentCount;
        this.token = token;
        this.directory = directory;
        this.apiUrl = apiUrl;
    }

    public void setOnDownloadFinishedListener(OnDownloadFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // The name comes from the first uid. For example, 3 fragments with fragmentCount 5 give
        // "<uid>_tmp.mp4". directory is joined by plain concatenation, so it must end with a path
        // separator.
        String name = this.fragments[0] + (this.fragments.length == this.fragmentCount ? ".mp4" : "_tmp.mp4");
        File target = new File(this.directory + name);
        File partial = new File(this.directory + name + ".part");
        // One stream serves every fragment, and try-with-resources closes it before the rename
        // below.
        try (OutputStream out = new FileOutputStream(partial)) {
            for (String uid : this.fragments) {
                // Cancellation is checked between fragments, and the partial file is deleted so no
                // half-written video is left behind.
                if (isCancelled()) {
                    partial.delete();
                    return -1;
                }
                int result = download(uid, out);
                // The first failure stops the loop, so later fragments are never requested.
                if (result != 0) {
                    partial.delete();
                    return result;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            partial.delete();
            return -1;
        }
        // Only a complete download takes the name the player looks for.
        if (!partial.renameTo(target)) {
            partial.delete();
            return -1;
        }
        return 0;
    }

    /** Appends one fragment to out; returns 0, the server's error_code, or -1. */
    private int download(String uid, OutputStream out) throws IOException {
        // A null uid or token is sent as an empty value. URL encoding keeps characters such as '&'
        // from breaking the query.
        String query = "uid=" + URLEncoder.encode(uid == null ? "" : uid, "UTF-8")
                + "&api_key=" + URLEncoder.encode(this.token == null ? "" : this.token, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(this.apiUrl + "/api/1.0/camera/video?" + query).openConnection();
        try {
            // getResponseCode sends the request and waits for the status line.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                InputStream error = connection.getErrorStream();
                if (error == null)
                    return -1;
                try {
                    // The error body is read as JSON. A body that is not JSON, or has no
                    // error_code, gives -1.
                    return new JSONObject(new String(readAll(error), "UTF-8")).optInt("error_code", -1);
                } catch (Exception e) {
                    return -1;
                }
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Cancellation is also checked while a fragment streams. The -1 makes the
                    // caller delete the partial file.
                    if (isCancelled())
                        return -1;
                    out.write(buffer, 0, read);
                }
            }
            return 0;
        } finally {
            // The finally block disconnects on every return path, including the early error
            // returns.
            connection.disconnect();
        }
    }

    /**
     * Closes the stream it is given once everything is read.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1)
                bytes.write(buffer, 0, read);
            return bytes.toByteArray();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // onPostExecute runs on the main thread, and AsyncTask does not call it after a
        // cancellation.
        if (this.listener != null)
            this.listener.onDownloadFinished(result);
    }
}
