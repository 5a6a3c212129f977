/*
 * Shows a dialog with a text field for composing a chat message. The constructor inflates the
 * layout and wires every listener. The confirm button is the only path that passes trimmed,
 * non-empty text to the ILiveActivity set through setLiveActivity. Other taps, editor actions and
 * the soft keyboard closing just dismiss the dialog. visibleHeight tracks the keyboard height so
 * that its disappearance can be detected.
 */
package com.fenlatix.livechat.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.ILiveActivity;

/**
 * 文本消息输入对话框
 * 
 *
 */
public class TextMsgInputDialog extends Dialog {
	public static final String TAG = TextMsgInputDialog.class.getSimpleName();
	
	public EditText inputEdit;
	public ILiveActivity liveActivity;
	public InputMethodManager inputMethodManager;
	public Context context;
	public TextView confirmButton;
	/**
	 * 半透明的区域, 点击此区域的时候自动关闭editor
	 */
	public RelativeLayout outsideView;

	/**
	 * 包裹EditText输入框的可视区域, 输入框显示时候的高度
	 */
	public LinearLayout container;
	/**
	 * 包裹Button按钮的可视区域, 输入框显示时候的高度
	 */
	public LinearLayout confirmArea;
	
	public int visibleHeight = 0;
	public boolean inputShown = false;
	
	public TextMsgInputDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.dialog_input_text);
		inputEdit = (EditText) findViewById(R.id.et_input_message);
		inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		
		// CLEAR mode with a transparent color erases whatever the EditText's background drawable
		// would paint.
		inputEdit.getBackground().setColorFilter(context.getResources().getColor(R.color.transparent),
				PorterDuff.Mode.CLEAR);
		confirmButton = (TextView) findViewById(R.id.confrim_btn);
		inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String inputTrimmed = inputEdit.getText().toString().trim();
				if(!TextUtils.isEmpty(inputTrimmed)){
					// Requires setLiveActivity to have been called first, because liveActivity is
					// used here without a null check.
					liveActivity.sendTextMessage(inputTrimmed);
					inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);        
			        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0) ;//强制隐藏键盘

					dismiss();
				}else{
					Toast.makeText(context, "input can not be empty!", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		//为输入框设置软键盘的确认事件
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Done and Enter dismiss only when the field holds text, and they consume the
				// action by returning true. Send always dismisses and returns false, so the action
				// is reported as unhandled. None of these branches send the message.
				switch(actionId){
				case EditorInfo.IME_ACTION_DONE:           
				case KeyEvent.KEYCODE_ENTER:
					if (inputEdit.getText().length() >0 ) {
						inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0) ;//强制隐藏键盘
						dismiss() ;
					}
					else {
						Toast.makeText(context, "input can not be empty!", Toast.LENGTH_LONG).show();
					}
					return true;
					
				case EditorInfo.IME_ACTION_SEND:
				
					dismiss() ;
					break ;
				default:
					break;
				}
				
				return false;
			}
		});

		confirmArea = (LinearLayout) findViewById(R.id.confirm_area);
		confirmArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Applies the same emptiness check as the confirm button but does not send the
				// text.
				String inputTrimmed = inputEdit.getText().toString().trim();
				if(!TextUtils.isEmpty(inputTrimmed)){
					inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);        
			        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0) ;//强制隐藏键盘

					dismiss();
				}else{
					Toast.makeText(context, "input can not be empty!", Toast.LENGTH_LONG).show();
				}
			}
		});

		inputEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("My test", "onKey " + event.getCharacters()) ;
				
				// Returning false lets every key reach the EditText after it is logged.
				return false;
			}
		});

		outsideView = (RelativeLayout) findViewById(R.id.rl_outside_view);
		outsideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() != R.id.rl_inputdlg_view){
					dismiss();
				}
			}
		});
		
		final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.rl_inputdlg_view);
		rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				Rect r = new Rect();
				// The bottom of the visible frame moves up while the soft keyboard covers the
				// window, so heightDiff approximates the keyboard height. For example, a root
				// height of 1920 and a visible bottom of 1200 give 720. Once the keyboard hides,
				// the bottom returns to 1920 and heightDiff becomes 0; since 720 was stored, the
				// dialog dismisses.
				getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				int screenHeight = getWindow().getDecorView().getRootView().getHeight();
				int heightDiff = screenHeight - r.bottom;
				if(heightDiff <= 0 && visibleHeight > 0){
					dismiss();
				}
				visibleHeight = heightDiff;
			}
		});
		
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0) ;//强制隐藏键盘
				dismiss();
			}
		});
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Resetting to 0 keeps the next showing from dismissing on its first layout, before the
		// keyboard has risen.
		visibleHeight = 0;
	}
	
	public void clearInput(){
		inputEdit.setText("");
	}
	
	public String getInputText(){
		// Trims the text the same way as the send path, so leading and trailing whitespace is
		// dropped.
		return inputEdit.getText().toString().trim();
	}
	
	public void setLiveActivity(ILiveActivity liveActivity){
		this.liveActivity = liveActivity;
	}
	
	@Override
	public void show() {
		super.show();
	}
}
