/*
 * Base fragment that inflates the layout set through setLayoutId, runs the init hooks and routes
 * clicks to initWeightClick, in the same way as BaseActivity. Work started through doWork reports
 * to mHandler, whose messages hide a loading bar. That bar is the fragment's own base_loading_bar
 * if its layout has one, and otherwise the host BaseActivity's. viewCreated gates
 * onVisibilityChanged, so subclasses hear of hide and show changes only after their views are
 * initialized.
 */
package app.base;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.views.LoadingProgress;

public class BaseFragment extends Fragment implements View.OnClickListener{

    public String tag = "BaseFragment";

    /**
     * Must be set through setLayoutId before onCreateView runs; it is the resource inflated there.
     */
    public int layoutId;

    public View rootView;

    public boolean viewCreated = false;

    public LoadingProgress loadingBar;

    /**
     * MainThread Handler
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    //work success
                    showLoadingBar(false);
                    break;
                }
                case 2: {
                    //work fail
                    showLoadingBar(false);
                    break;
                }
            }
        }
    };

    public Handler getHandler() {
        return mHandler;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layoutId,container,false);
        return rootView;
    }

    public void setLayoutId(int layoutId){
        this.layoutId = layoutId;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show changes that arrive before onViewCreated has run the init hooks are
        // dropped; hidden is passed on unchanged.
        if (viewCreated){
            onVisibilityChanged(hidden);
        }
    }

    public void onVisibilityChanged(boolean hidden){}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // getView() already returns the created view inside onViewCreated, so this lookup works; a
        // layout without base_loading_bar leaves loadingBar null, and showLoadingBar then falls
        // back to the host activity.
        loadingBar = findViewById(R.id.base_loading_bar);

        initWeight();

        initData();

        // Set after the init hooks and before super.onViewCreated.
        viewCreated = true;

        super.onViewCreated(view, savedInstanceState);

    }

    public void init(){

    }

    public void initWeight(){

    }

    public void initData(){

    }

    public void initWeightClick(View view){

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // init() runs before super.onCreate.
        init();
        super.onCreate(savedInstanceState);
    }

    public <E extends View> E findViewById(int id) {

        try {
            // Valid only while the view exists: before onCreateView and after the view is
            // destroyed, getView() returns null and this throws NullPointerException.
            return (E) getView().findViewById(id);
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public <E extends View> E findViewByIdAndBind(int id, boolean isClick) {

        try {
            if (isClick) {
                // Clicks on the bound view go to this fragment's onClick and from there to
                // initWeightClick.
                getView().findViewById(id).setOnClickListener(this);
            }
            return (E) findViewById(id);
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public <E extends View> E findChildView(View view, int id) {

        try {
            return (E) view.findViewById(id);
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public <E extends View> E findChildViewAndBind(View view, int id, boolean isClick) {

        try {
            if (isClick) {
                view.findViewById(id).setOnClickListener(this);
            }
            return findChildView(view, id);
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public View inflateView(int layoutId){
        return  LayoutInflater.from(getContext()).inflate(layoutId,null);

    }

    public <E extends View> E inflateChildView(int layoutId,int childId) {

        try {

            return (E) inflateView(layoutId).findViewById(childId);

        } catch (ClassCastException e) {

            throw e;

        }
    }

    public void doWork(BaseWork work) {
        doWork(work, true);
    }

    public <E extends View> E findView(int id) { return findViewById(id); }
    public Context getActivityContext() { return getContext(); }
    public void openActivity(Intent intent) { startActivity(intent); }

    public void doWork(BaseWork work, boolean showLoadingBar) {
        showLoadingBar(showLoadingBar);
        if (work != null) {
            if (work instanceof BaseHttpWork) {
                work.start(getHandler());
            } else {
                // Non-HTTP work gets the application context, so the fragment must be attached
                // when this runs.
                work.start(getContext().getApplicationContext(), getHandler());
            }
        }
    }

    /**
     * The fragment's own bar wins. Without it, a BaseActivity returned by getContext() shows its bar;
     * otherwise nothing happens.
     */
    private void showLoadingBar(boolean show) {
        if (loadingBar != null) {
            if (show) {
                loadingBar.showRequestWithDefaultTimeout();
            } else {
                loadingBar.hide();
            }
        }else if (getContext() instanceof BaseActivity){
            ((BaseActivity) getContext()).switchLoadingBar(show);
        }
    }

    public BaseActivity getBaseActivity() {
        // Throws ClassCastException when getContext() is not a BaseActivity.
        return ((BaseActivity) getContext());
    }


    @Override
    public void onClick(View v) {
        initWeightClick(v);
    }
}
