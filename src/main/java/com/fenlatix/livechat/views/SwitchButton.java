/*
 * Makes a button that swaps between two background images on each click and reports the new state
 * to an optional SwitchListener. The starting state comes from the sbOn attribute.
 */
package com.fenlatix.livechat.views;

import android.support.v7.widget.AppCompatButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.fenlatix.livechat.R;

public class SwitchButton extends AppCompatButton implements View.OnClickListener {
	
	public interface SwitchListener{
		void onSwitchChanged(View v, boolean isOn);
	}

	public boolean on;
	public SwitchListener listener;
	
	/**
	 * This constructor skips readAttributes, so the button neither toggles on click nor shows a
	 * background until setOn is called.
	 */
	public SwitchButton(Context context) {
		super(context);
	}
	
	public SwitchButton(Context context, AttributeSet attrs){
		super(context, attrs);
		readAttributes(attrs);
	}
	
	public SwitchButton(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}
	
	private void readAttributes(AttributeSet attrs){
		TypedArray ta = getContext().obtainStyledAttributes(attrs,R.styleable.SwitchButton);
		this.on = ta.getBoolean(R.styleable.SwitchButton_sbOn,false);
		ta.recycle();
		// The button is its own click listener; a later setOnClickListener call replaces it and
		// stops the toggling.
		setOnClickListener(this);
		setBackgroundResource(isOn() ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
	}
	
	/**
	 * Updates the state and the image without notifying the listener.
	 */
	public void setOn(boolean isOn){
		this.on = isOn;
		if(isOn){
			setBackgroundResource(R.mipmap.ic_switch_on);
		}else{
			setBackgroundResource(R.mipmap.ic_switch_off);
		}
	}
	
	public boolean isOn(){
		return on;
	}
	
	public void switchState(){
		if(isOn()){
			setBackgroundResource(R.mipmap.ic_switch_off);
		}else{
			setBackgroundResource(R.mipmap.ic_switch_on);
		}
		// The flag flips after the image swap and before the callback, so isOn inside the listener
		// already reports the new state.
		this.on = !this.on;
		if(listener != null){
			listener.onSwitchChanged(this, isOn());
		}
	}

	@Override
	public void onClick(View v) {
		switchState();
	}
	
	@Override  
    public void onWindowFocusChanged(boolean hasWindowFocus) {  
        super.onWindowFocusChanged(hasWindowFocus);    
    }  

	public void setListener(SwitchListener listener) {
		this.listener = listener;
	}
}
