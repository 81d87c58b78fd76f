/*
 * Plans, uploads and runs a drone waypoint mission from an AMap screen, with a presenter doing the
 * flight work and this activity acting as its view. While the fly toggle is on, map taps go to the
 * presenter as new waypoints; dragging a marker redraws the track, and tapping one offers to
 * delete it. Seek bars, plus/minus buttons, spinners and a radio group write flight and camera
 * settings into fields and into the shared missionPra map, which is passed to the presenter's
 * getParameter after most changes. Upload and save reuse the current task name once a mission has
 * been named or loaded, and otherwise ask for a name first. The presenter reports back through the
 * update and dialog methods, which switch to the UI thread themselves.
 */
package com.ellatia.anank.kmap.tapfly;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.ellatia.anank.kmap.R;
import com.ellatia.anank.kmap.common.CommonMapActivity;
import com.ellatia.anank.kmap.common.FPVFragment;
import com.ellatia.anank.kmap.common.custom.CustomUploadProgressDialog;
import com.ellatia.anank.kmap.common.singledialog.SingleChoiceDialog;
import com.ellatia.anank.kmap.entity.TapFlyMissionEntity;
import com.ellatia.anank.kmap.entity.daoTool.TapFlyMissionDaoTool;
import com.ellatia.anank.kmap.utils.DroneUtils;
import com.ellatia.anank.kmap.utils.FragmentUtils;
import com.ellatia.anank.kmap.utils.MapUtils;
import com.ellatia.anank.kmap.utils.SharedPreferencesUtils;
import com.ellatia.anank.kmap.utils.TimeUtils;
import com.ellatia.anank.kmap.utils.ToastUtils;
import com.ellatia.anank.kmap.utils.schedulers.ScheProvider;
import com.ellatia.anank.kmap.utils.ui.SpinnerTextUtils;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.util.CommonCallbacks;
import dji.sdk.camera.Camera;
import dji.sdk.camera.VideoFeeder;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance listens for the map, both toggles, every button, seek bar, spinner, the popup menu
 * and the radio group, and tells sources apart by view id. mPresenter is assigned only through
 * setPresenter.
 */
public class TapFlyActivity extends CommonMapActivity implements
        TapFlyContract.View,
        AMap.OnMapClickListener,
        AMap.OnMarkerDragListener,
        AMap.OnMarkerClickListener,
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, PopupMenu.OnMenuItemClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Added to or removed from the preview container by the video image button, depending on flag.
     */
    FPVFragment fpvFragment = new FPVFragment();
    /**
     * Fragment state for the video button: 0 means the next tap adds the preview fragment, 1 means
     * it removes it.
     */
    int flag = 0;
    /**
     * Mirrors the fly toggle; onMapClick forwards taps to the presenter only while this is true.
     */
    public boolean isMapClickOpen = false;
    /**
     * True once the current waypoints have a task name, either confirmed in the name dialog or
     * taken from a loaded mission. While true, upload and save reuse taskName without asking;
     * resetMission and setNewMission clear it.
     */
    private boolean isMissionLoad = false;
    private TapFlyContract.Presenter mPresenter;
    protected TextView flyDis_Text;
    protected TextView fly_time_Text;
    protected TextView photo_interval_Text;
    protected ToggleButton fly_toggle;
    protected ToggleButton video_toggle;
    protected TextView dronePostv;
    protected TextView wayPointState;
    protected TextView lastMission;
    //协议参数
    protected float altitude = 100.0f;
    /**
     * The speed bar's progress is one less than the speed: progress 4 shows and stores 5, so the
     * speed can never be 0 through the bar.
     */
    protected float mSpeed = 5.0f;
    /**
     * Stored as the negative of the pitch bar's progress: progress 45 gives -45.
     */
    protected float rotate_pitch = -45f;
    /**
     * Neither overlap value is changed by any control here, so they reach the presenter only
     * through the entries initMissionPra puts in.
     */
    protected float heading_overlap = 80f;
    protected float line_overlap = 80f;
    /**
     * Taken directly from the interval bar's progress, with no offset, unlike the speed.
     */
    protected int shoot_interval = 2;
    /**
     * True only while the photo radio button is checked; passed to uploadMission on every upload.
     */
    protected boolean isShootPhoto = false;
    /**
     * The defaults for aspect ratio, file format and finish action match position 0 of their
     * spinners.
     */
    protected SettingsDefinitions.PhotoAspectRatio photoAspectRatio = SettingsDefinitions.PhotoAspectRatio.RATIO_4_3;
    protected SettingsDefinitions.PhotoFileFormat photoFileFormat = SettingsDefinitions.PhotoFileFormat.JPEG;
    /**
     * Set from the mission altitude bar, separately from the flight altitude.
     */
    protected float after_altitude = 100.0f;
    protected WaypointMissionFinishedAction finishedAction = WaypointMissionFinishedAction.GO_HOME;
    //按钮
    protected Button upload_mission;
    protected Button start_mission;
    protected Button stop_mission;

    protected RadioGroup radioGroup;

    protected Button pause_mission;
    protected Button resume_mission;
    protected Button start_goHome;

    protected ImageButton videoImgBtn;
    protected Button resetMission;
    protected RelativeLayout video_frame;
    protected RelativeLayout video_previewer_surface;
    protected ImageView map_location;
    protected ImageView map_change;
    protected ImageView task_set_btn;
    protected ImageView camera_set_btn;
    protected ImageView mission_set_btn;
    protected ImageView task_set_altitude_minus;
    protected ImageView task_set_altitude_plus;
    protected ImageView task_set_pitch_plus;
    protected ImageView task_set_pitch_minus;
    protected ImageView task_set_speed_minus;
    protected ImageView task_set_speed_plus;
    protected TextView task_set_altitude_tv;
    protected TextView task_set_pitch_tv;
    protected TextView task_set_speed_tv;
    protected SeekBar task_set_altitude_sb;
    protected SeekBar task_set_pitch_sb;
    protected SeekBar task_set_speed_sb;
    protected TextView mission_set_altitude_tv;
    protected SeekBar mission_set_altitude_sb;
    protected ImageView camera_set_interval_minus;
    protected ImageView camera_set_interval_plus;
    protected TextView camera_set_interval_tv;
    protected SeekBar camera_set_interval_sb;
    protected Spinner camera_set_aspect_sp;
    protected TextView camera_set_aspect_tv;
    protected TextView camera_set_format_tv;
    protected Spinner camera_set_format_sp;
    protected Spinner task_set_afteraction_sp;
    protected TextView task_set_afteraction_tv;
    protected FrameLayout taskSetLayout;
    protected FrameLayout cameraSetLayout;
    protected FrameLayout missionSetLayout;
    protected LinearLayout sub_head_tool;

    protected Button input_task_name_confirm;
    protected Button input_task_name_cancel;
    protected EditText taskNameET;

    protected Button delete_marker_confirm;
    protected Button delete_marker_cancel;
    /**
     * Both dialogs are kept in fields so that the confirm and cancel clicks, which arrive in
     * onClick, can dismiss them.
     */
    AlertDialog inputDialog;
    AlertDialog deleteMarkerDialog;
    /**
     * The preferences file and its editor are created lazily by getSp and getEditor, then reused.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * The marker tapped most recently, kept between onMarkerClick and the delete confirm click.
     */
    Marker deleteMarker;
    private SingleChoiceDialog mSingleChoiceDialog;
    /**
     * Selected index for generateSelectDialog; it is also reset to 0 after a name is confirmed.
     */
    int whichIsChecked;
    /**
     * Set by generateInputDialog; on confirm, false means the mission is also uploaded right after
     * saving.
     */
    boolean missionSaveOnly;
    /**
     * Name used for later saves and uploads; filled from the name dialog or from a loaded mission.
     */
    private String taskName;
    /**
     * Holds the current settings under string keys. The same map object is passed to getParameter
     * each time, and handlers overwrite single entries in it. Values go in boxed as their field
     * types, for example Float for altitude and Integer for shoot_interval.
     */
    Map<Object, Object> missionPra = new HashMap<>();
    private CustomUploadProgressDialog uploadProgressDialog;
    /**
     * Posts the delayed hide of the upload dialog; it is created in onCreate after the dialog.
     */
    private Handler mHandler;
    /**
     * The message "what" value that UploadDialogHandler reacts to.
     */
    private static int MSG_HIDE_UPLOAD_DIALOG = 0;
    Context mContext;

    /**
     * Builds the load dialog once, in onCreate. On OK, the selected index is read against the
     * taskNames field, which the mission_load menu item refreshes together with the dialog's list
     * just before showing it, so the index and the array line up. Markers are cleared before the
     * mission is restored.
     */
    public void initSelectDialog(List<String> mSingleDataList) {
        mSingleChoiceDialog = new SingleChoiceDialog(this, mSingleDataList);
        mSingleChoiceDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selItem = mSingleChoiceDialog.getSelectItem();
                clearMarker();
                // reInitParameter restores altitude, pitch and speed and takes taskName from the
                // loaded entity.
                TapFlyMissionEntity missionEntity = mPresenter.reloadMission(taskNames[selItem]);
                reInitParameter(missionEntity);
                isMissionLoad = true;
            }
        });
    }

    /**
     * Field initializers run in textual order, so daoTool already exists when the next line reads
     * the names; swapping the two lines would make that call fail on null.
     */
    TapFlyMissionDaoTool daoTool = new TapFlyMissionDaoTool();
    /**
     * Read once when the activity is constructed, then replaced each time the mission_load menu
     * item runs.
     */
    String[] taskNames = daoTool.getAllTaskNameStr();

    /**
     * Three capture modes. Only video shows the record toggle, only photo makes the camera
     * settings button clickable, and only photo sets isShootPhoto, which then goes to the next
     * upload. Unknown ids change nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tp_task_set_rb_null:
                video_toggle.setVisibility(View.INVISIBLE);
                camera_set_btn.setClickable(false);
                isShootPhoto = false;
                break;
            case R.id.tp_task_set_rb_photo:
                video_toggle.setVisibility(View.INVISIBLE);
                camera_set_btn.setClickable(true);
                isShootPhoto = true;
                break;
            case R.id.tp_task_set_rb_video:
                video_toggle.setVisibility(View.VISIBLE);
                camera_set_btn.setClickable(false);
                isShootPhoto = false;
                break;
            default:
                break;
        }
    }

    /**
     * Remembers the marker and asks whether to delete it; returning false does not mark the event
     * as consumed.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        generateDeleteDialog(marker);
        return false;
    }

    /**
     * Static, with only a weak reference to the activity, so a hide message still waiting in the
     * queue does not keep a destroyed activity reachable.
     */
    static class UploadDialogHandler extends Handler {
        WeakReference<TapFlyActivity> mActivity;

        UploadDialogHandler(TapFlyActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected, in which case the message is dropped.
            TapFlyActivity activity = mActivity.get();
            if (activity != null && MSG_HIDE_UPLOAD_DIALOG == msg.what) {
                activity.uploadProgressDialog.hide();
            }
        }
    }

    /**
     * May be called from outside the UI thread. The show and the text update are both posted to
     * it, so every call shows the dialog again with the new values, for example msg, 10 and 3.
     */
    @Override
    public void showDialog(final String msg, final int maxProgress, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadProgressDialog.show();
                updateUploadProgressText(msg, maxProgress, progress);
            }
        });
    }

    /**
     * The hide runs 2000 ms later through mHandler, so the dialog stays on screen for about two
     * seconds after the presenter reports the end.
     */
    @Override
    public void hideDialog() {
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_UPLOAD_DIALOG, 2000);
    }

    /**
     * Does not switch threads itself; showDialog calls it inside its UI-thread runnable.
     */
    public void updateUploadProgressText(String msg, int maxProgress, int progress) {
        uploadProgressDialog.setMsg(msg);
        uploadProgressDialog.setMaxProgress(maxProgress);
        uploadProgressDialog.setProgress(progress);
    }

    /**
     * The order matters. The map must exist before initListener attaches map listeners, the
     * presenter must be set before subscribe, and views must be bound by initUI before
     * initListener dereferences them. The upload dialog and its handler are created only near the
     * end, so showDialog and hideDialog depend on onCreate having finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tapfly_act);

        initMap(savedInstanceState, R.id.tapfly_map);
        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The presenter is not kept from this expression; the next line relies on its constructor
        // having called setPresenter with this view.
        new TapFlyPresenter(this, ScheProvider.provideSchedulerProvider());
        mPresenter.subscribe();
        mContext = this;
        // Uses the names read when the activity was constructed; the list is refreshed again
        // before each load.
        initSelectDialog(Arrays.asList(taskNames));
        //界面设置
        initUI();
        initListener();
        // Seeds the map after the UI is set up, so the presenter receives all ten keys from the
        // first getParameter call on.
        initMissionPra();
        //公共回调
        IntentFilter filter = new IntentFilter();
        // Whenever this broadcast arrives, the receiver asks the presenter to set up the flight
        // controller again.
        filter.addAction("flag_connection_change");
        registerReceiver(receiver, filter);
        uploadProgressDialog = new CustomUploadProgressDialog(this);
        // Handler for the delayed hide; hideDialog must not run before this line.
        mHandler = new TapFlyActivity.UploadDialogHandler(this);

        //如果不是video模式 就不显示出来
        video_toggle.setVisibility(View.INVISIBLE);
        // Matches the initial capture mode, in which no recording toggle and no camera settings
        // are offered, as in the first radio case.
        camera_set_btn.setClickable(false);
    }

    /**
     * Back sends the whole task to the background instead of finishing the activity, so markers,
     * settings and the presenter survive. Every other key goes to the default handling, and its
     * result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled=true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //不杀死activity返回键返回
            moveTaskToBack(true);
        }else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Puts every setting under its key. The handlers later overwrite entries under these same
     * keys, so renaming a key here would leave a second, stale entry.
     */
    void initMissionPra() {
        missionPra.put("finishedAction", finishedAction);
        missionPra.put("altitude", altitude);
        missionPra.put("line_overlap", line_overlap);
        missionPra.put("heading_overlap", heading_overlap);
        missionPra.put("rotate_pitch", rotate_pitch);
        missionPra.put("mSpeed", mSpeed);
        missionPra.put("after_altitude", after_altitude);
        missionPra.put("photoFileFormat", photoFileFormat);
        missionPra.put("photoAspectRatio", photoAspectRatio);
        missionPra.put("shoot_interval", shoot_interval);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return after back moved the task to the background.
        mPresenter.initFlightController();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the map drag and click listeners and the fly toggle listener, and detaches the
        // video feed callback.
        removeListener();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        mPresenter.unSubscribe();
        // Dismissed here; a hide message already queued only reaches it if the activity is still
        // reachable.
        uploadProgressDialog.dismiss();
    }

    // onCreate方法调用
    @Override
    public void setPresenter(@NonNull TapFlyContract.Presenter presenter) {
        // Called from the TapFlyPresenter constructor in onCreate, which must happen before
        // subscribe and before any listener calls the presenter.
        mPresenter = presenter;
    }

    /**
     * Binds the views of the main layout, then those of the three settings panels. It must run
     * before initListener, which uses each of these fields.
     */
    @Override
    public void initUI() {
        //飞行协议按钮
        flyDis_Text = (TextView) findViewById(R.id.fly_dis);
        photo_interval_Text = (TextView) findViewById(R.id.photo_interval);
        fly_time_Text = (TextView) findViewById(R.id.fly_time);
        //立即执行的按钮
        fly_toggle = (ToggleButton) findViewById(R.id.fly_toggle);
        video_toggle = (ToggleButton) findViewById(R.id.video_toggle);
        //任务按钮
        upload_mission = (Button) findViewById(R.id.mission_set_upload_mission);
        start_mission = (Button) findViewById(R.id.mission_set_start_mission);
        stop_mission = (Button) findViewById(R.id.mission_set_stop_mission);
        pause_mission = (Button) findViewById(R.id.mission_set_pause_mission);
        resume_mission = (Button) findViewById(R.id.mission_set_resume_mission);
        start_goHome = (Button) findViewById(R.id.mission_set_start_gohome);
        dronePostv = (TextView) findViewById(R.id.dronepos);
        wayPointState = (TextView) findViewById(R.id.wayPointState);
        lastMission = (TextView) findViewById(R.id.lastMission);
        resetMission = (Button) findViewById(R.id.resetMission);
        //摄像头布局
        video_frame = (RelativeLayout) findViewById(R.id.video_frame);
        videoImgBtn = (ImageButton) findViewById(R.id.video_imgbtn);
        video_previewer_surface = (RelativeLayout) findViewById(R.id.video_previewer_surface);
        //地图定位
        map_location = (ImageView) findViewById(R.id.map_location);
        map_change = (ImageView) findViewById(R.id.map_change);
        //设置layout
        taskSetLayout = (FrameLayout) findViewById(R.id.task_set_layout);
        cameraSetLayout = (FrameLayout) findViewById(R.id.camera_set_layout);
        missionSetLayout = (FrameLayout) findViewById(R.id.mission_set_layout);
        //导航按钮
        task_set_btn = (ImageView) findViewById(R.id.task_set_btn);
        camera_set_btn = (ImageView) findViewById(R.id.camera_set_btn);
        mission_set_btn = (ImageView) findViewById(R.id.mission_set_btn);
        //更多
        sub_head_tool = (LinearLayout) findViewById(R.id.sub_head_tool);
        initTaskSetUI();
        initCameraUI();
        initMissionUI();
    }

    void initTaskSetUI() {
        task_set_altitude_tv = (TextView) findViewById(R.id.task_set_altitude_tv);
        task_set_pitch_tv = (TextView) findViewById(R.id.task_set_pitch_tv);
        task_set_speed_tv = (TextView) findViewById(R.id.task_set_speed_tv);
        task_set_altitude_sb = (SeekBar) findViewById(R.id.task_set_altitude_sb);
        task_set_pitch_sb = (SeekBar) findViewById(R.id.task_set_pitch_sb);
        task_set_speed_sb = (SeekBar) findViewById(R.id.task_set_speed_sb);
        task_set_altitude_minus = (ImageView) findViewById(R.id.task_set_altitude_minus);
        task_set_altitude_plus = (ImageView) findViewById(R.id.task_set_altitude_plus);
        task_set_pitch_minus = (ImageView) findViewById(R.id.task_set_pitch_minus);
        task_set_pitch_plus = (ImageView) findViewById(R.id.task_set_pitch_plus);
        task_set_speed_minus = (ImageView) findViewById(R.id.task_set_speed_minus);
        task_set_speed_plus = (ImageView) findViewById(R.id.task_set_speed_plus);
        radioGroup = (RadioGroup) findViewById(R.id.tp_task_set_rg);
    }

    /**
     * The spinners get their items from string arrays. Their positions are mapped to enum values
     * by index in initCameraSetListener, so the order of the array items must match those switch
     * statements.
     */
    void initCameraUI() {
        //照片比例
        camera_set_aspect_sp = (Spinner) findViewById(R.id.camera_set_aspect_sp);
        String[] camera_aspect_arr = getResources().getStringArray(R.array.PhotoAspectRatio);
        ArrayAdapter<String> aspect_adapter = new
                ArrayAdapter<>(this, R.layout.spinner_display_style, R.id.txtvwSpinner, camera_aspect_arr);
        aspect_adapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
        camera_set_aspect_sp.setAdapter(aspect_adapter);
        camera_set_aspect_tv = (TextView) findViewById(R.id.camera_set_aspect_tv);
        //CAMERA格式
        camera_set_format_tv = (TextView) findViewById(R.id.camera_set_format_tv);
        camera_set_format_sp = (Spinner) findViewById(R.id.camera_set_format_sp);
        String[] camera_format_arr = getResources().getStringArray(R.array.PhotoFileFormat);
        ArrayAdapter<String> format_adapter = new
                ArrayAdapter<>(this, R.layout.spinner_display_style, R.id.txtvwSpinner, camera_format_arr);
        format_adapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
        camera_set_format_sp.setAdapter(format_adapter);
        //拍照间隔
        camera_set_interval_tv = (TextView) findViewById(R.id.camera_set_interval_tv);
        camera_set_interval_sb = (SeekBar) findViewById(R.id.camera_set_interval_sb);
        camera_set_interval_minus = (ImageView) findViewById(R.id.camera_set_interval_minus);
        camera_set_interval_plus = (ImageView) findViewById(R.id.camera_set_interval_plus);
    }

    /**
     * The item order of the after-mission-action array must match the switch in
     * initCameraSetListener: GO_HOME, NO_ACTION, AUTO_LAND.
     */
    void initMissionUI() {
        task_set_afteraction_tv = (TextView) findViewById(R.id.task_set_afteraction_tv);
        task_set_afteraction_sp = (Spinner) findViewById(R.id.task_set_afteraction_sp);
        String[] titleArr = getResources().getStringArray(R.array.after_mission_action);
        ArrayAdapter<String> myAdapter = new
                ArrayAdapter<>(this, R.layout.spinner_display_style, R.id.txtvwSpinner, titleArr);
        myAdapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
        task_set_afteraction_sp.setAdapter(myAdapter);

        mission_set_altitude_tv = (TextView) findViewById(R.id.mission_set_altitude_tv);
        mission_set_altitude_sb = (SeekBar) findViewById(R.id.mission_set_altitude_sb);
    }

    /**
     * This activity is the listener for all these sources. The dialog buttons are wired separately
     * when each dialog is built, because their views exist only then.
     */
    @Override
    public void initListener() {
        aMap.setOnMarkerDragListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        fly_toggle.setOnCheckedChangeListener(this);
        video_toggle.setOnCheckedChangeListener(this);
        upload_mission.setOnClickListener(this);
        start_mission.setOnClickListener(this);
        stop_mission.setOnClickListener(this);
        video_frame.setOnClickListener(this);
        videoImgBtn.setOnClickListener(this);
        task_set_btn.setOnClickListener(this);
        camera_set_btn.setOnClickListener(this);
        mission_set_btn.setOnClickListener(this);
        pause_mission.setOnClickListener(this);
        resume_mission.setOnClickListener(this);
        start_goHome.setOnClickListener(this);
        map_location.setOnClickListener(this);
        map_change.setOnClickListener(this);
        resetMission.setOnClickListener(this);
        // Also wires the seek bars and the radio group, then the three spinners.
        initTaskSetListener();
        initCameraSetListener();
        task_set_altitude_minus.setOnClickListener(this);
        task_set_altitude_plus.setOnClickListener(this);
        task_set_pitch_minus.setOnClickListener(this);
        task_set_pitch_plus.setOnClickListener(this);
        task_set_speed_minus.setOnClickListener(this);
        task_set_speed_plus.setOnClickListener(this);
        camera_set_interval_minus.setOnClickListener(this);
        camera_set_interval_plus.setOnClickListener(this);

        sub_head_tool.setOnClickListener(this);
    }

    /**
     * Besides the task bars, this wires the mission altitude bar, the camera interval bar and the
     * capture mode radio group.
     */
    void initTaskSetListener() {
        task_set_altitude_sb.setOnSeekBarChangeListener(this);
        task_set_pitch_sb.setOnSeekBarChangeListener(this);
        task_set_speed_sb.setOnSeekBarChangeListener(this);
        mission_set_altitude_sb.setOnSeekBarChangeListener(this);
        camera_set_interval_sb.setOnSeekBarChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Each spinner handler writes its field, copies the item text into the matching TextView,
     * updates that one missionPra entry and passes the whole map to the presenter.
     */
    void initCameraSetListener() {
        camera_set_aspect_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerTextUtils.setSpinnerText(view);
                camera_set_aspect_tv.setText(parent.getItemAtPosition(position).toString());
                switch (position) {
                    case 0:
                        photoAspectRatio = SettingsDefinitions.PhotoAspectRatio.RATIO_4_3;
                        break;
                    case 1:
                        photoAspectRatio = SettingsDefinitions.PhotoAspectRatio.RATIO_16_9;
                        break;
                    case 2:
                        photoAspectRatio = SettingsDefinitions.PhotoAspectRatio.RATIO_3_2;
                        break;
                    // An unexpected position falls back to 4:3, while the format and finish-action
                    // spinners keep their previous value in that case.
                    default:
                        photoAspectRatio = SettingsDefinitions.PhotoAspectRatio.RATIO_4_3;
                        break;
                }
                missionPra.put("photoAspectRatio", photoAspectRatio);
                mPresenter.getParameter(missionPra);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        camera_set_format_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                camera_set_format_tv.setText(parent.getItemAtPosition(position).toString());
                SpinnerTextUtils.setSpinnerText(view);
                switch (position) {
                    case 0:
                        photoFileFormat = SettingsDefinitions.PhotoFileFormat.JPEG;
                        break;
                    case 1:
                        photoFileFormat = SettingsDefinitions.PhotoFileFormat.RAW;
                        break;
                    case 2:
                        photoFileFormat = SettingsDefinitions.PhotoFileFormat.RAW_AND_JPEG;
                        break;
                    case 3:
                        photoFileFormat = SettingsDefinitions.PhotoFileFormat.TIFF_14_BIT;
                        break;
                    // Any other position keeps the previous format, but the map is still sent
                    // again.
                    default:
                        break;
                }
                missionPra.put("photoFileFormat", photoFileFormat);
                mPresenter.getParameter(missionPra);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        task_set_afteraction_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerTextUtils.setSpinnerText(view);
                task_set_afteraction_tv.setText(parent.getItemAtPosition(position).toString());
                switch (position) {
                    case 0:
                        finishedAction = WaypointMissionFinishedAction.GO_HOME;
                        break;
                    case 1:
                        finishedAction = WaypointMissionFinishedAction.NO_ACTION;
                        break;
                    case 2:
                        finishedAction = WaypointMissionFinishedAction.AUTO_LAND;
                        break;
                    // Any other position keeps the previous finish action.
                    default:
                        break;
                }
                missionPra.put("finishedAction", finishedAction);
                mPresenter.getParameter(missionPra);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void unInitPreviewer() {
        // The video feed is touched only if the camera module is available.
        if (DroneUtils.isCameraModuleAvailable()) {
            VideoFeeder.getInstance().getPrimaryVideoFeed().setCallback(null);
        }
    }

    /**
     * Undoes part of initListener; the other click listeners stay attached.
     */
    void removeListener() {
        aMap.setOnMarkerDragListener(null);
        aMap.setOnMapClickListener(null);
        fly_toggle.setOnCheckedChangeListener(null);
        unInitPreviewer();
    }

    /**
     * The presenter draws through these two methods and keeps the returned marker or line, for
     * example to move or delete it later.
     */
    @Override
    public Marker addMarker2Map(MarkerOptions markerOptions) {
        return aMap.addMarker(markerOptions);
    }

    @Override
    public Polyline addPolyline2Map(PolylineOptions polylineOptions) {
        return aMap.addPolyline(polylineOptions);
    }

    /**
     * This update method and the similar ones below post to the UI thread because the presenter
     * may call them from another thread. runOnUiThread runs the action at once when already on it.
     */
    @Override
    public void updateLineDis(final String lineDis) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flyDis_Text.setText(lineDis);
            }
        });
    }

    @Override
    public void updateFlyTime(final String flyTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fly_time_Text.setText(flyTime);
            }
        });
    }

    @Override
    public void updatePhotoInterval(final String interval) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photo_interval_Text.setText(interval);
            }
        });
    }

    /**
     * Unlike the text updates, this does not switch threads; it draws directly on the map.
     */
    @Override
    public void addDroneMarker(LatLng latLng, double droneHeading) {
        MapUtils.addDroneMarker(aMap, latLng, droneHeading);
    }

    /**
     * Returns the phone position field kept by CommonMapActivity, which the map_location button
     * also uses.
     */
    @Override
    public LatLng getPhoneLocation() {
        return phoneLatLng;
    }

    @Override
    public void updateDronePOS(final String dronePOS) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dronePostv.setText(dronePOS);
            }
        });
    }

    @Override
    public void updateWayPointState(final String state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wayPointState.setText(state);
            }
        });
    }

    @Override
    public void updateLastMission(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lastMission.setText(info);
            }
        });
    }

    /**
     * Created once and reused, so all writes share one editor on the mission_data preferences.
     */
    private SharedPreferences.Editor getEditor() {
        if (editor == null)
            editor = getSp().edit();
        return editor;
    }

    /**
     * Private preferences file named mission_data.
     */
    private SharedPreferences getSp() {
        if (sp == null)
            sp = getSharedPreferences("mission_data", MODE_PRIVATE);
        return sp;
    }

    /**
     * Writes the value through the shared editor; SharedPreferencesUtils decides how it is stored.
     */
    @Override
    public void putSharedPreference(String key, Object value) {
        SharedPreferencesUtils.put(getEditor(), key, value);
    }

    public void getSharedPreference(String key, Object defaultObject) {
        SharedPreferencesUtils.get(getSp(), key, defaultObject);
    }

    //抬起 增加点
    @Override
    public void onMapClick(LatLng latLng) {
        // Taps are ignored unless the fly toggle is on, so panning the map cannot add waypoints by
        // accident.
        if (isMapClickOpen)
            mPresenter.mapClick(latLng);
    }

    //移动航点
    @Override
    public void onMarkerDragStart(Marker marker) {
        // Dragging is passed on; each move redraws the track line through drawTrackLine.
        mPresenter.onMarkerDragStart(marker);
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        mPresenter.drawTrackLine(marker);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The fly toggle only opens or closes map taps. The video toggle starts or stops
        // recording, and it is visible only in video mode.
        switch (compoundButton.getId()) {
            case R.id.fly_toggle:
                isMapClickOpen = isChecked;
                break;
            case R.id.video_toggle:
                if (isChecked) {
                    startRecord();
                } else {
                    stopRecord();
                }
            default:
                break;
        }
    }

    /**
     * With no camera instance nothing happens and nothing is shown. Otherwise the result arrives
     * in a callback: no error shows a start message, an error shows its description.
     */
    private void startRecord() {
        Camera camera = DroneUtils.getCameraInstance();
        if (camera != null) {
            camera.startRecordVideo(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError == null) {
                        ToastUtils.setResultToToast("开始录像");
                    } else {
                        ToastUtils.setResultToToast(djiError.getDescription());
                    }
                }
            });
        }
    }

    /**
     * Same pattern as startRecord: nothing without a camera, and a toast with the result or the
     * error description.
     */
    private void stopRecord() {

        Camera camera = DroneUtils.getCameraInstance();
        if (camera != null) {
            camera.stopRecordVideo(new CommonCallbacks.CompletionCallback() {

                @Override
                public void onResult(DJIError djiError) {
                    if (djiError == null) {
                        ToastUtils.setResultToToast("停止录像");
                    } else {
                        ToastUtils.setResultToToast(djiError.getDescription());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Panel buttons, dialog buttons and plus/minus buttons are all told apart by view id here.
        switch (view.getId()) {
            //上传任务
            case R.id.mission_set_upload_mission:
                // With a named or loaded mission, the upload runs first and the mission is then
                // saved under taskName (false means it is not save-only). Without a name, the name
                // dialog opens, and its confirm click saves and uploads.
                if (isMissionLoad) {
                    mPresenter.uploadMission(isShootPhoto);
                    mPresenter.saveMissionThread(taskName, false);
                } else {
                    generateInputDialog(false);
                }
                break;
            //开始任务
            case R.id.mission_set_start_mission:
                mPresenter.startMission();
                break;
            //关闭任务
            case R.id.mission_set_stop_mission:
                mPresenter.stopMission();
                break;
            case R.id.video_imgbtn:
                // Adds the preview fragment into the surface container on even taps and removes it
                // by its tag on odd taps.
                if (flag == 0) {
                    FragmentUtils.addFragment(this, R.id.video_previewer_surface, fpvFragment, "fpvFragment");
                } else if (flag == 1) {
                    FragmentUtils.removeFragment(this, "fpvFragment");
                }
                // Pre-increment followed by modulo: 0 becomes 1, and 1 becomes 2 % 2, which is 0,
                // so flag alternates between 0 and 1.
                flag = ++flag % 2;
                break;
            // The three panels exclude each other: a button hides the other two and toggles its
            // own panel, so a second tap on the same button closes it.
            case R.id.task_set_btn:
                cameraSetLayout.setVisibility(View.INVISIBLE);
                missionSetLayout.setVisibility(View.INVISIBLE);
                if (taskSetLayout.getVisibility() == View.VISIBLE)
                    taskSetLayout.setVisibility(View.INVISIBLE);
                else
                    taskSetLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.camera_set_btn:
                taskSetLayout.setVisibility(View.INVISIBLE);
                missionSetLayout.setVisibility(View.INVISIBLE);
                if (cameraSetLayout.getVisibility() == View.VISIBLE)
                    cameraSetLayout.setVisibility(View.INVISIBLE);
                else
                    cameraSetLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.mission_set_btn:
                cameraSetLayout.setVisibility(View.INVISIBLE);
                taskSetLayout.setVisibility(View.INVISIBLE);
                if (missionSetLayout.getVisibility() == View.VISIBLE)
                    missionSetLayout.setVisibility(View.INVISIBLE);
                else
                    missionSetLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.mission_set_pause_mission:
                mPresenter.pauseMission();
                break;
            case R.id.mission_set_resume_mission:
                mPresenter.resumeMission();
                break;
            case R.id.mission_set_start_gohome:
                mPresenter.startGoHome();
                break;
            case R.id.map_location:
                // Recenters on the phone position without changing the zoom.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(phoneLatLng));
                break;
            case R.id.map_change:
                // Switches between normal and satellite; any other map type goes back to normal.
                if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL)
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                else
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                break;
            case R.id.task_set_altitude_plus:
                // setProgress clamps to the bar's range, so the value is read back from the bar
                // instead of being computed. It also fires onProgressChanged, which repeats these
                // updates and hands the map to the presenter.
                task_set_altitude_sb.setProgress(task_set_altitude_sb.getProgress() + 1);
                task_set_altitude_tv.setText(String.valueOf(task_set_altitude_sb.getProgress()));
                altitude = task_set_altitude_sb.getProgress();
                missionPra.put("altitude", altitude);
                break;
            // Same pattern as the plus button: move the bar by one, read the clamped value back,
            // update the text and the field.
            case R.id.task_set_altitude_minus:
                task_set_altitude_sb.setProgress(task_set_altitude_sb.getProgress() - 1);
                task_set_altitude_tv.setText(String.valueOf(task_set_altitude_sb.getProgress()));
                altitude = task_set_altitude_sb.getProgress();
                missionPra.put("altitude", altitude);
                break;
            case R.id.task_set_pitch_minus:
                task_set_pitch_sb.setProgress(task_set_pitch_sb.getProgress() - 1);
                task_set_pitch_tv.setText(String.valueOf(task_set_pitch_sb.getProgress()));
                // The bar shows a positive angle and the field holds it negated: bar 46 gives
                // rotate_pitch -46.
                rotate_pitch = -task_set_pitch_sb.getProgress();
                missionPra.put("rotate_pitch", rotate_pitch);
                break;
            case R.id.task_set_pitch_plus:
                task_set_pitch_sb.setProgress(task_set_pitch_sb.getProgress() + 1);
                task_set_pitch_tv.setText(String.valueOf(task_set_pitch_sb.getProgress()));
                rotate_pitch = -task_set_pitch_sb.getProgress();
                missionPra.put("rotate_pitch", rotate_pitch);
                break;
            case R.id.task_set_speed_minus:
                task_set_speed_sb.setProgress(task_set_speed_sb.getProgress() - 1);
                // Both the text and the speed are progress plus one, as in onProgressChanged: a
                // bar at 6 after the tap shows and stores 7.
                task_set_speed_tv.setText(String.valueOf(task_set_speed_sb.getProgress() + 1));
                mSpeed = task_set_speed_sb.getProgress() + 1;
                missionPra.put("mSpeed", mSpeed);
                break;
            case R.id.task_set_speed_plus:
                task_set_speed_sb.setProgress(task_set_speed_sb.getProgress() + 1);
                task_set_speed_tv.setText(String.valueOf(task_set_speed_sb.getProgress() + 1));
                mSpeed = task_set_speed_sb.getProgress() + 1;
                missionPra.put("mSpeed", mSpeed);
                break;
            // The interval is the bar's progress directly, so a bar allowed to reach 0 gives an
            // interval of 0.
            case R.id.camera_set_interval_minus:
                camera_set_interval_sb.setProgress(camera_set_interval_sb.getProgress() - 1);
                camera_set_interval_tv.setText(String.valueOf(camera_set_interval_sb.getProgress()));
                shoot_interval = camera_set_interval_sb.getProgress();
                missionPra.put("shoot_interval", shoot_interval);
                break;
            case R.id.camera_set_interval_plus:
                camera_set_interval_sb.setProgress(camera_set_interval_sb.getProgress() + 1);
                camera_set_interval_tv.setText(String.valueOf(camera_set_interval_sb.getProgress()));
                shoot_interval = camera_set_interval_sb.getProgress();
                missionPra.put("shoot_interval", shoot_interval);
                break;
            case R.id.sub_head_tool:
                generatePopMenu(view);
                break;
            // Confirm in the name dialog. The trimmed name is saved first, with the mode chosen
            // when the dialog opened. The mission then counts as named, so later uploads and saves
            // reuse the name.
            case R.id.input_task_name_confirm:
                taskName = taskNameET.getText().toString().trim();
                mPresenter.saveMissionThread(taskName,missionSaveOnly);
                inputDialog.dismiss();
                isMissionLoad = true;
                // Resets the selection used by generateSelectDialog to the first entry.
                whichIsChecked = 0;
                // Only the upload path uploads here; the save-only path from the menu stops after
                // saving.
                if (!missionSaveOnly) mPresenter.uploadMission(isShootPhoto);
                break;
            case R.id.input_task_name_cancel:
                inputDialog.dismiss();
                break;
            // Deletes the marker remembered by the last onMarkerClick, then closes the dialog.
            case R.id.delete_marker_confirm:
                mPresenter.deleteMarker(deleteMarker);
                deleteMarkerDialog.dismiss();
                break;
            case R.id.delete_marker_cancel:
                deleteMarkerDialog.dismiss();
                break;
            // Drops the loaded state and clears the markers, so the next upload or save asks for a
            // name.
            case R.id.resetMission:
                resetMission();
                break;
            default:
                break;
        }
    }

    /**
     * Runs for drags and for programmatic setProgress calls alike, because fromUser is not
     * checked. That is how the plus/minus buttons and reInitParameter also reach the presenter.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.task_set_altitude_sb:
                task_set_altitude_tv.setText(String.valueOf(seekBar.getProgress()));
                altitude = seekBar.getProgress();
                missionPra.put("altitude", altitude);
                break;
            case R.id.task_set_pitch_sb:
                task_set_pitch_tv.setText(String.valueOf(seekBar.getProgress()));
                rotate_pitch = -seekBar.getProgress();
                missionPra.put("rotate_pitch", rotate_pitch);
                break;
            case R.id.task_set_speed_sb:
                task_set_speed_tv.setText(String.valueOf(seekBar.getProgress() + 1));
                mSpeed = seekBar.getProgress() + 1;
                missionPra.put("mSpeed", mSpeed);
                break;
            case R.id.mission_set_altitude_sb:
                mission_set_altitude_tv.setText(String.valueOf(seekBar.getProgress()));
                after_altitude = seekBar.getProgress();
                missionPra.put("after_altitude", after_altitude);
                break;
            case R.id.camera_set_interval_sb:
                camera_set_interval_tv.setText(String.valueOf(seekBar.getProgress()));
                shoot_interval = seekBar.getProgress();
                missionPra.put("shoot_interval", shoot_interval);
                break;
            default:
                break;
        }
        // Runs for every bar, known or not, so each progress step sends the whole map to the
        // presenter again.
        mPresenter.getParameter(missionPra);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Each step of the drag has already handed the map over in onProgressChanged.
    }

    /**
     * Builds a new dialog on each call, with the current time as the suggested name. saveOnly is
     * kept in missionSaveOnly because the confirm click is handled later in onClick.
     */
    private void generateInputDialog(boolean saveOnly){
        missionSaveOnly = saveOnly;
        AlertDialog.Builder inputDialogBuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.input_task_name_dialog, null);
        inputDialogBuilder.setView(view);
        taskNameET = (EditText) view.findViewById(R.id.input_task_name);
        input_task_name_cancel = (Button) view.findViewById(R.id.input_task_name_cancel);
        input_task_name_cancel.setOnClickListener(this);
        input_task_name_confirm = (Button) view.findViewById(R.id.input_task_name_confirm);
        input_task_name_confirm.setOnClickListener(this);
        taskNameET.setText(TimeUtils.getCurrentTime());
        // show builds the dialog and returns it; it is kept so the button handlers can dismiss it.
        inputDialog = inputDialogBuilder.show();
    }

    private void generateDeleteDialog(Marker marker) {
        // Stored before the dialog opens, because the confirm click only knows the button, not the
        // marker.
        deleteMarker = marker;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.delete_marker_dialog, null);
        builder.setView(view);
        delete_marker_cancel = (Button) view.findViewById(R.id.delete_marker_cancel);
        delete_marker_cancel.setOnClickListener(this);
        delete_marker_confirm = (Button) view.findViewById(R.id.delete_marker_confirm);
        delete_marker_confirm.setOnClickListener(this);
        deleteMarkerDialog = builder.show();
    }

    /**
     * Reads the names fresh and uses whichIsChecked both as the initial selection and as the index
     * read on OK, so the chosen row is the one loaded.
     */
    private void generateSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.select_mission_dialog, null);
        builder.setView(view);
        builder.setTitle("加载任务");
        final String[] taskNames = daoTool.getAllTaskNameStr();
        builder.setSingleChoiceItems(taskNames, whichIsChecked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                whichIsChecked = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearMarker();
                TapFlyMissionEntity missionEntity = mPresenter.reloadMission(taskNames[whichIsChecked]);
                reInitParameter(missionEntity);
                isMissionLoad = true;
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void clearMarker() {
        mPresenter.clearMarker();
    }

    /**
     * Clearing the flag means the next upload or save opens the name dialog instead of overwriting
     * the previous name.
     */
    private void resetMission() {
        isMissionLoad = false;
        clearMarker();
    }

    private void reInitParameter(TapFlyMissionEntity missionEntity) {
        taskName = missionEntity.getTaskName();
        // Casting truncates: an altitude of 100.7 shows 100 and sets the bar to 100.
        task_set_altitude_tv.setText(String.valueOf((int) missionEntity.getAltitude()));
        // The entity holds a negative pitch and the bar a positive one: -45 shows as 45 and sets
        // the bar to 45.
        task_set_pitch_tv.setText(String.valueOf(-(int) missionEntity.getRotatePitch()));
        // The text shows the speed itself, while the bar below is set to speed minus one: speed 5
        // puts the bar at 4, and onProgressChanged turns that back into 5.
        task_set_speed_tv.setText(String.valueOf((int) missionEntity.getSpeed()));
        // When the progress changes, setProgress also runs onProgressChanged, which writes
        // altitude, rotate_pitch and mSpeed and their missionPra entries and hands the map to the
        // presenter. Only these three settings are restored from a loaded mission.
        task_set_altitude_sb.setProgress((int) missionEntity.getAltitude());
        task_set_pitch_sb.setProgress(-(int) missionEntity.getRotatePitch());
        task_set_speed_sb.setProgress((int) missionEntity.getSpeed() - 1);
    }

    /**
     * A new popup is built on each tap of the more button; its items go to onMenuItemClick.
     */
    private void generatePopMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.sub_head_tool, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false for every item, so the click is not reported as consumed.
        switch (item.getItemId()) {
            case R.id.mission_load:
                // Refreshes the field that the dialog's OK handler indexes into, and hands the
                // dialog the same names, so a selection maps to the right task.
                taskNames = daoTool.getAllTaskNameStr();
                mSingleChoiceDialog.setMList(Arrays.asList(taskNames));
                mSingleChoiceDialog.show();
                break;
            case R.id.mission_save:
                // A named or loaded mission is saved again under its name as save-only. Otherwise
                // at least two waypoints are needed before the name dialog opens; with fewer, a
                // toast is shown and nothing is saved.
                if (isMissionLoad) {
                    mPresenter.saveMissionThread(taskName,true);
                } else if (mPresenter.getWayPointCount() > 1) {
                    generateInputDialog(true);
                } else {
                    ToastUtils.setResultToToast("航点不足，航点数至少为2");
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Called by the presenter to mark the current waypoints as an unnamed mission, so the next
     * upload or save asks for a name again.
     */
    @Override
    public void setNewMission() {
        isMissionLoad = false;
    }

    /**
     * Registered in onCreate for the connection change action. Any broadcast it gets makes the
     * presenter set up the flight controller again, the same step onResume takes.
     */
    protected BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mPresenter.initFlightController();
        }
    };
}
