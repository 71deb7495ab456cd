package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CameraChooser extends BaseDialogFragment {

    public enum CameraType {
        ANY
    }

    private Listener listener;
    private final List<VideoDevice> devices = new ArrayList<>();

    public static CameraChooser newInstance(CameraType type, boolean previewActive, Listener listener) {
        CameraChooser chooser = new CameraChooser();
        chooser.listener = listener;
        return chooser;
    }

    private static boolean isFront(VideoDevice device) {
        return device.getName() != null && device.getName().toLowerCase().contains("front");
    }

    private static boolean isBack(VideoDevice device) {
        return device.getName() != null && device.getName().toLowerCase().contains("back");
    }

    private static String itemText(VideoDevice device) {
        if (isFront(device)) {
            return LocalizedStrings.use_front_cam;
        }
        if (isBack(device)) {
            return LocalizedStrings.use_back_cam;
        }
        return device.getName();
    }

    private static String label(VideoDevice device) {
        if (isFront(device)) {
            return LocalizedStrings.front_camera;
        }
        if (isBack(device)) {
            return LocalizedStrings.back_camera;
        }
        return device.getName();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        devices.clear();
        devices.addAll(SipClient.getInstance().listVideoDevices());
        String[] items = new String[devices.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = itemText(devices.get(i));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(LocalizedStrings.choose_video_source)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoDevice device = devices.get(which);
                        dismiss();
                        if (listener != null) {
                            listener.onCameraSelected(device, label(device));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }

    public interface Listener {
        void onCameraSelected(VideoDevice device, String name);

        void onCancel();
    }
}
