/*
 * Lists the files in the app's download folder, newest first, and lets the user open one, delete
 * it or set it as the phone ringtone. FileScanTask does the scanning. The folder listing and sort
 * run on a pool thread and fill the files array; refreshList then rebuilds the adapter's items
 * from it on the UI thread. A long press records the chosen file name before the context menu
 * appears, and both menu actions read that name. Dialogs are built on the hosting
 * DownloadActivity, and a static accessor exposes this list to other classes.
 */
package com.renrora.bigfileappj06;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrora.app.config.AppConfig;
import com.renrora.app.util.CommonUtils;
import com.renrora.app.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DownloadListViewActivity extends Activity
implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static String logTag = "DownloadListViewActivity";
    private static DownloadListViewActivity instance;
    /**
     * The adapter's backing list; it is cleared and refilled in place, so the adapter keeps the
     * same reference.
     */
    private ArrayList<DownloadItem> items;
    private DownloadListAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private ProgressBar progressBar;
    /**
     * Set by onItemLongClick and read by both context menu actions.
     */
    private String selectedFileName;
    /**
     * Written by scanFiles on the background thread and read by refreshList on the UI thread after
     * the task finishes.
     */
    private File[] files;

    public static DownloadListViewActivity getInstance() { return instance; }

    private void scanFiles() {
        File file = new File(AppConfig.downloadDir);
        // listFiles returns null when the folder is missing or unreadable. That leaves files null,
        // which refreshList treats as an empty folder.
        files = file.listFiles();
        if (files != null)
            Arrays.sort(files, new FileDateComparator());
    }

    private void refreshList() {
        items.clear();

        try {
            // Null and zero files both show the empty view. In that branch the adapter is not
            // notified, since the list view is hidden.
            int nCount = (files == null) ? 0 : files.length;

            if (nCount == 0) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                for (int i = 0;i<nCount;i++) {
                    File f = files[i];
                    DownloadItem item = new DownloadItem();
                    item.setFileName(f.getName());
                    items.add(item);
                }

                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh scan and raises BuyListViewActivity.autoDownload; the rows change only later,
     * when the task's onPostExecute runs.
     */
    public void reload()
    {
        // Download List
        new FileScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
        BuyListViewActivity.autoDownload = true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        // Menu ids match those added in onCreateContextMenu: 1 deletes and 2 sets a ringtone. Any
        // other id returns false.
        switch(item.getItemId()) {
            case 1: {
                new AlertDialog.Builder(DownloadActivity.instance)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("알림")
                .setMessage("삭제하시겠습니까?")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The path is plain concatenation, so it names a file in the folder only
                        // if downloadDir ends with a separator. After the delete, the folder is
                        // rescanned so the row disappears.
                        new File(AppConfig.downloadDir+selectedFileName).delete();
                        new FileScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
                        BuyListViewActivity.autoDownload = true;
                    }
                })
                .setNegativeButton("취소", null)
                .show();
                return true;
            }
            case 2: {
                String fileName = selectedFileName;
                // The extension is the text after the last dot, and the title is the name before
                // it. For example, "Song.MP3" gives extension "mp3" and title "song".
                String fileextension = fileName.substring(fileName.lastIndexOf(".") + 1,fileName.length()).toLowerCase();
                String title = fileName.substring(0,fileName.length()-fileextension.length()-1).toLowerCase();
                AlertDialog.Builder builder;

                if (fileextension.equals("mp3")) {
                    // The file is copied into the public ringtones folder, and the MediaStore row
                    // points at that copy, not at the file in the download folder.
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
                    CommonUtils.copyFile(AppConfig.downloadDir + selectedFileName, path + "/" + selectedFileName);
                    File k = new File(path, selectedFileName);
        
                    //벨소리에 추가           
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, title);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                    values.put(MediaStore.Audio.Media.ARTIST, "cssounds ");
        
                    // Only the ringtone flag is set, so the entry is marked as a ringtone and not
                    // as a notification, alarm or music.
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        
                    // The content URI returned by the insert becomes the system default ringtone.
                    Uri newUri = getContentResolver().insert(uri, values);
                    RingtoneManager.setActualDefaultRingtoneUri(DownloadActivity.instance, RingtoneManager.TYPE_RINGTONE, newUri);
        
                    builder = new AlertDialog.Builder(DownloadActivity.instance)
                    .setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림").setMessage("벨소리로 지정되었습니다..")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                else {
                    // Any extension other than mp3, compared case-insensitively, only shows a
                    // notice.
                    builder = new AlertDialog.Builder(DownloadActivity.instance)
                    .setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림").setMessage("벨소리는 mp3만 가능합니다.")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }

                builder.show();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static instance is assigned before super.onCreate, so getInstance already returns
        // this activity during creation.
        instance = this;

        super.onCreate(savedInstanceState);
        Logger.debug(logTag, "onCreate");

        setContentView(R.layout.download_list_view);

        listView = (ListView)findViewById(R.id.custom_download_list);
        emptyView = (TextView)findViewById(R.id.empty);
        items = new ArrayList<DownloadItem>();

        adapter = new DownloadListAdapter(this, R.layout.download_child_row, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Registering the list makes a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        progressBar = (ProgressBar)findViewById(R.id.progress_small);

        new FileScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.add(0, 1, 0, "삭제");
        menu.add(0, 2, 0, "벨소리 지정");

        // Each title is wrapped in a span at 80% of the normal text size.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem sub = menu.getItem(i);
            SpannableString spanString = new SpannableString(menu.getItem(i).getTitle().toString());
            int end = spanString.length();
            spanString.setSpan(new RelativeSizeSpan(0.8f), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sub.setTitle(spanString);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String fileName = items.get(position).getFileName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // For a name without a dot, the extension is the whole name, lowercased.
        String fileextension = fileName.substring(fileName.lastIndexOf(".") + 1,fileName.length()).toLowerCase();
        String mimeType;

        File file = new File(AppConfig.downloadDir+fileName);
        // The file is shared through a FileProvider content URI whose authority is the package
        // name plus ".provider". The read-grant flag set above lets the viewing app open it.
        final Uri convertedUri = FileProvider.getUriForFile(this, getPackageName()+".provider", file);

        if (fileextension.equals("mp4"))
            mimeType = "video/*";
        else {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(fileextension);
        }

        intent.setDataAndType(convertedUri, mimeType);

        // If no app can view the type, the failure is only logged and nothing opens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("YourLogTag","Couldn't find activity to view mimetype: video/*");
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedFileName = items.get(position).getFileName();
        // Returns false so the long press is not consumed and the context menu still opens.
        return false;
    }

    /**
     * Orders files by last-modified time, newest first. For a file modified at 100 against one at
     * 200, compare returns Long.compare(200, 100) = 1, so the newer file sorts first.
     */
    public class FileDateComparator implements Comparator{
   
        public int compareByModified(File file1, File file2) {
            return Long.compare(file2.lastModified(), file1.lastModified());
        }
   
        @Override
        public int compare(Object o1, Object o2) {
            return compareByModified((File)o1, (File)o2);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves as in DownloadActivity: queue returnUrl when it is set, switch to tab 0,
        // and consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!StartActivity.returnUrl.equals("")) {
                ArchiveActivity.setPendingUrl(StartActivity.returnUrl);
            }
            StartActivity.selectTab(0);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            // 앱종료
            new AlertDialog.Builder(DownloadActivity.instance)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("알림")
                .setMessage(CommonUtils.getFinishAlertResId())
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    // Yes finishes this list activity; No only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    finish();
                   }
                })
                .setNegativeButton("No", null)
                .show();

             return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The String argument passed to execute is ignored; only the scan and the UI updates around it
     * matter.
     */
    private class FileScanTask extends AsyncTask<String, Integer, Void> {
        protected Void doInBackground(String... param) {
            scanFilesInBackground(param);
            return null;
        }
        /**
         * Runs on the UI thread before the scan and shows the small progress bar.
         */
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
        protected void onProgressUpdate(Integer... progress) {
            onProgressValues(progress);
        }
        /**
         * Runs on the UI thread after doInBackground returns, so refreshList may touch views and
         * the adapter.
         */
        protected void onPostExecute(Void result) {
            onFilesScanned(result);
        }
        protected Void scanFilesInBackground(String... param) {
            scanFiles();
            return null;
        }
        protected void onProgressValues(Integer... progress) {

        }
        protected void onFilesScanned(Void result) {
            refreshList();
            progressBar.setVisibility(View.GONE);
        }
    }
}
