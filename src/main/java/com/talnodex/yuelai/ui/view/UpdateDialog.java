/*
 * Update prompt dialog that shows the version name and notes from an UpdateBean. On submit it
 * either downloads an .apk on a background thread with a live progress bar or opens the URL in a
 * browser chooser. The download thread writes to the path from QUtils.getApkPath and posts
 * progress to the UI thread. On success or failure it messages the handler registered as main and
 * closes the dialog. For forced updates the cancel icon is hidden and a back-key release finishes
 * the activity unless a download is running, and any dismissal interrupts a running download
 * thread.
 */
package com.talnodex.yuelai.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.talnodex.yuelai.R;
import com.talnodex.yuelai.bean.UpdateBean;
import com.talnodex.yuelai.utils.QUtils;
import com.talnodex.yuelai.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 版本更新
 */
public class UpdateDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnKeyListener {
    private UpdateBean updateInfo;
    private Activity activity;
    private final QRocketProgressBar progressBar;
    private Thread updateThread;
    /**
     * Set to true while downloadApk runs and back to false on both its success and failure paths.
     * While it is true, onKey leaves the back key to the dialog's default handling.
     */
    private boolean downloading;

    public UpdateDialog(Activity activity_, UpdateBean updateInfo) {
        super(activity_, R.style.AlertDialogStyle);
        this.updateInfo=updateInfo;
        activity = activity_;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
        ConstraintLayout layout_first=contentView.findViewById(R.id.dialogUpdate_layout_first) ;
        ConstraintLayout layout_second=contentView.findViewById(R.id.dialogUpdate_layout_second);
        ImageView iv_cancel=contentView.findViewById(R.id.dialogUpdate_iv_cancel);
        float cornerRadius=QUtils.Companion.dip2px(activity_,12);
        GradientDrawable gradientDrawable=new GradientDrawable();
        // Radii come in x,y pairs clockwise from top-left, so only the bottom-right and
        // bottom-left corners get the 12dp rounding.
        gradientDrawable.setCornerRadii(new float[]{0,0,0,0,cornerRadius,cornerRadius,cornerRadius,cornerRadius});
        gradientDrawable.setColor(ResourcesCompat.getColor(activity.getResources(),R.color.white,null));
        layout_first.setBackground(gradientDrawable);
        progressBar=contentView.findViewById(R.id.dialogUpdate_pb);
        ((TextView) contentView.findViewById(R.id.dialogUpdate_tv_versionName)).setText(activity.getResources().getString(R.string.update_version_name,"v"+updateInfo.getVer()));
        ((TextView) contentView.findViewById(R.id.dialogUpdate_tv_content)).setText(updateInfo.getText());
        TextView bt_submit=contentView.findViewById(R.id.dialogUpdate_bt_submit);
        bt_submit.setBackground(QUtils.Companion.getGradientDrawable(activity,20,R.color.theme_color));
        bt_submit.setOnClickListener(v-> onSubmitClicked(activity, updateInfo, layout_first,layout_second, iv_cancel,v));
        iv_cancel.setOnClickListener(v->onCancelClicked(v));
        // Forced updates hide the cancel icon, which leaves submitting or the back-key handling in
        // onKey as the ways out.
        iv_cancel.setVisibility(updateInfo.isForce()?View.GONE:View.VISIBLE);
        setContentView(contentView);
        this.setOnDismissListener(this);
        setCanceledOnTouchOutside(false);
        // The key listener is registered only for forced updates. Otherwise the back key keeps the
        // dialog's default behaviour.
        if(updateInfo.isForce()){
            setOnKeyListener(this);
        }

    }

    private void startDownload(Activity activity,UpdateBean updateInfo,ConstraintLayout layout_first,ConstraintLayout layout_second,ImageView iv_cancel){
        if (TextUtils.isEmpty(updateInfo.getDownurl())) {
            ToastUtils.Companion.showMessage(activity,"下载地址为空");
            return;
        }
        String url=updateInfo.getDownurl();
        // The last four characters choose the branch. For example, a URL ending in app.apk gives
        // ".apk" and starts the in-app download, and anything else is opened in a browser.
        String type=url.substring(url.length()-4);
        if(type.contains(".apk")){
            // Switches to the progress layout and hides the cancel icon before the thread starts,
            // so the icon cannot close the dialog mid-download.
            layout_first.setVisibility(View.GONE);
            layout_second.setVisibility(View.VISIBLE);
            iv_cancel.setVisibility(View.GONE);
            updateThread=new Thread(()-> UpdateDialog.this.downloadApk(updateInfo,activity));
            updateThread.start();

        }else{
           Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // startActivity is attempted only when some activity resolves the view intent.
            // Otherwise the click does nothing.
            if(intent.resolveActivity(activity.getPackageManager())!=null){
                intent.resolveActivity(activity.getPackageManager());
                activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
            }

        }


    }

    /**
     * Only the ACTION_UP of the back key matches. The down event falls through, and the up event
     * is the one onKey may consume.
     */
    private boolean isBackKey(int keyCode, KeyEvent event){
        return keyCode == KeyEvent. KEYCODE_BACK && event.getAction() == KeyEvent. ACTION_UP;
    }
    /**
     * 更新下载进度
     * @param current
     */
    private void updateProgress(float current){
        // Turns a 0–1 fraction into a whole percentage to match the bar's maximum of 100. For
        // example, 0.4567 becomes 45.
        float percent=(int)(current*100);
        progressBar.setCurrent(percent);
    }

    /**
     * apk下载失败处理
     * @param updateInfo
     * @param activity_
     */
    private void onDownloadFailed(UpdateBean updateInfo,Activity activity_){
        // Closes the dialog first. A forced update then sends message 1013 to the main handler
        // instead of showing a toast.
        UpdateDialog.this.dismiss();
        if(updateInfo.isForce()){
            QUtils.handlers.get("main").sendEmptyMessage(1013);
        }else{
            Toast.makeText(activity_,"下载失败",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs on updateThread. It streams the response body in 1KB chunks into the APK file,
     * replacing any existing file, and posts the running fraction downloadLen/total to the UI
     * thread after each chunk.
     */
    private void downloadApk(UpdateBean updateInfo,Activity activity_){
        //下载地址
        String path =updateInfo.getDownurl();
        try {
            downloading=true;
            OkHttpClient client=(new OkHttpClient.Builder()).build();
            Request request=new Request.Builder().url(path).get().build();
            Call call=client.newCall(request);
            Response response=call.execute();
            // A non-2xx status is raised as an IOException, so it takes the same failure path as
            // network errors.
            if(!response.isSuccessful()) throw new java.io.IOException("HTTP "+response.code());
            ResponseBody body=response.body();
            InputStream inputStream=body.byteStream();
            long total= body.contentLength();
            File apk=new File(QUtils.Companion.getApkPath(getContext()));
            if(apk.exists()){
                apk.delete();
            }
            FileOutputStream fileOutputStream=new FileOutputStream(apk);
            byte[] bytes = new byte[1024];
            int downloadLen=0;
            while (true) {
                int len = inputStream.read(bytes);
                if (len == -1) {
                    break;
                } else {
                    downloadLen += len;//下载进度
                    fileOutputStream.write(bytes, 0, len);//写出读取到的数据
                    // Computed per chunk. For example, 512000 of 1024000 bytes gives 0.5, which
                    // the bar shows as 50%.
                    final float current=downloadLen*1.0f/total;
                    activity_.runOnUiThread(()->{
                        updateProgress(current);
                    });
                }
            }
            //关闭资源
            fileOutputStream.flush();
            inputStream.close();
            fileOutputStream.close();
            System.out.println("下载完成*******************************************************");
            // Sends message 1012 to the main handler, then clears the flag and dismisses the
            // dialog on the UI thread.
            QUtils.handlers.get("main").sendEmptyMessage(1012);
            downloading=false;
            activity_.runOnUiThread(()->dismiss());
        }catch (Exception e){
           e.printStackTrace();
            downloading=false;
            activity_.runOnUiThread(()->onDownloadFailed(updateInfo,activity_));
        }

    }

    private void onSubmitClicked(Activity activity_, UpdateBean updateInfo, ConstraintLayout layout_first,ConstraintLayout layout_second, ImageView iv_cancel, View view){
        startDownload(activity_,updateInfo,layout_first,layout_second,iv_cancel);
    }

    private void onCancelClicked(View view){
        UpdateDialog.this.dismiss();
    }

    public boolean isDownloading(){
        return downloading;
    }

    /**
     * 显示对话框
     */
    public void showDialog(){
        super.show();
        Window window=getWindow();
        if(window!=null){
            WindowManager.LayoutParams params=window.getAttributes();
            int width=getContext().getResources().getDisplayMetrics().widthPixels;
            params.gravity= Gravity.CENTER;
            // The dialog width is 88.6% of the screen width. For example, 1080px gives (int)956.88
            // = 956px.
            params.width= (int) (width*0.886f);
            window.setAttributes(params);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether from the cancel icon, from back, or after a finished or
        // failed download, and interrupts the download thread only while it is still alive.
        if(updateThread!=null&&updateThread.isAlive()){
            updateThread.interrupt();
        }

    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

        // A back release on a forced update with no download running finishes the host activity
        // and consumes the event. Every other key returns false and falls through.
        if(isBackKey(keyCode,event)&&updateInfo.isForce()&&!isDownloading()){ activity.finish();
             return  true; }
        return false;
    }
}
