/*
 * Keeps one resource's image file current by reading an HTTP or FTP source on its own thread and
 * writing the bytes to that resource's dynamic image file. run loops until the task is cancelled.
 * It opens the source whenever no input stream is open, waiting 10 seconds after a failure, and
 * then asks the downloader for the next chunk. The downloader calls back onDataChunk, which writes
 * into the file. At the end of a stream, onDataChunk closes the file, tells the result listener,
 * and for a non-multipart source sleeps for the refresh time. When a chunk read or a write fails,
 * both streams are closed so the next pass reopens the source.
 */
package com.weltero.tpc.tp4.resource;

import android.text.TextUtils;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.tp4.model.info.Resource;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;
import com.weltero.tpc.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

final class DownloadImageTask implements Runnable, ImageDownloader.DownloadChunkListener {

    /**
     * Used when the URL carries no port, that is when getPort returns -1.
     */
    public static final int defaultFtpPort = 21;
    /**
     * Turns the refresh time in seconds into the milliseconds that sleep takes, so a refresh of 5
     * sleeps 5000 ms.
     */
    public static final int MILLISECONDS_FACTOR = 1000;
    private final FileManager fileManager = FileManager.getInstance();
    private final ResultListener resultListener;
    private String url;
    private String httpAuth;
    private int refreshTime;
    private String resourceName;
    private Thread thread;
    private FTPClient ftp = null;
    private boolean isFtp = false;
    private String type;
    private ImageDownloader downloader = null;
    private FileOutputStream fileOutputStream = null;
    private InputStream inputStream = null;
    /**
     * cancel is public and may run on another thread than run. The atomic flag lets run see it,
     * and compareAndSet makes cancel act only once.
     */
    private AtomicBoolean isCancelled = new AtomicBoolean(false);
    /**
     * Reused for copying the placeholder image, 1024 bytes per read.
     */
    private final byte[] innerBuffer = new byte[1024];

    public DownloadImageTask(Resource resource, ResultListener resultListener) {
        this.resultListener = resultListener;
        url = ModelsHelper.getHttpUrl(resource);
        httpAuth = ModelsHelper.getHttpAuth(resource);
        refreshTime = resource.refresh;
        resourceName = resource.name;
        // Every protocol that is not HTTP is handled as FTP.
        isFtp = !ModelsHelper.isHttpProtocol(resource);
    }

    @Override
    public void onDataChunk(byte[] data, int offset, int length, boolean endOfStream, boolean tooLargeFile) {
        // A multipart source never counts as a single frame and never sleeps between images.
        boolean isMjpeg = downloader instanceof MjpegDownloader;
        if (tooLargeFile) {
            saveAsTooLargeAndSwap(isMjpeg);
        } else {
            saveChunkAndSwap(data, offset, length, endOfStream, isMjpeg);
        }
    }

    private void saveChunkAndSwap(byte[] data, int offset, int length, boolean endOfStream, boolean isMjpeg) {
        // The file is opened lazily on the first chunk. If it cannot be opened, the chunk is
        // dropped.
        if (fileOutputStream != null || openFileStream()) {
            boolean success = true;
            if (length != 0) {
                try {
                    fileOutputStream.write(data, offset, length);
                } catch (IOException e) {
                    Logger.d(e);
                    success = false;
                }
            } else if (!endOfStream) {
                closeFileStream();
                File potentiallyPartlyFile = fileManager.getDynamicImageFile(resourceName);
                if (potentiallyPartlyFile != null && !potentiallyPartlyFile.delete()) {
                    Logger.d("File %s was not deleted", potentiallyPartlyFile.getAbsolutePath());
                }
            }
            if (success) {
                if (endOfStream) {
                    fireNewImageAvailableEvent(isMjpeg);
                }
            } else {
                closeFileStream();
                closeStream();
            }
        }
    }

    private void saveAsTooLargeAndSwap(boolean isMjpeg) {
        // A new FileOutputStream without append truncates the file, so the placeholder replaces
        // whatever was written so far.
        if (fileOutputStream != null) {
            closeFileStream();
        }
        if (openFileStream()) {
            InputStream error = null;
            try {
                error = Application.getContext().getResources().openRawResource(R.drawable.toolargeimage);
            } catch (Exception e) {
                Logger.d(e.toString());
            }
            boolean success = true;
            if (error != null) {
                try {
                    int count;
                    while ((count = error.read(innerBuffer)) != -1) {
                        fileOutputStream.write(innerBuffer, 0, count);
                    }
                } catch (IOException e) {
                    Logger.w(e);
                    success = false;
                } finally {
                    try {
                        error.close();
                    } catch (IOException e) {
                        Logger.w(e);
                    }
                }
            } else {
                success = false;
            }
            // The file is already closed here, so the close inside fireNewImageAvailableEvent
            // finds nothing open and returns true.
            closeFileStream();
            if (success) {
                fireNewImageAvailableEvent(isMjpeg);
            }
        }
    }

    @Override
    public void run() {
        while (!isCancelled.get()) {
            if (!reopenResourceStream()) {
                try {
                    // Waits 10 seconds before the next try. An interrupt from cancel cuts the wait
                    // short, its flag is cleared, and the loop condition then sees the
                    // cancellation.
                    Thread.sleep(10000);
                    continue;
                } catch (InterruptedException e) {
                    Thread.interrupted();
                    continue;
                }
            }
            // When downloadChunk returns false, the source is reopened on the next iteration,
            // while an FTP task without a refresh time cancels itself.
            if (downloader != null && !downloader.downloadChunk()) {
                closeFileStream();
                closeStream();
                // An FTP source with a refresh time of 0 is fetched once: after its stream ends,
                // the task cancels itself.
                if (isFtp && refreshTime == 0) {
                    cancel();
                }
            }
        }
        // Runs only after cancellation. The FTP client is dropped so nothing reuses it.
        closeStream();
        closeFileStream();
        ftp = null;
    }

    public void cancel() {
        // Only the first call interrupts the thread, which wakes it from either sleep.
        if (isCancelled.compareAndSet(false, true)) {
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }
    }

    private boolean openFileStream() {
        boolean isHandlerCreated;
        try {
            // Creates the file or truncates an existing one.
            fileOutputStream = new FileOutputStream(fileManager.getDynamicImageFile(resourceName));
            isHandlerCreated = true;
        } catch (FileNotFoundException e) {
            Logger.d(e);
            isHandlerCreated = false;
        }
        return isHandlerCreated;
    }

    /**
     * Reports whether the URL, the auth or the refresh time differ from the stored values, and
     * stores the new ones either way. A second call with the same resource therefore returns
     * false. It does not reopen the stream.
     */
    public boolean hasChanged(Resource resource) {
        boolean isChanged = false;
        String newUrl = ModelsHelper.getHttpUrl(resource);
        String newAuth = ModelsHelper.getHttpAuth(resource);
        boolean isUrlChaged = newUrl != null && !newUrl.equalsIgnoreCase(url) || newUrl == null && url != null;
        boolean isAuthChaged = newAuth != null && !newAuth.equals(httpAuth) || newAuth == null && httpAuth != null;
        boolean isRefreshChanged = refreshTime != resource.refresh;
        url = newUrl;
        httpAuth = newAuth;
        refreshTime = resource.refresh;
        if (isUrlChaged || isAuthChaged || isRefreshChanged) {
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Setting inputStream to null is what makes reopenResourceStream open the source again.
     */
    private synchronized void closeStream() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.d(e.toString());
            } finally {
                inputStream = null;
            }
        }
        if (isFtp) {
            ftpDisconnect();
        }
    }

    /**
     * Returns null on every failure, because IO errors are logged rather than thrown. The same
     * client is reused, and any earlier connection is dropped first.
     */
    private InputStream ftpInputStream(URL targetUrl) throws IOException {
        InputStream stream = null;
        try {
            if (ftp == null) {
                ftp = new FTPClient();
            } else if (ftp.isConnected()) {
                ftp.disconnect();
            }
            int port = targetUrl.getPort();
            if (port == -1) {
                port = defaultFtpPort;
            }
            // Both the connect and data timeouts are 5 seconds.
            ftp.setDataTimeout(5000);
            ftp.setConnectTimeout(5000);
            ftp.connect(targetUrl.getHost(), port);
            String username = "anonymous";
            String password = "";
            // Credentials come from the user info before '@', otherwise anonymous with an empty
            // password. For example, "u:p@h:2121" gives u and p, and "u@h:2121" gives u and "".
            String userInfo = targetUrl.getUserInfo();
            if (userInfo != null) {
                String[] userAndPassword = userInfo.split(":", 2);
                username = userAndPassword[0];
                password = userAndPassword.length > 1 ? userAndPassword[1] : "";
            }
            ftp.login(username, password);
            int reply = ftp.getReplyCode();
            // The file is fetched only after a positive login reply, using passive mode and binary
            // transfer. getFile also includes any query part of the URL.
            if (FTPReply.isPositiveCompletion(reply)) {
                ftp.enterLocalPassiveMode();
                if (ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
                    stream = ftp.retrieveFileStream(targetUrl.getFile());
                }
                if (stream == null) {
                    ftp.logout();
                    ftp.disconnect();
                }
            } else {
                ftp.disconnect();
            }
        } catch (SocketException ex) {
            Logger.i(ex.toString());
        } catch (IOException ex) {
            Logger.i("%s %s", targetUrl, ex.toString());
        }
        return stream;
    }

    /**
     * Keeps the client object so that ftpInputStream can reuse it.
     */
    private void ftpDisconnect() {
        if (ftp != null) {
            try {
                if (ftp.isConnected()) {
                    ftp.disconnect();
                }
            } catch (IOException ex) {
                Logger.w(ex.toString());
            }
        }
    }

    /**
     * Returns true at once when a stream is already open. An empty URL returns false, so run waits
     * before trying again.
     */
    private boolean reopenResourceStream() {
        boolean success = true;
        if (inputStream == null) {
            if (TextUtils.isEmpty(url)) {
                success = false;
            } else {
                if (isFtp) {
                    try {
                        inputStream = null;
                        inputStream = ftpInputStream(new URL(url));
                    } catch (Exception ignored) {
                        Logger.i(ignored.toString());
                        return false;
                    }
                    // No content type is known for FTP, so attachDownloader picks the raw
                    // downloader.
                    type = null;
                } else {
                    URLConnection connection;
                    try {
                        connection = new URL(url).openConnection();
                    } catch (Exception ignored) {
                        Logger.e(ignored);
                        return false;
                    }
                    if (!TextUtils.isEmpty(httpAuth)) {
                        // httpAuth is sent as given, after "Basic ".
                        connection.setRequestProperty("Authorization", "Basic " + httpAuth);
                    }
                    connection.setReadTimeout(5000);
                    connection.setConnectTimeout(5000);
                    type = connection.getContentType();
                    try {
                        inputStream = connection.getInputStream();
                    } catch (Exception ex) {
                        Logger.d("Failed to open stream for [%s] reason: %s", resourceName, ex.toString());
                        return false;
                    }
                }
                // The first successful open picks the downloader from the content type. Later
                // reopens hand the new stream to that same downloader, so its kind never changes
                // afterwards. An FTP source that gave no stream fails, so run waits before retrying.
                if (downloader == null && inputStream != null) {
                    attachDownloader();
                    // A content type with no matching downloader closes the source and fails. run
                    // then waits 10 seconds and tries again.
                    if (downloader == null) {
                        closeStream();
                        success = false;
                    }
                } else if (inputStream != null) {
                    downloader.updateSourceStream(inputStream);
                } else {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Types that start with image/, text/ or nothing map to the raw downloader, and multipart/
     * maps to the MJPEG downloader. Any other type leaves downloader null.
     */
    private void attachDownloader() {
        if (downloader == null && inputStream != null) {
            // an unknown content type (e.g. FTP) is treated as a single raw image
            if (type == null || type.startsWith("image/") || type.startsWith("text/")) {
                downloader = new RawDownloader(this, inputStream);
            } else if (type.startsWith("multipart/")) {
                downloader = new MjpegDownloader(this, inputStream);
            }
        }
    }

    /**
     * Fires only when the file closed cleanly and the task is not cancelled. isSingleFrame is true
     * only for a non-multipart source with a refresh time of 0. With a refresh time of 30, the
     * downloader thread then sleeps 30000 ms before the next chunk.
     */
    private void fireNewImageAvailableEvent(boolean isMjpeg) {
        if (closeFileStream() && !isCancelled.get()) {
            resultListener.onImageDownloadFinish(resourceName, !isMjpeg && refreshTime == 0);
            if (!isMjpeg && refreshTime > 0) {
                try {
                    Thread.sleep(refreshTime * MILLISECONDS_FACTOR);
                } catch (InterruptedException e) {
                    Thread.interrupted();
                }
            }
        }
    }

    /**
     * Returns true when no file is open. If flush or close fails, the field stays set and false is
     * returned.
     */
    private boolean closeFileStream() {
        if (fileOutputStream != null) {
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
                fileOutputStream = null;
            } catch (IOException e) {
                Logger.d(e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Starts at most one thread. A cancelled task never starts again, even though cancel clears
     * thread.
     */
    public void start() {
        if (thread == null && !isCancelled.get()) {
            thread = new Thread(this);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }

    /**
     * Called on the download thread each time a complete image file is ready.
     */
    public interface ResultListener {

        void onImageDownloadFinish(String imageName, boolean isSingleFrame);
    }
}
