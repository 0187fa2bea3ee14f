// Stand-in for BasePopup's BasePopupWindow, written for this project from its calls; not the real one.
package razerdp.basepopup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows the content view in a full-screen dialog over the given activity, placed by the popup
 * gravity on the background colour.
 */
public class BasePopupWindow {

    private static final String TAG = "BasePopupWindow";

    private final Context context;

    private final Dialog dialog;

    private final FrameLayout rootLayout;

    private View contentView;

    private int popupGravity = Gravity.CENTER;

    public BasePopupWindow(Context context) {
        this.context = context;
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = new FrameLayout(context);
        dialog.setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setContentView(int layoutResId) {
        rootLayout.removeAllViews();
        contentView = LayoutInflater.from(context).inflate(layoutResId, rootLayout, false);
        ((FrameLayout.LayoutParams) contentView.getLayoutParams()).gravity = popupGravity;
        rootLayout.addView(contentView);
    }

    public void setBackgroundColor(int color) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    // false: the popup closes neither on a tap outside its content nor on Back.
    public void hsObTfUmspgKM(boolean dismissible) {
        dialog.setCancelable(dismissible);
        dialog.setCanceledOnTouchOutside(dismissible);
    }

    public void setPopupGravity(int gravity) {
        popupGravity = gravity;
        if (contentView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            params.gravity = gravity;
            contentView.setLayoutParams(params);
        }
    }

    public <T extends View> T findViewById(int id) {
        if (contentView == null) {
            return null;
        }
        return contentView.findViewById(id);
    }

    public void showPopupWindow() {
        Log.i(TAG, "show " + getClass().getSimpleName());
        dialog.show();
    }

    public void dismiss() {
        Log.i(TAG, "dismiss " + getClass().getSimpleName());
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
