/*
 * Shows a device's current status over an inflated layout. It switches between three states: the
 * info block with time, battery and an address-or-mode line, a manual-mode notice, or a power-off
 * notice. Each show method sets the visibility of the same group of views, so calling one replaces
 * whatever the last one showed, while the refresh methods change only text and leave visibility
 * alone. The separate address line is switched only by setAddressVisiblity, showPowerOff and
 * hideAllMessage.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;

public class CurrentInfoView extends RelativeLayout{
	private TextView address_or_mode_tv;
	private TextView time_tv;
	private TextView location_mode_tv;
	private ImageView battery_iv;
	private TextView battery_tv;
	private LinearLayout all_info_ll;
	private LinearLayout power_off_ll;
	private TextView manual_tv;
	private TextView address_tv;
	
	public CurrentInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public CurrentInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public CurrentInfoView(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * All three constructors call this, so every field is set before any show method runs; the
	 * inflated layout must contain each id looked up here.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.current_info_view, this);
		this.address_or_mode_tv = ((TextView) this.findViewById(R.id.address_or_mode_tv));
		this.time_tv = ((TextView) this.findViewById(R.id.time_tv));
		this.location_mode_tv = ((TextView) this.findViewById(R.id.location_mode_tv));
		this.battery_iv = ((ImageView) this.findViewById(R.id.battery_iv));
		this.battery_tv = ((TextView) this.findViewById(R.id.battery_tv));
		this.all_info_ll = ((LinearLayout) this.findViewById(R.id.all_info_ll));
		this.power_off_ll = ((LinearLayout) this.findViewById(R.id.power_off_ll));
		this.manual_tv = ((TextView) this.findViewById(R.id.manual_tv));
		this.address_tv = ((TextView) this.findViewById(R.id.address_tv));
	}
	
	public void showManualMode() {
		this.address_or_mode_tv.setVisibility(View.GONE);
		this.all_info_ll.setVisibility(View.GONE);
		this.power_off_ll.setVisibility(View.GONE);
		this.manual_tv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the info block and fills in the time and battery; battery is a percentage, and the
	 * same "NN%" text is also stored as the battery view's tag.
	 */
	public void showTime_batteryinfo(String time,int battery,int batteryBar) {
		this.address_or_mode_tv.setVisibility(View.VISIBLE);
		this.all_info_ll.setVisibility(View.VISIBLE);
		this.power_off_ll.setVisibility(View.GONE);
		this.manual_tv.setVisibility(View.GONE);
		this.time_tv.setText(time);
		this.battery_tv.setText(battery+"%");
		this.battery_tv.setTag(battery+"%");
		// A positive bar count from the device wins: bars 1 to 4 pick icons 0 to 3, and any higher
		// count picks the full icon 4. The icon is worked out from the percentage only when
		// batteryBar is 0 or negative.
		if (batteryBar>0) {
			switch (batteryBar) {
			case 1:
				this.battery_iv.setBackgroundResource(R.drawable.new_battery_0);
				break;
			case 2:
				this.battery_iv.setBackgroundResource(R.drawable.new_battery_1);
				break;
			case 3:
				this.battery_iv.setBackgroundResource(R.drawable.new_battery_2);
				break;
			case 4:
				this.battery_iv.setBackgroundResource(R.drawable.new_battery_3);
				break;
			default:
				this.battery_iv.setBackgroundResource(R.drawable.new_battery_4);
				break;
			}
		}else {
			// Percentage thresholds: 79 and up gives icon 4, 56 to 78 icon 3, 42 to 55 icon 2, 35
			// to 41 icon 1, and below 35 icon 0; for example, 60 gives new_battery_3.
			if (battery>=79) {
				this.battery_iv.setBackgroundResource(R.drawable.new_battery_4);
			}else if (battery>=56) {
				this.battery_iv.setBackgroundResource(R.drawable.new_battery_3);
			}else if (battery>=42) {
				this.battery_iv.setBackgroundResource(R.drawable.new_battery_2);
			}else if (battery>=35) {
				this.battery_iv.setBackgroundResource(R.drawable.new_battery_1);
			}else {
				this.battery_iv.setBackgroundResource(R.drawable.new_battery_0);
			}
		}
	}
	
	public void showPowerOff(){
		this.address_or_mode_tv.setVisibility(View.GONE);
		this.address_tv.setVisibility(View.GONE);
		this.all_info_ll.setVisibility(View.GONE);
		this.power_off_ll.setVisibility(View.VISIBLE);
		this.manual_tv.setVisibility(View.GONE);
	}
	
	public void showAddressOrMode(String addressOrMode){
		this.address_or_mode_tv.setVisibility(View.VISIBLE);
		this.all_info_ll.setVisibility(View.VISIBLE);
		this.power_off_ll.setVisibility(View.GONE);
		this.manual_tv.setVisibility(View.GONE);
		this.address_or_mode_tv.setText(addressOrMode);
	}
	
	public void showAllinfo() {
		this.address_or_mode_tv.setVisibility(View.VISIBLE);
		this.all_info_ll.setVisibility(View.VISIBLE);
		this.power_off_ll.setVisibility(View.GONE);
		this.manual_tv.setVisibility(View.GONE);
	}
	
	/**
	 * Changes only the text, so the line stays hidden if an earlier call hid it.
	 */
	public void reFreshModeOrAddress(String modeOraddress) {
		this.address_or_mode_tv.setText(modeOraddress);
	}
	
	public void reFreshAddress(String address){
		this.address_tv.setText(address);
	}
	
	/**
	 * Hides every part and clears the time, the battery text and tag, and the address-or-mode
	 * text; the address line's text is kept.
	 */
	public void hideAllMessage() {
		this.address_or_mode_tv.setVisibility(View.GONE);
		this.address_tv.setVisibility(View.GONE);
		this.all_info_ll.setVisibility(View.GONE);
		this.power_off_ll.setVisibility(View.GONE);
		this.manual_tv.setVisibility(View.GONE);
		this.time_tv.setText("");
		this.battery_tv.setText("");
		this.battery_tv.setTag("");
		this.address_or_mode_tv.setText("");
	}

	/**
	 * Shows exactly one of the two address lines, either the separate address line or the
	 * address-or-mode line.
	 */
	public void setAddressVisiblity(boolean isShow){
		if (isShow) {
			this.address_tv.setVisibility(View.VISIBLE);
			this.address_or_mode_tv.setVisibility(View.GONE);
		}else {
			this.address_tv.setVisibility(View.GONE);
			this.address_or_mode_tv.setVisibility(View.VISIBLE);
		}
	}
}
