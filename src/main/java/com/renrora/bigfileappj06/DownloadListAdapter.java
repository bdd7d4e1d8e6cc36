/*
 * Lists DownloadItem rows by file name and gives each row a delete button. Clicking delete stores
 * that row's file name in rmName and opens a confirmation dialog on DownloadActivity.instance. On
 * confirmation, the file AppConfig.downloadDir + name is deleted and DownloadListViewActivity's
 * instance is asked to reload. rmName is one field shared by every row, so the dialog acts on the
 * most recently clicked name.
 */
package com.renrora.bigfileappj06;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.renrora.app.config.AppConfig;
import com.renrora.app.config.DownloadItemHolder;

import java.io.File;
import java.util.ArrayList;

public class DownloadListAdapter extends ArrayAdapter<DownloadItem> {
  private Context context;
  private int itemLayoutId;
  private ArrayList<DownloadItem> items;
  private String rmName;

  private LayoutInflater inflater;

  public DownloadListAdapter(Context context, int itemLayoutResId, ArrayList<DownloadItem> items) {
    super(context, itemLayoutResId, items);

    this.context = context;
    this.itemLayoutId = itemLayoutResId;
    this.items = items;
    // The inflater is fetched once here and reused for every new row in getView.
    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public View getView(int nPos, View convertView, ViewGroup parent) {
    View item_Layout = convertView;
    DownloadItemHolder holder;

    DownloadItem item = this.items.get(nPos);

    // A holder is created only for a freshly inflated row and stored as its tag. Recycled rows
    // take the holder back from the tag instead of looking up their views again.
    if (item_Layout == null) {
      item_Layout = inflater.inflate(itemLayoutId, parent, false);
      holder = new DownloadItemHolder(context, item_Layout, -1, nPos);

      item_Layout.setTag(holder);
    } else {
      holder = (DownloadItemHolder) item_Layout.getTag();
    }

    holder.getFileNameView().setText(item.getFileName());

    /* 삭제 버튼 이벤트 */
    ImageView imageView = (ImageView) item_Layout.findViewById(R.id.btndel);
    // The file name goes on the button's tag, and the listener is replaced on every bind. A
    // recycled button therefore always deletes the item it currently shows.
    imageView.setTag(item.getFileName());
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rmName = (String) v.getTag();
        // The dialog is built on DownloadActivity.instance rather than the adapter's context, so
        // that static field must be set while this list is on screen.
        new AlertDialog.Builder(DownloadActivity.instance)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("알림")
            .setMessage("삭제하시겠습니까?")
            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The path is downloadDir followed directly by the name, with no separator added.
                // The boolean from delete() is ignored, and reload runs whether or not the file
                // was removed.
                String deleteFileName = AppConfig.downloadDir + rmName;
                File delFile = new File(deleteFileName);
                delFile.delete();

                DownloadListViewActivity.getInstance().reload();
              }
            })
            .setNegativeButton("취소", null).show();
      }
    });
    return item_Layout;
  }

}
