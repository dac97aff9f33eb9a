/*
 * Queues a download of an APK into a folder of public external storage through the system
 * DownloadManager, then shows a toast once the request is enqueued.
 */
package main.box.root;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import main.box.data.DRemberValue;
import main.org_alone1415986816739.R;

public class DownLoad {
    /**
     * Both fields are static and overwritten on each call, so they only hold the manager and
     * request id of the latest download.
     */
    private static DownloadManager downloadManager;
    private static long myDownloadReference;

    public static void DownLoadApp(Context context, String DownUrl) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);//"download"
        Uri uri = Uri.parse(DownUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //设置允许使用的网络类型  
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);//漫游网络是否可以下载
        request.setShowRunningNotification(true);// 通知栏中显示下载进度条
        request.setVisibleInDownloadsUi(true);
        /*设置下载文件保存的路径和文件名*/
        String fileName = "chengguang.apk";
        String path = "/AvgOrange/";
        request.setTitle(DRemberValue.BoxContext.getString(R.string.orange_player));
        request.setDestinationInExternalPublicDir(path, fileName);
        // enqueue returns at once with the id of the queued request, so the toast below reports
        // queuing, not a finished download.
        myDownloadReference = downloadManager.enqueue(request);

        Toast.makeText(context, DRemberValue.BoxContext.getString(R.string.task_success), Toast.LENGTH_LONG).show();
    }

}
