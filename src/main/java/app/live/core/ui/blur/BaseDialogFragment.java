/*
 * Base for dialog fragments whose subclasses supply blur settings through the abstract getters. Of
 * those settings, only isDimmingEffect is read in this class, in onStart.
 */
package app.live.core.ui.blur;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import app.base.AppManager;

/**
 * Base of the blurred dialogs. Subclasses give the blur settings; this stand-in draws no blur and
 * only dims the window behind when isDimmingEffect() is true. show() opens the dialog over the
 * activity on top of the stack.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract int getBlurRadius();

    public abstract float getDownScaleFactor();

    public abstract boolean isDimmingEffect();

    public abstract boolean isDebugEffect();

    public abstract boolean isBlurredActionBar();

    public abstract boolean isUseRenderScript();

    public abstract float getTopBarHeight();

    public abstract float getBottomBarHeight();

    public void show() {
        Activity top = AppManager.getInstance().getTopActivity();
        // Nothing happens when the top activity is not a FragmentActivity or this dialog is
        // already added, so repeated calls do not show it twice.
        if (top instanceof FragmentActivity && !isAdded()) {
            // Tagged with the subclass's simple name.
            show(((FragmentActivity) top).getSupportFragmentManager(), getClass().getSimpleName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog or its window can be absent, for example when showsDialog is false; then no
        // dim is set.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // 0.6 dims the content behind by 60 percent; 0 removes the dim entirely.
            getDialog().getWindow().setDimAmount(isDimmingEffect() ? 0.6f : 0f);
        }
    }
}
