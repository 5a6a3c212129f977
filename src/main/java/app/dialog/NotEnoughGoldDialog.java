/*
 * Shows a two-button dialog at a size the caller sets: its right button opens BalanceActivity and
 * its left button only cancels. Blur and bar-height settings go from newInstance into an argument
 * Bundle, are copied into the public fields in onAttach, and are exposed to BaseDialogFragment
 * through the overridden getters. setSize only stores the size, and onResume applies it to the
 * window.
 */
package app.dialog;

import android.support.annotation.NonNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.live.core.ui.blur.BaseDialogFragment;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.BalanceActivity;
import com.fenlatix.livechat.views.TranslateButton;

public class NotEnoughGoldDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back in onAttach; here all eight are written,
     * both bar heights included.
     */
    public static final String KEY_DOWN_SCALE_FACTOR = "bundle_key_down_scale_factor";
    public static final String KEY_BLUR_RADIUS = "bundle_key_blur_radius";
    public static final String KEY_DIMMING_EFFECT = "bundle_key_dimming_effect";
    public static final String KEY_DEBUG_EFFECT = "bundle_key_debug_effect";
    public static final String KEY_BLURRED_ACTION_BAR = "bundle_key_blurred_action_bar";
    public static final String KEY_USE_RENDERSCRIPT = "bundle_key_use_renderscript";
    public static final String KEY_USE_TOPBAR_HEIGHT = "bundle_key_use_topbar_height";
    public static final String KEY_USE_BOTTOMBAR_HEIGHT = "bundle_key_use_bottombar_height";

    /**
     * These defaults last only while there are no arguments; onAttach replaces all of them, so the
     * values passed to newInstance win.
     */
    public int blurRadius = 8;
    public float downScaleFactor = 2;
    public boolean dimmingEffect = true;
    public boolean debugEffect = false;
    public boolean blurredActionBar = false;
    public boolean useRenderScript = true;
    public float topBarHeight = 0;
    public float bottomBarHeight = 0;

    /**
     * Filled in onCreateDialog from the dialog_not_enough_gold layout and null before it runs.
     */
    public TextView contentText;
    public TranslateButton leftButton;
    public TranslateButton rightButton;

    /**
     * These stay 0 until setSize is called, and onResume copies them into the window attributes
     * as they are.
     */
    public int width;
    public int height;


    /**
     * Every newInstance call returns this one shared object with its arguments replaced.
     */
    public static NotEnoughGoldDialog instance;

    /**
     * Also puts topBarHeight and bottomBarHeight, so the two bar-height getters return the passed
     * values after onAttach. For example, passing 56f for the top bar makes getTopBarHeight return
     * 56.
     */
    public static NotEnoughGoldDialog newInstance(final int blurRadius,
                                                   final float downScaleFactor,
                                                   final boolean dimmingEffect,
                                                   final boolean debugEffect,
                                                   final boolean blurredActionBar,
                                                   final boolean useRenderscript,
                                                   float topBarHeight,
                                                   float bottomBarHeight) {
        if (instance == null)
            instance = new NotEnoughGoldDialog();
        final Bundle args = new Bundle();
        args.putInt(KEY_BLUR_RADIUS, blurRadius);
        args.putFloat(KEY_DOWN_SCALE_FACTOR, downScaleFactor);
        args.putBoolean(KEY_DIMMING_EFFECT, dimmingEffect);
        args.putBoolean(KEY_DEBUG_EFFECT, debugEffect);
        args.putBoolean(KEY_BLURRED_ACTION_BAR, blurredActionBar);
        args.putBoolean(KEY_USE_RENDERSCRIPT, useRenderscript);
        args.putFloat(KEY_USE_TOPBAR_HEIGHT, topBarHeight);
        args.putFloat(KEY_USE_BOTTOMBAR_HEIGHT, bottomBarHeight);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Each getter returns its field as onAttach last set it, or the field default when there were
     * no arguments.
     */
    @Override
    public int getBlurRadius() {
        return blurRadius;
    }

    @Override
    public float getDownScaleFactor() {
        return downScaleFactor;
    }

    @Override
    public boolean isDimmingEffect() {
        return dimmingEffect;
    }

    @Override
    public boolean isDebugEffect() {
        return debugEffect;
    }

    @Override
    public boolean isBlurredActionBar() {
        return blurredActionBar;
    }

    @Override
    public boolean isUseRenderScript() {
        return useRenderScript;
    }

    @Override
    public float getTopBarHeight() {
        return topBarHeight;
    }

    @Override
    public float getBottomBarHeight() {
        return bottomBarHeight;
    }


    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog() is set by onCreateDialog, which runs before onResume. The window gets a
        // transparent background, then the stored width and height are written into its layout
        // params.
        Window window = this.getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = this.width;
            attributes.height = this.height;
            window.setAttributes(attributes);
        }
    }

    /**
     * Both buttons close the dialog with cancel(); only the right one does more first.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.left_btn:
                getDialog().cancel();
                break;
            case R.id.right_btn:
                // Started before cancel(), while the fragment is still attached, which
                // Fragment.startActivity requires.
                startActivity(new Intent(getContext(), BalanceActivity.class));
                getDialog().cancel();
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflates with a null root because the AlertDialog supplies the parent, then looks up the
        // views and makes this fragment the listener for both buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_not_enough_gold, null);
        contentText = (TextView) view.findViewById(R.id.content_txt);
        leftButton = (TranslateButton) view.findViewById(R.id.left_btn);
        rightButton = (TranslateButton) view.findViewById(R.id.right_btn);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        builder.setView(view);
        return builder.create();
    }

    /**
     * Runs before onCreateDialog, so every getter already returns the argument values when the
     * dialog is built; missing keys read as 0 or false.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            blurRadius = args.getInt(KEY_BLUR_RADIUS);
            downScaleFactor = args.getFloat(KEY_DOWN_SCALE_FACTOR);
            dimmingEffect = args.getBoolean(KEY_DIMMING_EFFECT);
            debugEffect = args.getBoolean(KEY_DEBUG_EFFECT);
            blurredActionBar = args.getBoolean(KEY_BLURRED_ACTION_BAR);
            useRenderScript = args.getBoolean(KEY_USE_RENDERSCRIPT);
            topBarHeight = args.getFloat(KEY_USE_TOPBAR_HEIGHT);
            bottomBarHeight = args.getFloat(KEY_USE_BOTTOMBAR_HEIGHT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
