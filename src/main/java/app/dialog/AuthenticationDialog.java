/*
 * Shows a dialog with a header image, a close button and a certification button, drawn over a
 * transparent window background at a size the caller sets. Settings flow from newInstance into an
 * argument Bundle, are copied into the public fields in onAttach, and are handed to
 * BaseDialogFragment through the overridden getters. setSize and setAnchorState only store values:
 * onResume applies the size and onClick reads the anchor state. Both therefore need to be called
 * before the dialog is resumed or clicked to take effect.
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

import app.config.AppPrefs;
import app.live.core.ui.blur.BaseDialogFragment;
import app.util.StringUtils;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.BindPhoneActivity;
import com.fenlatix.livechat.activity.CertificationActivity;
import com.fenlatix.livechat.bean.AnchorState;
import com.fenlatix.livechat.views.TranslateButton;

import de.hdodenhof.circleimageview.CircleImageView;

public class AuthenticationDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance and onAttach; the two bar-height keys are read in onAttach
     * but never written by this class's newInstance.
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
     * Filled in onCreateDialog from the dialog_authentication layout and null before it runs.
     */
    public CircleImageView headerImage;
    public TranslateButton closeButton;
    public TranslateButton certificationButton;

    /**
     * These defaults last only while getArguments() is null; once arguments exist, onAttach
     * overwrites every one of them, with 0 or false for any key missing from the Bundle.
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
     * These stay 0 until setSize is called, and onResume copies them into the window attributes
     * as they are.
     */
    public int width;
    public int height;
    /**
     * Read in onClick; when it is null, the certification intent carries no "anchor" extra.
     */
    public AnchorState anchorState;

    /**
     * Shared by every newInstance call, so all callers receive and configure the same dialog
     * object.
     */
    public static AuthenticationDialog instance;

    /**
     * Creates the static instance on first use and, on every call, replaces its arguments with a
     * new Bundle holding the six settings. The top and bottom bar heights are not put, so onAttach
     * reads both as 0 whatever the caller wants.
     */
    public static AuthenticationDialog newInstance(final int blurRadius,
                                              final float downScaleFactor,
                                              final boolean dimmingEffect,
                                              final boolean debugEffect,
                                              final boolean blurredActionBar,
                                              final boolean useRenderscript) {
        if (instance == null)
            instance = new AuthenticationDialog();
        final Bundle args = new Bundle();
        args.putInt(KEY_BLUR_RADIUS, blurRadius);
        args.putFloat(KEY_DOWN_SCALE_FACTOR, downScaleFactor);
        args.putBoolean(KEY_DIMMING_EFFECT, dimmingEffect);
        args.putBoolean(KEY_DEBUG_EFFECT, debugEffect);
        args.putBoolean(KEY_BLURRED_ACTION_BAR, blurredActionBar);
        args.putBoolean(KEY_USE_RENDERSCRIPT, useRenderscript);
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


    public void setAnchorState(AnchorState anchorState) {
        this.anchorState = anchorState;
    }

    /**
     * Stores the size only; nothing is applied until the next onResume.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog() is available here because the fragment lifecycle runs onCreateDialog before
        // onResume.
        Window window = this.getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Copied into the window's layout params as raw values, with no conversion.
            attributes.width = this.width;
            attributes.height = this.height;
            window.setAttributes(attributes);
        }

    }

    /**
     * Handles the two buttons registered in onCreateDialog, matched by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.certification_btn:
                Intent intent = null;
                // With no stored session key, BindPhoneActivity opens and this dialog stays open.
                // Otherwise CertificationActivity opens with the anchor state as a JSON string
                // under "anchor", and the dialog is dismissed before the activity starts.
                if (StringUtils.isEmpty(AppPrefs.getInstance().getSessionKey())) {
                    intent = new Intent(getContext(), BindPhoneActivity.class);
                } else {
                    intent = new Intent(getContext(), CertificationActivity.class);
                    if (anchorState != null) {
                        intent.putExtra("anchor", anchorState.toJsonString());
                    }

                    getDialog().dismiss();
                }
                startActivity(intent);

                break;
            case R.id.btn_close:
                getDialog().dismiss();
                break;
        }
    }

    /**
     * Inflates with a null root because the AlertDialog supplies the parent. It then looks up the
     * three views and makes this fragment the click listener of both buttons, so the fields are
     * set only once this has run.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_authentication, null);
        headerImage = (CircleImageView) view.findViewById(R.id.header_img);
        closeButton = (TranslateButton) view.findViewById(R.id.btn_close);
        certificationButton = (TranslateButton) view.findViewById(R.id.certification_btn);
        builder.setView(view);

        closeButton.setOnClickListener(this);
        certificationButton.setOnClickListener(this);
        return builder.create();
    }

    /**
     * Runs before onCreate and onCreateDialog, so the getters already return the argument values
     * by the time the dialog is built.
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
