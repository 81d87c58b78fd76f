package dji.ui.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dji.ui.R;
import dji.ui.base.BaseDialog;

/**
 * Dialog for image prompt
 */
public class ImageDialog extends BaseDialog implements View.OnClickListener {

    private ImageView iconImage;
    private TextView titleText;
    private TextView descText;
    private ImageView contentImage;
    private ImageView dividerImage;
    private LinearLayout buttonLayout;
    private TextView leftButton;
    private TextView rightButton;
    private ImageView divider;
    /**
     * Read in onCreate to set the window width.
     */
    private int dialogWidthRes = R.dimen.image_dialog_width;

    private DialogInterface.OnClickListener leftClickListener;
    private DialogInterface.OnClickListener rightClickListener;

    public ImageDialog(Context context) {
        super(context);
        initViews();
    }

    /**
     * Set icon resource
     * @param resID
     * @return The instance of ImageDialog.
     */
    public ImageDialog setIconResource(int resID) {
        // A resource id of 0 clears the background and hides the icon.
        iconImage.setBackgroundResource(resID);
        if (resID == 0) {
            iconImage.setVisibility(View.GONE);
        } else {
            iconImage.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Set the listener for the left button
     * @param listener
     * @return The instance of ImageDialog.
     */
    public ImageDialog setLeftListener(DialogInterface.OnClickListener listener) {
        this.leftClickListener = listener;
        return this;
    }

    /**
     * Set the text of the title
     * @param text
     * @return The instance of ImageDialog.
     */
    public ImageDialog setTitleText(String text) {
        titleText.setText(text);
        return this;
    }

    public void initViews() {
        // Android requires window features to be requested before setContentView. This runs from
        // the constructor, so every setter can be called before show().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_image_dlg);
        iconImage = (ImageView) findViewById(R.id.imageview_dlg_title_icon);
        titleText = (TextView) findViewById(R.id.imageview_dlg_title);
        descText = (TextView) findViewById(R.id.imageview_dlg_desc);
        contentImage = (ImageView) findViewById(R.id.imageview_dlg_img);
        dividerImage = (ImageView)findViewById(R.id.imageview_dlg_divider_img);
        buttonLayout = (LinearLayout) findViewById(R.id.imageview_dlg_btn_ly);
        leftButton = (TextView)findViewById(R.id.imageview_button_left);
        rightButton =(TextView) findViewById(R.id.imageview_button_right);
        divider = (ImageView)findViewById(R.id.imageview_divider);

        // Both buttons and both dividers start hidden. showLeftButton and showRightButton reveal
        // them.
        buttonLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        dividerImage.setVisibility(View.GONE);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Hide the content image
     * @return The instance of ImageDialog.
     */
    public ImageDialog hideContentImage() {
        // setContentImage makes the image visible again.
        contentImage.setVisibility(View.GONE);
        return this;
    }

    /**
     * Set the listener for the right button
     * @param listener
     * @return The instance of ImageDialog.
     */
    public ImageDialog setRightListener(DialogInterface.OnClickListener listener) {
        this.rightClickListener = listener;
        return this;
    }

    /**
     * Set the visibility of description text
     * @param visibility
     * @return The instance of ImageDialog.
     */
    public ImageDialog setDescVisibility(int visibility) {
        // Takes View.VISIBLE, View.INVISIBLE or View.GONE.
        descText.setVisibility(visibility);
        return this;
    }

    /**
     * Set the description text
     * @param desc
     * @return The instance of ImageDialog.
     */
    public ImageDialog setDescText(String desc) {
        descText.setText(desc);
        return this;
    }

    /**
     * Hide the buttons
     * @return The instance of ImageDialog.
     */
    public ImageDialog hideButtons() {
        buttonLayout.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        return this;
    }

    /**
     * Set content image resource id
     * @param resourceId
     * @return The instance of ImageDialog.
     */
    public ImageDialog setContentImage(int resourceId) {
        contentImage.setImageResource(resourceId);
        contentImage.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Show the left button with text content
     * @param text
     * @return The instance of ImageDialog.
     */
    public ImageDialog showLeftButton(String text) {
        buttonLayout.setVisibility(View.VISIBLE);
        // Showing the left button hides the divider between the buttons, and showRightButton turns
        // it back on. With both buttons, call showLeftButton first, or the divider ends up hidden.
        divider.setVisibility(View.GONE);
        dividerImage.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(text);
        return this;
    }

    /**
     * Show the left button with text resource id
     * @param textResId
     * @return The instance of ImageDialog.
     */
    public ImageDialog showLeftButtonRes(int textResId) {
        // The string is resolved immediately, not when the dialog is shown.
        return showLeftButton(getContext().getString(textResId));
    }

    /**
     * Show the right button with text content
     * @param text
     * @return The instance of ImageDialog.
     */
    public ImageDialog showRightButton(String text) {
        buttonLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        dividerImage.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(text);
        return this;
    }

    /**
     * Show the right button with text resource id
     * @param textResId
     * @return The instance of ImageDialog.
     */
    public ImageDialog showRightButtonRes(int textResId) {
        return showRightButton(getContext().getString(textResId));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left button reports 0 and the right reports 1. When a listener is set, the dialog is
        // not dismissed automatically, so the listener must dismiss it. Without a listener, a
        // click just dismisses.
        if (R.id.imageview_button_left == id) {
            if (leftClickListener != null) {
                leftClickListener.onClick(this, 0);
            } else  {
                dismiss();
            }
        } else if (R.id.imageview_button_right == id) {
            if (rightClickListener != null) {
                rightClickListener.onClick(this, 1);
            } else {
                dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getDimension returns pixels as a float, truncated here.
        int width = (int) getContext().getResources().getDimension(dialogWidthRes);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setupWindow(width, height, 0, Gravity.CENTER, false, false);
    }
}
