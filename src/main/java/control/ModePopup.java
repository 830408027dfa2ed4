/*
 * Builds a settings list and choice dialogs over one CameraApi. showSettingMenu fills rows with
 * option ids, keeping only those the camera reports through hasFunction, and binds them to the
 * ListView. A row click opens showOptionDialog, which builds parallel value and label lists and
 * preselects the current value. A pick runs apply, which sets the camera or CaptureModeManager and
 * messages the screen, and then refreshMenu redraws the rows. showSettingMenu needs a ListView,
 * which the two-argument constructor does not supply.
 */
package control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.camera.CameraApi;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.session.AppSession;

import java.util.ArrayList;
import java.util.List;

import app.flow.CaptureModeManager;

/**
 * The camera settings of a screen: a menu list (type 1 still, 2 video, 3 time-lapse) whose rows
 * open a choice dialog, and the size dialogs (4 image size, 5 video size). A change is set on the
 * camera and reported to the screen's Handler: 8199 image size, 8200 video size, 16392 a 4K / 2.7K
 * video size chosen for recording (obj = the size, applied when recording starts), 8201 and 8197
 * self-timer, 8207 / 8208 still / video time-lapse.
 */
public class ModePopup {
    /**
     * Menu types passed to the constructor; they decide which rows showSettingMenu offers.
     */
    public static final int TYPE_STILL = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_TIMELAPSE = 3;
    /**
     * Option ids serve as row keys in rows and as the switch keys in titleOf, currentText,
     * propertyOf and apply; 4 and 5 are public so screens can open the size dialogs directly.
     */
    public static final int OPTION_IMAGE_SIZE = 4;
    public static final int OPTION_VIDEO_SIZE = 5;
    private static final int OPTION_CAPTURE_DELAY = 6;
    private static final int OPTION_WHITE_BALANCE = 7;
    private static final int OPTION_TIMELAPSE_INTERVAL = 8;
    private static final int OPTION_TIMELAPSE_MODE = 9;

    private final Context context;
    private final ListView listView;
    /**
     * Any value other than 1, 2 or 3, such as the 0 from the short constructor, gives an empty
     * menu.
     */
    private final int type;
    private final Handler handler;
    /**
     * All reads and writes of camera properties in this popup go through this one instance.
     */
    private final CameraApi camera = new CameraApi();
    /**
     * Option id of each menu row in display order; a clicked position indexes it directly, so it
     * must match the adapter that refreshMenu builds from it.
     */
    private final List<Integer> rows = new ArrayList<>();
    /**
     * The last dialog shown; each call to showOptionDialog replaces it.
     */
    private AlertDialog dialog;

    public ModePopup(Context context, ListView listView, int type, Handler handler) {
        this.context = context;
        this.listView = listView;
        this.type = type;
        this.handler = handler;
    }

    public ModePopup(Context context, Handler handler) {
        // No list and type 0: with this instance only the dialog methods are usable.
        this(context, null, 0, handler);
    }

    // ---- the menu ----
    public void showSettingMenu() {
        // Cleared first so that opening the menu again does not duplicate rows.
        rows.clear();
        if (type == TYPE_STILL) {
            addRow(OPTION_IMAGE_SIZE, CameraApi.PROP_IMAGE_SIZE);
            addRow(OPTION_CAPTURE_DELAY, CameraApi.PROP_CAPTURE_DELAY);
            addRow(OPTION_WHITE_BALANCE, CameraApi.PROP_WHITE_BALANCE);
        } else if (type == TYPE_VIDEO) {
            addRow(OPTION_VIDEO_SIZE, CameraApi.PROP_VIDEO_SIZE);
            addRow(OPTION_WHITE_BALANCE, CameraApi.PROP_WHITE_BALANCE);
        } else if (type == TYPE_TIMELAPSE) {
            // Time-lapse mode is added without a capability check; it is read from and written to
            // CaptureModeManager rather than to a camera property.
            rows.add(OPTION_TIMELAPSE_MODE);
            addRow(OPTION_TIMELAPSE_INTERVAL, CameraApi.PROP_TIMELAPSE_INTERVAL);
        }
        refreshMenu();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showOptionDialog(rows.get(position));
            }
        });
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * showMenu and show both just run showSettingMenu.
     */
    public void showMenu() {
        showSettingMenu();
    }

    public void show() {
        showSettingMenu();
    }

    private void addRow(int option, int propertyId) {
        // Properties the camera does not report are left out, so a menu can end up with fewer
        // rows, or none.
        if (camera.hasFunction(propertyId)) {
            rows.add(option);
        }
    }

    private void refreshMenu() {
        // Without a ListView there is nothing to redraw, but the dialogs still apply their
        // changes.
        if (listView == null) {
            return;
        }
        List<String> texts = new ArrayList<>();
        for (int option : rows) {
            // Each row reads "title: current value"; for example, an interval of 5 shows as "…:
            // 5s".
            texts.add(context.getString(titleOf(option)) + ": " + currentText(option));
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, texts));
    }

    private int titleOf(int option) {
        switch (option) {
            case OPTION_IMAGE_SIZE:
                return R.string.setting_image_size;
            case OPTION_VIDEO_SIZE:
                return R.string.setting_video_size;
            case OPTION_CAPTURE_DELAY:
                return R.string.setting_item_name_capture_delay;
            case OPTION_WHITE_BALANCE:
                return R.string.setting_white_balance;
            case OPTION_TIMELAPSE_INTERVAL:
                return R.string.setting_timelapse_interval;
            // The default covers OPTION_TIMELAPSE_MODE; any unknown option id also lands here.
            default:
                return R.string.setting_timelapse_mode;
        }
    }

    private String currentText(int option) {
        AppSession session = AppSession.getInstance();
        switch (option) {
            case OPTION_IMAGE_SIZE:
                return session.getImageSizeItem().name;
            case OPTION_VIDEO_SIZE:
                return session.getVideoSizeItem().name;
            case OPTION_CAPTURE_DELAY:
                return session.getCaptureDelayItem().name;
            case OPTION_WHITE_BALANCE:
                return session.getShootingModeItem().name;
            case OPTION_TIMELAPSE_INTERVAL:
                // The interval is read live from the camera, while the size and delay rows come
                // from AppSession.
                return intervalLabel(camera.getTimeLapseInterval());
            default:
                // Any mode other than 1 is shown as mode 2, the video time-lapse label.
                return timeLapseModeLabel(CaptureModeManager.getInstance().getMode() == 1 ? 1 : 2);
        }
    }

    private static String intervalLabel(int seconds) {
        // Zero or negative values read as OFF: 0 gives "OFF" and 10 gives "10s".
        return seconds <= 0 ? "OFF" : seconds + "s";
    }

    private String timeLapseModeLabel(int mode) {
        return context.getString(mode == 1 ? R.string.timelapse_mode_still : R.string.timelapse_mode_video);
    }

    // ---- the choice dialogs ----
    public void showOptionDialog(final int option) {
        // shown and values are parallel lists: the dialog entry at index i displays shown[i] and
        // applies values[i].
        final List<String> shown = new ArrayList<>();
        final List<Object> values = new ArrayList<>();
        Object current;
        if (option == OPTION_IMAGE_SIZE || option == OPTION_VIDEO_SIZE) {
            int prop = option == OPTION_IMAGE_SIZE ? CameraApi.PROP_IMAGE_SIZE : CameraApi.PROP_VIDEO_SIZE;
            for (String size : camera.getSupportedSizes(prop)) {
                values.add(size);
                shown.add(option == OPTION_IMAGE_SIZE ? AppSession.imageSizeLabel(size) : AppSession.videoSizeLabel(size));
            }
            // For video size, the preselected entry is a pending record-only size if there is one,
            // so the dialog reflects that choice rather than the size set on the camera.
            current = option == OPTION_IMAGE_SIZE ? camera.getImageSize() : chosenVideoSize();
        } else if (option == OPTION_TIMELAPSE_MODE) {
            // Two fixed choices, 1 and 2, in the same order as their labels.
            values.add(1);
            values.add(2);
            shown.add(timeLapseModeLabel(1));
            shown.add(timeLapseModeLabel(2));
            current = CaptureModeManager.getInstance().getMode() == 1 ? 1 : 2;
        } else {
            // Capture delay, white balance and interval share this path; propertyOf maps each
            // option to its camera property.
            int prop = propertyOf(option);
            for (int v : camera.getSupportedValues(prop)) {
                values.add(v);
                if (option == OPTION_CAPTURE_DELAY) {
                    shown.add(AppSession.delayLabel(v));
                } else if (option == OPTION_WHITE_BALANCE) {
                    shown.add(AppSession.whiteBalanceLabel(v));
                } else {
                    shown.add(intervalLabel(v));
                }
            }
            current = option == OPTION_CAPTURE_DELAY ? camera.getCaptureDelay()
                    : option == OPTION_WHITE_BALANCE ? camera.getWhiteBalance() : camera.getTimeLapseInterval();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleOf(option));
        // indexOf returns -1 when the current value is not among the listed ones, and the dialog
        // then opens with nothing checked.
        builder.setSingleChoiceItems(shown.toArray(new String[0]), values.indexOf(current), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Dismiss, then apply, then refreshMenu, so the row text shows the new value;
                // without a ListView the refresh does nothing.
                d.dismiss();
                apply(option, values.get(which));
                refreshMenu();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * showSettingDialog, showSettings and showList all just run showOptionDialog.
     */
    public void showSettingDialog(int option) {
        showOptionDialog(option);
    }

    public void showSettings(int option) {
        showOptionDialog(option);
    }

    public void showList(int option) {
        showOptionDialog(option);
    }

    private static int propertyOf(int option) {
        switch (option) {
            case OPTION_CAPTURE_DELAY:
                return CameraApi.PROP_CAPTURE_DELAY;
            case OPTION_WHITE_BALANCE:
                return CameraApi.PROP_WHITE_BALANCE;
            default:
                // The interval option maps here, and so does any unexpected option.
                return CameraApi.PROP_TIMELAPSE_INTERVAL;
        }
    }

    /** The video size the screens record with: a 4K / 2.7K choice waiting for recording, else the camera's. */
    private String chosenVideoSize() {
        // GlobalApp.serialNumber is read as the pending record-only size; apply resets it to ""
        // once a regular size is set on the camera.
        String pending = GlobalApp.getInstance().serialNumber;
        return pending != null && pending.length() > 0 ? pending : camera.getVideoSize();
    }

    static boolean isRecordOnlySize(String size) {
        // Matched by prefix, so any string beginning with either resolution counts, whatever
        // follows it; a null size throws NullPointerException.
        return size.startsWith("3840x2160") || size.startsWith("2704x1524");
    }

    private void apply(int option, Object value) {
        switch (option) {
            case OPTION_IMAGE_SIZE:
                // The screen gets 8199 only when the camera accepts the size; a refusal posts
                // nothing.
                if (camera.setImageSize((String) value)) {
                    handler.sendEmptyMessage(8199);
                }
                break;
            case OPTION_VIDEO_SIZE:
                String size = (String) value;
                // Record-only sizes are not set on the camera and serialNumber is not written
                // here; only the 16392 message carries the size.
                if (isRecordOnlySize(size)) {
                    // The preview stream can't run at these sizes: the size is applied when
                    // recording starts, and the screen keeps it meanwhile.
                    handler.obtainMessage(16392, size).sendToTarget();
                } else if (camera.setVideoSize(size)) {
                    // Clearing the pending size stops chosenVideoSize from preferring an older 4K
                    // / 2.7K choice over the size just set.
                    GlobalApp.getInstance().serialNumber = "";
                    handler.sendEmptyMessage(8200);
                }
                break;
            case OPTION_CAPTURE_DELAY:
                if (camera.setValue(CameraApi.PROP_CAPTURE_DELAY, (Integer) value)) {
                    // Both messages go out, 8201 before 8197, and only when the camera accepts the
                    // delay.
                    handler.sendEmptyMessage(8201);
                    handler.sendEmptyMessage(8197);
                }
                break;
            case OPTION_TIMELAPSE_MODE:
                // The mode is stored with no camera call, and its message is posted
                // unconditionally.
                CaptureModeManager.getInstance().setMode((Integer) value);
                handler.sendEmptyMessage((Integer) value == 1 ? 8207 : 8208);
                break;
            default:
                // White balance and interval are set with no message to the screen; only
                // refreshMenu reflects the change.
                camera.setValue(propertyOf(option), (Integer) value);
                break;
        }
    }
}
