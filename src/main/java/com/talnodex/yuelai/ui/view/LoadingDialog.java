/*
 * Modal loading dialog built from a layout holding a message TextView and a DanceProgressView,
 * shown centred on a transparent, undimmed window. Every public constructor delegates to the
 * protected one, which inflates the layout and looks up the views. showWithAnimation shows the
 * dialog and then starts both a view animation and the progress view's own animation, and dismiss
 * stops that animation again.
 */
package com.talnodex.yuelai.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talnodex.yuelai.R;
import com.talnodex.yuelai.utils.QUtils;

public class LoadingDialog extends Dialog {
    TextView message;

    LinearLayout dialogView;

    DanceProgressView danceProgress;


    public LoadingDialog(@NonNull Context context) {
        this(context, R.style.loading_dialog,"");
    }
    /**
     * The context is used only to load the animation resource. danceProgress must already be set,
     * which the constructor does.
     */
    public void showWithAnimation(Context context){

       super.show();
        final Animation loadAnimation =AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        danceProgress.startAnimation(loadAnimation);
        danceProgress.playAnimation();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // stopAnimation runs after super.dismiss has closed the window.
        danceProgress.stopAnimation();
    }

    public LoadingDialog(@NonNull Context context, String msg) {
        this(context, R.style.loading_dialog,msg);

    }

    protected LoadingDialog(@NonNull Context context, int themeResId,String msg) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.loading_dialog);
        message=findViewById(R.id.tv_loading_tx);
        dialogView=findViewById(R.id.dialog_view);
        // The background is a transparent drawable from QUtils built with the value 5.
        dialogView.setBackground(QUtils.Companion.getGradientDrawable(context, 5, R.color.transparent));
        message.setText(msg);
        danceProgress=findViewById(com.sjm.baozi.R.id.layout_load);
        danceProgress.playAnimation();
        getWindow().getAttributes().gravity=Gravity.CENTER;
        // A dim amount of 0 leaves the screen behind the dialog undimmed, and the transparent
        // window background below leaves only the layout's own views visible.
        getWindow().getAttributes().dimAmount = 0.0f;
        getWindow().setBackgroundDrawable(context.getDrawable(R.color.transparent));
    }
}
