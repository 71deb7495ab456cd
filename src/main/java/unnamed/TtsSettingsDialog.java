/*
 * Shows a settings dialog whose main control is a text-to-speech switch. On open it loads the
 * stored state, wires the switch and sets it to match. A real change updates the field, broadcasts
 * a restart intent and persists the new state through FilterPreferences. The OK button cancels the
 * dialog. Camera detection fills the front and back flags while the view is built.
 */
package unnamed;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

public class TtsSettingsDialog extends BaseDialogFragment {

	public enum TtsState {
		TTS_OFF,
		TTS_ON
	}

	private SwitchCompat ttsSwitch;
	private TtsState ttsState;
	private boolean hasBackCamera;
	private boolean hasFrontCamera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Theme_AppTheme_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.settings, null);

		TextView title = (TextView) root.findViewById(R.id.settings_title);
		title.setText(LocalizedStrings.settings);

		detectCameras();

		// Must be read before refreshUi, which sets the switch from this value.
		ttsState = FilterPreferences.getTtsState(getActivity());

		ttsSwitch = (SwitchCompat) root.findViewById(R.id.tts_switch);
		ttsSwitch.setText(LocalizedStrings.text_to_speech);
		ttsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Setting the switch in applyTtsState fires this listener with the current value.
				// This guard makes that a no-op, so opening the dialog neither broadcasts nor
				// rewrites the preference.
				if (isChecked == (ttsState == TtsState.TTS_ON)) {
					return;
				}
				if (isChecked) {
					ttsState = TtsState.TTS_ON;
					Intent intent = new Intent("com.aosc.Registration.deviceinfo.TtsRestart");
					getActivity().sendBroadcast(intent);
					FilterPreferences.setTtsState(getActivity(), ttsState);
				} else {
					ttsState = TtsState.TTS_OFF;
					Intent intent = new Intent("com.aosc.Registration.deviceinfo.TtsRestart");
					getActivity().sendBroadcast(intent);
					FilterPreferences.setTtsState(getActivity(), ttsState);
				}
			}
		});


		View okButton = root.findViewById(R.id.b_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().cancel();
			}
		});


		// Runs after the listener is attached so the guard above absorbs the programmatic check.
		refreshUi();
		return root;
	}

	private void refreshUi() {
		applyTtsState();
	}

	/**
	 * Counts cameras by facing. A device with no cameras leaves both flags false.
	 */
	private void detectCameras() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameras = Camera.getNumberOfCameras();
		for (int i = 0; i < cameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				hasFrontCamera = true;
			}
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				hasBackCamera = true;
			}
		}

	}

	private void applyTtsState() {
		if (ttsState == TtsState.TTS_ON) {
			ttsSwitch.setChecked(true);
		} else {
			ttsSwitch.setChecked(false);
		}
	}

}
