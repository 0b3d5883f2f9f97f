/*
 * Shows a settings screen with the app version and three controls. Two rows each open a number
 * picker dialog for a RimeTalk log count. A toggle saves the widget choice in Settings and starts
 * or stops AlwaysOnTopService. onCreate must get the RimeTalk instance before building the views,
 * because the version label and the picker start values are read from it. One onClick handles all
 * three controls by view id.
 */
package galsavo.com.rimetalk.b2b.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.b2b.Settings;
import galsavo.com.rimetalk.b2b.widget.AlwaysOnTopService;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

public class SettingActivity extends Activity implements View.OnClickListener {

	/**
	 * Clickable rows for the two log counts; both are routed to this activity's onClick.
	 */
	private LinearLayout btnTalkLog, btnImageLog;
	RimeTalk rimeTalk;
	private TextView txtVersion;
	
	private RelativeLayout relativeLayout;
	/**
	 * Picker of the dialog opened most recently; the OK handlers read this field when clicked, not
	 * a copy taken when the dialog was built.
	 */
	private NumberPicker numberPicker;
	private ToggleButton widget_setting;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		setContentView(R.layout.menu_setting);

		// Must run before initView, which calls getAppVersion on rimeTalk and would otherwise hit
		// a null field.
		initSdk();
		initView();
	}

	private void initSdk() {
		rimeTalk = RimeTalk.getInstance();
	}

	private void initView() {
		btnTalkLog = (LinearLayout) findViewById(R.id.btnTalkLog);
		btnImageLog = (LinearLayout) findViewById(R.id.btnImageLog);

		txtVersion = (TextView) findViewById(R.id.txtVersion);
		// Label is the resource text, a space, then the SDK version string.
		txtVersion.setText(getResources().getString(R.string.setting_txt6) + " " + rimeTalk.getAppVersion());
		widget_setting = (ToggleButton)findViewById(R.id.widget_setting);
		btnTalkLog.setOnClickListener(this);
		btnImageLog.setOnClickListener(this);
		widget_setting.setOnClickListener(this);
		// Restores the toggle from the stored setting; setChecked does not fire the click
		// listener, so opening the screen never starts or stops the service.
		if(Settings.getInstance().getWidget()){
			widget_setting.setChecked(true);
		}else{
			widget_setting.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTalkLog://톡로그
			relativeLayout = new RelativeLayout(this);
			numberPicker = new NumberPicker(this);
			// The picker allows 2 to 100 and opens on the SDK's current talk log count.
			numberPicker.setMaxValue(100);
			numberPicker.setMinValue(2);
			numberPicker.setValue(rimeTalk.getTalkLogCount());
			numberPicker.setWrapSelectorWheel(true);
			RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(50, 50);
			RelativeLayout.LayoutParams tNumberPickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tNumberPickerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			relativeLayout.setLayoutParams(tParams);
			relativeLayout.addView(numberPicker, tNumberPickerParams);
			
			AlertDialog.Builder tAlertDialogBuilder = new AlertDialog.Builder(this);
			tAlertDialogBuilder.setTitle(getResources().getString(R.string.setting_txt1));
			tAlertDialogBuilder.setView(relativeLayout);
			// Not cancelable, so the dialog closes only through its buttons; the cancel-labelled
			// button just dismisses it without saving anything.
			tAlertDialogBuilder.setCancelable(false)
					.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						// The OK-labelled button is the one that saves: it stores the picked value
						// as the new talk log count.
						public void onClick(DialogInterface dialog, int id) {
							rimeTalk.setTalkLogCount(numberPicker.getValue());
						}
					});

			AlertDialog tAlertDialog = tAlertDialogBuilder.create();
			tAlertDialog.show();
			break;

		case R.id.btnImageLog://톡로그 이미지
			// Same dialog as the talk log case, but titled for image logs and bound to the image
			// log count.
			relativeLayout = new RelativeLayout(this);
			numberPicker = new NumberPicker(this);
			numberPicker.setMaxValue(100);
			numberPicker.setMinValue(2);
			numberPicker.setValue(rimeTalk.getImageLogCount());
			numberPicker.setWrapSelectorWheel(true);
			RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(50, 50);
			RelativeLayout.LayoutParams iNumberPickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			iNumberPickerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			relativeLayout.setLayoutParams(iParams);
			relativeLayout.addView(numberPicker, iNumberPickerParams);
			
			AlertDialog.Builder iAlertDialogBuilder = new AlertDialog.Builder(this);
			iAlertDialogBuilder.setTitle(getResources().getString(R.string.setting_txt3));
			iAlertDialogBuilder.setView(relativeLayout);
			iAlertDialogBuilder.setCancelable(false)
					.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							rimeTalk.setImageLogCount(numberPicker.getValue());
						}
					});

			AlertDialog iAlertDialog = iAlertDialogBuilder.create();
			iAlertDialog.show();
			break;
			case R.id.widget_setting:
				// ToggleButton flips its checked state before calling the click listener, so this
				// reads the new state: checked saves true and starts the service, unchecked saves
				// false and stops it.
				if(widget_setting.isChecked()){
					Settings.getInstance().setWidget(true);
					startService(new Intent(this, AlwaysOnTopService.class));
					Log.e("aaaaaa", "onnononon");
				}else{
					Settings.getInstance().setWidget(false);
					stopService(new Intent(this, AlwaysOnTopService.class));
					Log.e("aaaaaa", "offffffffff");
				}
				break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
