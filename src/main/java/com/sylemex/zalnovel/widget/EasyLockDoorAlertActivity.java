/*
 * Shows a non-cancelable door warning dialog with a custom layout over an otherwise empty
 * activity, which the widget provider starts after a lock action.
 */
package com.sylemex.zalnovel.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;

public class EasyLockDoorAlertActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View customView = inflater.inflate(R.layout.dialog_door_warning, null);
		// Because the dialog is not cancelable, only the OK button closes it, and dismissAlert
		// then also finishes the activity so no blank screen stays behind.
		alertDialog.setCancelable(false);
		alertDialog.setView(customView);
		alertDialog.setTitle(R.string.alert_easy_lock_open_failed_title_outdoor);
		alertDialog.setIcon(R.drawable.ico_info);
		AlertDialog dialog = alertDialog.create();

		Button btnOk = customView.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(v -> dismissAlert(dialog, v));

		dialog.show();

	}

	private void dismissAlert(AlertDialog dialog, View v) {

		dialog.dismiss();
		this.finish();

	}

}
