/*
 * Downloads one item's file in the background, resuming from the bytes already on disk with an
 * HTTP Range request, and mirrors progress in the item's button, percent text and spinner.
 * onPreExecute, on the UI thread, registers the task in the shared tasks map under the item key,
 * cancelling any earlier task with that key; it then opens the target file and takes its length as
 * the resume point. download streams into that file and publishes whole-percent progress.
 * onDownloadFinished removes the key and reports failures in a dialog; when the progress bar is
 * full, it strips the downloading tag from the file name, registers ringtones and triggers a media
 * scan.
 */
package com.renrora.download;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrora.app.config.AppConfig;
import com.renrora.app.config.DownloadItemHolder;
import com.renrora.app.util.Logger;
import com.renrora.bigfileappj06.BuyListViewActivity;
import com.renrora.bigfileappj06.DownloadActivity;
import com.renrora.bigfileappj06.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DownloadTask extends AsyncTask {
    private String downloadDir;
    String filePath;
    boolean error;
    boolean networkError;
    String tag="DownloadTask";
    /**
     * Expected size, taken from the item in onPreExecute; it is the denominator of the percent and
     * the mark for an already complete file.
     */
    private long totalBytes;
    private long downloadedBytes; //progress, and resumption point
    private InputStream inputStream;
    private RandomAccessFile randomAccessFile;

    Context context;
    ProgressBar progressBar;
    TextView percentText;
    ImageView imageView;
    LinearLayout layout;
    String key;
    /**
     * -1 before onPreExecute, 0 while preparing, 1 while downloading and 2 when finished;
     * updateProgress reads it to switch from preparing to downloading on the first update.
     */
    int state;

    /**
     * Shared with other tasks and keyed by item key; a task puts itself in when it starts and is
     * removed when it finishes or when its dialog is dismissed.
     */
    HashMap<String, AsyncTask<String, Integer, Void>> tasks;
    DownloadItemHolder item;

    public DownloadTask(Context context, DownloadItemHolder item, HashMap<String, AsyncTask<String, Integer, Void>> tasks) {
        Logger.debug(tag,"DownloadTask");
        this.context = context;
        this.item = item;
        this.tasks = tasks;
        this.progressBar = item.getProgressBar();
        this.percentText = item.getRateView();
        this.imageView = item.getDownloadButton();
        this.layout = item.getSmallProgress();
        this.key = item.getItemKey();
        this.error = false;
        this.networkError = false;
        this.state = -1;

        // Ringtone items are saved into the public ringtones directory, which is created when
        // absent. downloadDir ends in "/" so that file names can be appended to it.
        File filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        // Make sure the path directory exists.
        if(!filePath.exists())
        {
            // Make it, if it doesn't exist
            filePath.mkdirs();
        }

        downloadDir = filePath.toString() + "/";
        Log.d("DOWN","DownPosition"+this.key);

    }

    /**
     * Registers the finished file in MediaStore as a ringtone only, not as a notification, alarm
     * or music, and makes the new row the default ringtone. The file is looked up in the ringtones
     * directory under the name with the downloading tag already removed.
     */
    private void addToRingtones(String fileName) {

        File k = new File(downloadDir, fileName);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, "TwiAppclip");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, "samplestudio ");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        //Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        // The content URI is chosen from the file path, and the row URI returned by insert is the
        // one that becomes the default ringtone.
        Uri newUri = context.getContentResolver().insert(uri, values);

        RingtoneManager.setActualDefaultRingtoneUri(
                context, RingtoneManager.TYPE_RINGTONE, newUri);

    }

    /**
     * The button stays disabled until the first progress update calls showDownloading, or until
     * showFinished.
     */
    private void showPreparing() {
        state = 0;
        item.getDownloadButton().setEnabled(false);
        item.getDownloadButton().setImageResource(R.drawable.btn_download_disable);
        item.getRateView().setVisibility(View.GONE);
        item.getSmallProgress().setVisibility(View.VISIBLE);
    }

    /**
     * Entered on the first progress update; the button is re-enabled with the pause image, and the
     * percent text replaces the spinner.
     */
    private void showDownloading() {
        Logger.debug(tag,"showDownloading");
        state = 1;
        item.getDownloadButton().setEnabled(true);
        item.getDownloadButton().setImageResource(R.drawable.btn_pause);
        item.getRateView().setVisibility(View.VISIBLE);
        item.getSmallProgress().setVisibility(View.GONE);
    }

    /**
     * Used for success, failure and cancellation alike; the button goes back to the download
     * image.
     */
    private void showFinished() {
        Logger.debug(tag,"showFinish");
        state = 2;
        item.getDownloadButton().setEnabled(true);
        item.getDownloadButton().setImageResource(R.drawable.btn_download);
        item.getRateView().setVisibility(View.VISIBLE);
        item.getSmallProgress().setVisibility(View.GONE);
    }

    public int getState() {
        return state;
    }


    /**
     * Runs off the UI thread and depends on onPreExecute having opened randomAccessFile and set
     * downloadedBytes and totalBytes.
     */
    protected Void download(String... params) {
        try {
            // A file whose length already equals the expected size is not fetched again. The bare
            // Exception sets error without networkError, which onDownloadFinished shows as an
            // already downloaded file.
            if (totalBytes > 0 && (downloadedBytes == totalBytes)) throw new Exception();
            URL url = new URL(params[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Asks only for the missing tail: with 500 bytes on disk, the header is bytes=500-.
            connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.connect();

            inputStream =  connection.getInputStream();
            // A server that ignores the range sends the whole file, which is written from the start.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) downloadedBytes = 0;
            // Writing starts at the resume offset, or at 0 after a full response, overwriting
            // rather than appending.
            randomAccessFile.seek(downloadedBytes);

            byte[] bytes = new byte[1024];
            // The local total grows with each read, while downloadedBytes keeps the starting
            // offset that onDownloadFinished compares later.
            long totalDownloaded = downloadedBytes;
            int bytesRead;
            int prevProgress = 0;
            int totalProgress = 0;

            // Checking isCancelled before each read lets a cancel stop the copy between 1024-byte
            // chunks.
            while ( !isCancelled() && (bytesRead = inputStream.read(bytes)) != -1) {
                totalDownloaded += bytesRead;
                // Percent of the expected size, truncated: with totalBytes 2000 and 1010 bytes so
                // far it is 50. It is published only when it rises, so there is at most one update
                // per whole percent.
                totalProgress = (int) ((totalDownloaded * 100) / totalBytes);
                if (prevProgress < totalProgress) {
                    publishProgress(new Integer[]{totalProgress});
                    prevProgress = totalProgress;
                }
                randomAccessFile.write(bytes, 0, bytesRead);
            }

            randomAccessFile.close();
            inputStream.close();
        }  catch (Exception e) {
            // Every failure sets error, a connection or transfer failure also networkError;
            // onDownloadFinished picks the message.
            error = true;
            // IOException and its subclasses, such as timeouts or a malformed URL, count as
            // network failures.
            networkError = e instanceof IOException;
            try {
                randomAccessFile.close();
                if (inputStream != null) inputStream.close();
            } catch (Exception ex) {
            }
        }
        return null;
    }

    public void setItem(DownloadItemHolder item) {
        this.item = item;
    }

    /**
     * Runs on the UI thread after download. The key is removed first, so a new task for the item
     * can start whatever the outcome.
     */
    protected void onDownloadFinished(Void result) {
        showFinished();
        tasks.remove(key);

        if (error) {
            // On a network failure, a notice dialog asks the user to try again later.
            if (networkError) {
                new AlertDialog.Builder(DownloadActivity.instance)
                        .setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
                        .setMessage("네트워크 장애가 발생했습니다. 잠시 후에 다시 이용해 주세요.")
                        .setPositiveButton("Yes"
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        tasks.remove(key);
                                    }
                                }).show();
            }
            else
            {
                // This is the same test download uses to skip a complete file, so the play button
                // is shown with an already-downloaded notice.
                if (totalBytes > 0 && (downloadedBytes == totalBytes)){
                    item.getPlayButton().setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(DownloadActivity.instance)
                            .setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
                            .setMessage("이미 다운로드가 완료된 파일입니다.")
                            .setPositiveButton("Yes"
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            tasks.remove(key);
                                        }
                                    }).show();
                }
                else {
                    // Any other failure ends without a dialog.
                    tasks.remove(key);
                }
            }
        } else {

            // Success is judged by the progress bar being full, so a transfer that ended early
            // leaves the tagged file in place for a later resume.
            if (item.getProgressBar().getMax() == item.getProgressBar().getProgress()) {
                // The final name is filePath with every match of the
                // AppConfig.downloadingTagPattern regex removed.
                new File(filePath).renameTo(new File(filePath.replaceAll(AppConfig.downloadingTagPattern, "")));
                if (item.isRingtone()) {
                    addToRingtones(item.getFileName().replaceAll(AppConfig.downloadingTagPattern, ""));
                }

                String filePath = this.filePath.replaceAll(AppConfig.downloadingTagPattern, "");
                Log.d("MEDIA","new"+filePath);
                // The media scanner is pointed at the renamed file so it is indexed under its
                // final path.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));

                BuyListViewActivity.getInstance().reload();
            }
        }
    }

    /**
     * Receives the percent from download on the UI thread; the first call moves the view from
     * preparing to downloading.
     */
    protected void updateProgress(Integer... values) {
        if (state == 0)
            showDownloading();
        item.getProgressBar().setProgress(values[0]);
        item.getRateView().setText(values[0] + "%");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return download((String) params[0]); // raw executeOnExecutor hands an Object[]
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel. It resets the views and closes
     * the stream and file, ignoring any exception.
     */
    @Override
    protected void onCancelled() {
        try {
            showFinished();
            this.inputStream.close();
            this.randomAccessFile.close();
        }
        catch (Exception ex){

        }
    }

    @Override
    protected void onPostExecute(Object o) {
        onDownloadFinished((Void)o);
    }

    @Override
    protected void onPreExecute() {
        // Ringtone items go to the ringtones directory; the others go to AppConfig.downloadDir.
        filePath = item.isRingtone() ? downloadDir + item.getFileName() : AppConfig.downloadDir + item.getFileName();

        try {
            showPreparing();
            // Only one task per key stays registered: an earlier task for the same item is
            // cancelled and replaced by this one.
            if (tasks.containsKey(key)) {
                tasks.get(key).cancel(true);
            }
            tasks.put(key, this);

            if(!new File(AppConfig.downloadDir).exists()) {
                new File(AppConfig.downloadDir).mkdirs();
            }
            // Mode rw creates the file when it is absent, so a fresh download starts at length 0
            // and a partial one resumes at its current length.
            this.randomAccessFile = new RandomAccessFile(filePath, "rw");
            this.downloadedBytes =  this.randomAccessFile.length() ;
            this.totalBytes = item.getTotalBytes();
        }  catch (Exception e) {
            e.printStackTrace();
            // Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, and a
            // dialog reports a temporary failure.
            this.cancel(true);
            new AlertDialog.Builder(DownloadActivity.instance).setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
                    .setMessage("일시적인 장애가 발생했습니다. 잠시 후에 다시 이용해 주세요.").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tasks.remove(key);
                        }
                    }).show();
        }
    }

    /**
     * The cast works because download publishes an Integer[].
     */
    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[])values);
    }
}
