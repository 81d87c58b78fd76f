/*
 * Plans a polygon survey flight on a 2D map and drives it as a waypoint mission: the user tunes
 * altitude, overlaps, pitch, speed, camera and after-mission settings, then uploads, saves, loads,
 * starts, pauses or stops the mission. Every setting is kept in a field and also written into the
 * missionPra map, and the whole map is passed to the presenter, which plans the route and draws
 * back through drawMarker, addPolygon and drawLine. onCreate must build the map, the presenter,
 * the views, the listeners and the default parameters in that order, and the first phone-location
 * fix triggers the initial drawing. isMissionLoad decides whether upload and save reuse the
 * current task name or first open a dialog that asks for one. Upload progress is shown on the UI
 * thread and hidden 2000 ms after the presenter asks, through a handler that holds the activity
 * weakly.
 */
package com.ellatia.anank.kmap.polygonfly_old;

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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.ellatia.anank.kmap.R;
import com.ellatia.anank.kmap.common.CommonMapActivity;
import com.ellatia.anank.kmap.common.FPVFragment;
import com.ellatia.anank.kmap.common.custom.CustomUploadProgressDialog;
import com.ellatia.anank.kmap.common.singledialog.SingleChoiceDialog;
import com.ellatia.anank.kmap.entity.daoTool.PolygonMissionDaoTool;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonMissionEntity;
import com.ellatia.anank.kmap.tapfly.BroadListener;
import com.ellatia.anank.kmap.tapfly.PhoneLoc;
import com.ellatia.anank.kmap.utils.DroneUtils;
import com.ellatia.anank.kmap.utils.FragmentUtils;
import com.ellatia.anank.kmap.utils.SharedPreferencesUtils;
import com.ellatia.anank.kmap.utils.TimeUtils;
import com.ellatia.anank.kmap.utils.schedulers.ScheProvider;
import com.ellatia.anank.kmap.utils.ui.SpinnerTextUtils;

import dji.common.camera.SettingsDefinitions;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.sdk.camera.VideoFeeder;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the view side of PolygonFlyContract_old: it owns the widgets and the setting fields and
 * forwards map, marker, button, seek bar, spinner and menu events to mPresenter, which calls back
 * here to draw on aMap and update the readouts.
 */
public class PolygonFlyActivity_old extends CommonMapActivity implements PolygonFlyContract_old.View,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnMarkerDragListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, PopupMenu.OnMenuItemClickListener {

    public static double r = 6378245.0;//地球半径

    /**
     * The what code of the delayed message that hideDialog posts; UploadDialogHandler hides the
     * dialog only for this code.
     */
    private static int MSG_HIDE_UPLOAD_DIALOG = 0;

    /**
     * Summary readouts filled by the presenter's update callbacks; each callback appends its unit
     * (m, s, ㎡) to the string it receives.
     */
    protected TextView fly_time_Text;
    protected TextView fly_area_Text;
    protected TextView waypoint_id_Text;

    protected LinearLayout sub_head_tool;

    protected FrameLayout missionSetLayout;
    protected Button upload_mission;
    protected Button start_mission;
    protected Button stop_mission;
    protected Button pause_mission;
    protected Button resume_mission;
    protected Button reset_mission;
    protected SeekBar mission_progress_sb;
    protected TextView mission_complete_percent_tv;
    protected SeekBar mission_complete_percent_sb;

    protected ImageView download_mission;

    /**
     * Five camera-direction buttons: each click sets dir to a code from 1 (down) through 5 (right)
     * and asks the presenter to plan the matching route.
     */
    protected Button down_sight;
    protected Button fore_sight;
    protected Button back_sight;
    protected Button left_sight;
    protected Button right_sight;
    protected Button generate_line;

    protected ImageView map_location;
    protected ImageView map_change;

    protected ImageView mission_set_btn;
    protected ImageView camera_set_btn;
    protected ImageView task_set_btn;

    /**
     * The task, camera and mission panels are shown one at a time; each panel's toggle button
     * hides the other two before flipping its own.
     */
    protected FrameLayout taskSetLayout;
    /**
     * Each task seek bar stores an offset of the value it shows: altitude shows progress + 10,
     * both overlaps show progress + 50, pitch shows the progress while the stored angle is its
     * negative, and speed shows progress + 1.
     */
    protected TextView task_set_altitude_tv;
    protected SeekBar task_set_altitude_sb;
    protected TextView task_set_headingOL_tv;
    protected SeekBar task_set_headingOL_sb;
    protected TextView task_set_lineOL_tv;
    protected SeekBar task_set_lineOL_sb;
    protected TextView task_set_pitch_tv;
    protected SeekBar task_set_pitch_sb;
    protected TextView task_set_speed_tv;
    protected SeekBar task_set_speed_sb;
    protected ImageView task_set_altitude_minus;
    protected ImageView task_set_altitude_plus;
    protected ImageView task_set_headingOL_minus;
    protected ImageView task_set_headingOL_plus;
    protected ImageView task_set_lineOL_minus;
    protected ImageView task_set_lineOL_plus;
    protected ImageView task_set_pitch_minus;
    protected ImageView task_set_pitch_plus;
    protected ImageView task_set_speed_minus;
    protected ImageView task_set_speed_plus;

    protected FrameLayout cameraSetLayout;
    protected Spinner camera_set_aspect_sp;
    protected TextView camera_set_aspect_tv;
    protected Spinner camera_set_format_sp;
    protected TextView camera_set_format_tv;

    protected TextView task_set_afteraction_tv;
    protected Spinner task_set_afteraction_sp;
    protected TextView mission_set_altitude_tv;
    protected SeekBar mission_set_altitude_sb;

    protected RelativeLayout video_frame;
    protected RelativeLayout video_previewer_surface;
    protected ImageButton videoImgBtn;
    protected TextView photo_interval_Text;

    protected TextView flyDis_Text;

    /**
     * List dialog for loading a saved task, built once in onCreate and refreshed with fresh names
     * from the popup menu before each showing.
     */
    private SingleChoiceDialog mSingleChoiceDialog;

    /**
     * Name dialog built by generateInputDialog; its confirm and cancel buttons send their clicks
     * to onClick, which dismisses it.
     */
    AlertDialog inputDialog;
    /**
     * The one drone icon on the map; addDroneMarker removes the previous one before adding a new
     * one, so only the latest position is drawn.
     */
    Marker mapDroneMarker;
    protected TextView dronePostv;

    protected EditText taskNameET;
    protected Button input_task_name_cancel;
    protected Button input_task_name_confirm;

    /**
     * Created in onCreate on the main thread, so its delayed messages are handled there.
     */
    private  Handler mHandler;

    private PolygonFlyContract_old.Presenter mPresenter;
    /**
     * 地图是否允许点击
     */
    public boolean isMapClickOpen = false;
    /**
     * Becomes true once the current mission has a name, either by loading or through the name
     * dialog; while true, upload and save reuse taskName and skip the dialog.
     */
    private boolean isMissionLoad = false;
    /**
     * Both are created lazily by getSp and getEditor and reused for later calls.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private CustomUploadProgressDialog uploadProgressDialog;
    /**
     * Added to or removed from video_previewer_surface by the video button, with flag tracking
     * which one happens next.
     */
    FPVFragment fpvFragment = new FPVFragment();

    /**
     * 默认高度
     */
    protected float altitude = 100.0f;
    /**
     * 默认速度
     */
    protected float mSpeed = 5.0f;
    /**
     * 默认俯仰角
     */
    protected float rotate_pitch = -45.0f;
    /**
     * 航向重叠率
     */
    protected float heading_overlap = 80.0f;
    /**
     * 航线间重叠率
     */
    protected float line_overlap = 80.0f;
    /**
     * 完成度
     */
    protected float mission_complete_percent = 0.01f;

    /**
     * 照片纵横比
     */
    protected SettingsDefinitions.PhotoAspectRatio photoAspectRatio = SettingsDefinitions.PhotoAspectRatio.RATIO_4_3;
    /**
     * 照片格式
     */
    protected SettingsDefinitions.PhotoFileFormat photoFileFormat = SettingsDefinitions.PhotoFileFormat.JPEG;

    /**
     * 任务结束后高度
     */
    protected float after_altitude = 100.0f;
    protected int mProgress = 0;
    /**
     * 任务结束后动作
     */
    protected WaypointMissionFinishedAction finishedAction = WaypointMissionFinishedAction.GO_HOME;

    /**
     * Parameters handed to mPresenter.getParameter. The keys are the field names as strings and
     * the values are the boxed current settings (Float and SDK enums); each change overwrites one
     * key and then passes the whole map again.
     */
    Map<Object, Object> missionPra = new HashMap<>();

    /**
     * Storage access for saved missions: the list of task names and the lookup of one mission
     * entity by name.
     */
    PolygonMissionDaoTool daoTool = new PolygonMissionDaoTool();

    /**
     * Name reported to the presenter through getMissionName; set when a task is loaded or named.
     */
    protected String missionName;
    /**
     * Name passed to saveMissionThread; set by reInitparameter from a loaded entity and by the
     * name dialog.
     */
    private String taskName;
    /**
     * Route type sent to the presenter by getDir and read back through getDirValue: 1 to 5 from
     * the direction buttons, or the stored line type after a load. It is 0 until one of these sets
     * it.
     */
    int dir;
    boolean missionSaveOnly;        //是否为仅仅保存任务，为true是为仅仅保存，false为上传并保存

    /**
     * Reused for every drone icon; addDroneMarker changes its position, anchor and icon before
     * each add.
     */
    MarkerOptions droneMarkerOptions = new MarkerOptions();
    /**
     * 0 means the FPV fragment is next to be added, 1 means it is next to be removed; the video
     * button alternates it with (flag + 1) % 2.
     */
    int flag = 0;
    /**
     * Makes the phone-location success path draw and store the location only on the first fix that
     * has a non-null phoneLatLng.
     */
    private boolean isFirst = true;
    Context mContext;
    /**
     * Task names read when the activity object is built. The single-choice dialog's OK handler
     * indexes into this array, so the array must be refreshed together with the dialog's list, as
     * onMenuItemClick does.
     */
    String[] taskNames = daoTool.getAllTaskNameStr(false);
    /**
     * Registered in onCreate for the "flag_connection_change" action and unregistered in
     * onDestroy; each broadcast asks the presenter to set up the flight controller again.
     */
    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPresenter.initFlightController();
        }
    };
    /**
     * Row preselected when generateSelectDialog opens; updated on each pick and reset to 0 after a
     * new mission is named.
     */
    int whichIsChecked = 0;
    /**
     * Builds the load dialog over the given names. OK reads the selected row, loads that entity's
     * settings into the panel, clears the map, asks the presenter to reload the saved route and
     * marks the mission as loaded. The row index is used on the taskNames field, so the list given
     * here must be in the same order as that array.
     */
    public void initSelectDialog( List<String> mSingleDataList){
        mSingleChoiceDialog = new SingleChoiceDialog(this, mSingleDataList);
        mSingleChoiceDialog.setOnOKButtonListener(new  DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selItem = mSingleChoiceDialog.getSelectItem();
                // The bars move before the load, so the route their changes plan is replaced by
                // the saved one. Old markers are cleared so the previous polygon does not stay on
                // the map under the reloaded one.
                reInitparameter(daoTool.getOneByTaskName(taskNames[selItem]));
                clearMarker();
                mPresenter.reloadMission(taskNames[selItem]);
                // Setting the name and the loaded flag here makes later upload and save use this
                // task without asking for a name.
                missionName = taskNames[selItem];
                isMissionLoad = true;
            }
        });
    }

    /**
     * Can be called off the main thread, so showing the dialog and changing its text both happen
     * inside runOnUiThread.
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
     * Leaves the dialog up for 2000 ms after the call; UploadDialogHandler then hides it on the
     * main thread.
     */
    @Override
    public void hideDialog() {
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_UPLOAD_DIALOG, 2000);
    }

    /**
     * The order of steps matters here: initListener needs the views from initUI and the aMap set
     * up by initMap, and listeners call mPresenter, so the presenter is created first. Spinner
     * selection callbacks fire after layout, by which time initMissionPra has already filled the
     * default parameters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.five_direction_old);

        // Sets up aMap inside the layout's map view; the listeners registered later attach to it.
        initMap(savedInstanceState, R.id.polygonfly_map);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Built with this view and the shared scheduler provider, then subscribed before any UI
        // event can reach it.
        mPresenter = new PolygonFlyPresenter_old(this, ScheProvider.provideSchedulerProvider());
        mPresenter.subscribe();
        initUI();
        initListener();
        initMissionPra();
        // Uses the task names read when the activity object was built.
        initSelectDialog (Arrays.asList(taskNames));
        IntentFilter filter = new IntentFilter();
        filter.addAction("flag_connection_change");
        registerReceiver(receiver, filter);
        // showDialog and hideDialog use these two objects.
        uploadProgressDialog = new CustomUploadProgressDialog(this);
        mHandler = new UploadDialogHandler(this);
        // Location callbacks: the first successful fix draws the initial scene and stores the
        // coordinates as strings under "Latitude" and "lnglng" in this activity's preferences; a
        // failure restores the last stored coordinates and redraws from them.
        PhoneLoc.getInstance().setBroadListener(new BroadListener() {
            private SharedPreferences sharedPreferences;    //本地存储使用
            @Override
            public void onSuccess() {
                // phoneLatLng is the inherited field the location code fills; without it there is
                // nothing to centre the initial drawing on.
                if (isFirst && phoneLatLng != null){
                    mPresenter.initDraw();
                    // getPreferences is this activity's own preferences file, separate from the
                    // "polygon_mission_current_line_target" file used by getSp.
                    sharedPreferences = getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("Latitude", String.valueOf(getPhoneLocation().latitude));
                    editor.putString("lnglng", String.valueOf(getPhoneLocation().longitude));
                    isFirst = false;
                    editor.apply();
                }

            }

            @Override
            public void onFail(String msg) {
                // onFail can run before any onSuccess has created the preferences object, so it is
                // fetched here as well.
                if (sharedPreferences == null) {
                    sharedPreferences = getPreferences(Context.MODE_PRIVATE);
                }
                String latitude = sharedPreferences.getString("Latitude", null);
                String longitude = sharedPreferences.getString("lnglng", null);
                // no stored location yet
                if (latitude == null || longitude == null) {
                    return;
                }
                // The stored strings are parsed back into a LatLng. This branch has no isFirst
                // check, so every failure with a stored location clears the markers and draws
                // again.
                phoneLatLng = new LatLng(Double.valueOf(latitude),Double.valueOf(longitude));
                clearMarker();
                mPresenter.initDraw();
            }
        });
    }

    /**
     * Fills missionPra with the default settings (altitude 100, overlaps 80, pitch -45, speed 5,
     * after-mission altitude 100, progress 0, completion 0.01, finish action go home). The photo
     * ratio and format keys are added only when their spinners report a selection.
     */
    void initMissionPra(){
        missionPra.put("finishedAction", finishedAction);
        missionPra.put("altitude", altitude);
        missionPra.put("line_overlap",line_overlap);
        missionPra.put("heading_overlap", heading_overlap);
        missionPra.put("rotate_pitch",rotate_pitch);
        missionPra.put("mSpeed",mSpeed);
        missionPra.put("after_altitude",after_altitude);
        missionPra.put("mProgress",mProgress);
        missionPra.put("mission_complete_percent",mission_complete_percent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Map callbacks and the video feed callback are detached, and the receiver is unregistered to
     * balance registerReceiver in onCreate; the presenter's mission listener and state callback
     * and the phone-location listener are removed as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeListener();
        unregisterReceiver(receiver);
        mPresenter.unSubscribe();
        PhoneLoc.getInstance().setBroadListener(null);
    }

    /**
     * Replaces the presenter built in onCreate with the given one.
     */
    @Override
    public void setPresenter(@NonNull PolygonFlyContract_old.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Binds every widget from the five_direction_old layout; it must run before initListener,
     * which registers listeners on these fields.
     */
    @Override
    public void initUI() {
        flyDis_Text = (TextView) findViewById(R.id.fly_dis);
        photo_interval_Text = (TextView) findViewById(R.id.photo_interval);
        fly_time_Text = (TextView) findViewById(R.id.fly_time);
        fly_area_Text = (TextView) findViewById(R.id.fly_area);

        upload_mission = (Button) findViewById(R.id.mission_set_upload_mission);
        start_mission = (Button) findViewById(R.id.mission_set_start_mission);
        stop_mission = (Button) findViewById(R.id.mission_set_stop_mission);
        pause_mission = (Button) findViewById(R.id.mission_set_pause_mission);
        resume_mission = (Button) findViewById(R.id.mission_set_resume_mission);
        reset_mission = (Button) findViewById(R.id.mission_reset);

        dronePostv = (TextView) findViewById(R.id.dronepos);

        video_frame = (RelativeLayout) findViewById(R.id.video_frame);
        videoImgBtn = (ImageButton) findViewById(R.id.video_imgbtn);
        video_previewer_surface = (RelativeLayout) findViewById(R.id.video_previewer_surface);

        map_location = (ImageView) findViewById(R.id.map_location);
        map_change = (ImageView) findViewById(R.id.map_change);
        taskSetLayout = (FrameLayout) findViewById(R.id.task_set_layout);
        cameraSetLayout = (FrameLayout) findViewById(R.id.camera_set_layout);
        missionSetLayout = (FrameLayout) findViewById(R.id.mission_set_layout);

        task_set_btn = (ImageView) findViewById(R.id.task_set_btn);
        camera_set_btn = (ImageView) findViewById(R.id.camera_set_btn);
        mission_set_btn = (ImageView) findViewById(R.id.mission_set_btn);
        download_mission = (ImageView) findViewById(R.id.download_mission);
        sub_head_tool = (LinearLayout) findViewById(R.id.sub_head_tool);

        generate_line = (Button) findViewById(R.id.generate_line);
        initTaskSetUI();
        initFiveDirectionUI();
        initCameraUI();
        initMissionUI();
    }

    void initTaskSetUI(){
        task_set_altitude_tv = (TextView) findViewById(R.id.task_set_altitude_tv);
        task_set_lineOL_tv = (TextView) findViewById(R.id.task_set_lineOL_tv);
        task_set_headingOL_tv = (TextView) findViewById(R.id.task_set_headingOL_tv);
        task_set_pitch_tv = (TextView) findViewById(R.id.task_set_pitch_tv);
        task_set_speed_tv = (TextView) findViewById(R.id.task_set_speed_tv);

        task_set_altitude_sb = (SeekBar) findViewById(R.id.task_set_altitude_sb);
        task_set_lineOL_sb = (SeekBar) findViewById(R.id.task_set_lineOL_sb);
        task_set_headingOL_sb = (SeekBar) findViewById(R.id.task_set_headingOL_sb);
        task_set_pitch_sb = (SeekBar) findViewById(R.id.task_set_pitch_sb);
        task_set_speed_sb = (SeekBar) findViewById(R.id.task_set_speed_sb);

        task_set_altitude_minus = (ImageView) findViewById(R.id.task_set_altitude_minus);
        task_set_altitude_plus = (ImageView) findViewById(R.id.task_set_altitude_plus);

        task_set_headingOL_minus = (ImageView) findViewById(R.id.task_set_headingOL_minus);
        task_set_headingOL_plus = (ImageView) findViewById(R.id.task_set_headingOL_plus);

        task_set_lineOL_minus = (ImageView) findViewById(R.id.task_set_lineOL_minus);
        task_set_lineOL_plus = (ImageView) findViewById(R.id.task_set_lineOL_plus);

        task_set_pitch_minus = (ImageView) findViewById(R.id.task_set_pitch_minus);
        task_set_pitch_plus = (ImageView) findViewById(R.id.task_set_pitch_plus);

        task_set_speed_minus = (ImageView) findViewById(R.id.task_set_speed_minus);
        task_set_speed_plus = (ImageView) findViewById(R.id.task_set_speed_plus);
    }

    /**
     * Fills the camera spinners from string-array resources using the custom display and drop-down
     * layouts.
     */
    void initCameraUI(){
        //拍照纵横比
        camera_set_aspect_sp = (Spinner) findViewById(R.id.camera_set_aspect_sp);
        // The order of this array must match the position switch in initCameraSetListener: 0 is
        // 4:3, 1 is 16:9, 2 is 3:2.
        String[] camera_aspect_arr = getResources().getStringArray(R.array.PhotoAspectRatio);
        ArrayAdapter<String> aspect_adapter = new ArrayAdapter<String>(this,R.layout.spinner_display_style,R.id.txtvwSpinner,camera_aspect_arr);
        aspect_adapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
        camera_set_aspect_sp.setAdapter(aspect_adapter);
        camera_set_aspect_tv = (TextView) findViewById(R.id.camera_set_aspect_tv);

        //拍照格式
        camera_set_format_tv = (TextView) findViewById(R.id.camera_set_format_tv);
        camera_set_format_sp = (Spinner) findViewById(R.id.camera_set_format_sp);
        // Positions map to formats in initCameraSetListener: 0 JPEG, 1 RAW, 2 RAW plus JPEG, 3
        // 14-bit TIFF.
        String[] camera_format_arr = getResources().getStringArray(R.array.PhotoFileFormat);
        ArrayAdapter<String> format_adapter = new ArrayAdapter<String>(this,R.layout.spinner_display_style,R.id.txtvwSpinner,camera_format_arr);
        format_adapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
        camera_set_format_sp.setAdapter(format_adapter);
    }
    /**
     * Sets up the after-mission action spinner, the after-mission altitude bar and the completion
     * bar.
     */
    void initMissionUI(){
        //任务结束后动作
        task_set_afteraction_tv = (TextView)findViewById(R.id.task_set_afteraction_tv);
        task_set_afteraction_sp = (Spinner) findViewById(R.id.task_set_afteraction_sp);
        // Positions map to finish actions in initCameraSetListener: 0 go home, 1 no action, 2 auto
        // land.
        String[] titleArr = getResources().getStringArray(R.array.after_mission_action);
        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this,R.layout.spinner_display_style,R.id.txtvwSpinner,titleArr);
        myAdapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
        task_set_afteraction_sp.setAdapter(myAdapter);

        //任务结束后高度
        mission_set_altitude_tv = (TextView) findViewById(R.id.mission_set_altitude_tv);
        mission_set_altitude_sb = (SeekBar) findViewById(R.id.mission_set_altitude_sb);

        //完成度
        mission_complete_percent_tv = (TextView) findViewById(R.id.mission_complete_percent_tv);
        mission_complete_percent_sb = (SeekBar)findViewById(R.id.mission_complete_percent_sb);
    }

    void initFiveDirectionUI(){
        down_sight = (Button) findViewById(R.id.down);
        fore_sight = (Button) findViewById(R.id.fore);
        back_sight = (Button) findViewById(R.id.back);
        left_sight = (Button) findViewById(R.id.left);
        right_sight = (Button) findViewById(R.id.right);
    }

    /**
     * The activity itself is the click listener for every button, and onClick dispatches on the
     * view id. The go-home button has no field and is looked up directly.
     */
    @Override
    public void initListener() {
        aMap.setOnMarkerDragListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        upload_mission.setOnClickListener(this);
        start_mission.setOnClickListener(this);
        stop_mission.setOnClickListener(this);
        video_frame.setOnClickListener(this);
        videoImgBtn.setOnClickListener(this);
        task_set_btn.setOnClickListener(this);
        camera_set_btn.setOnClickListener(this);
        mission_set_btn.setOnClickListener(this);
        download_mission.setOnClickListener(this);
        findViewById(R.id.mission_set_start_gohome).setOnClickListener(this);
        pause_mission.setOnClickListener(this);
        resume_mission.setOnClickListener(this);
        reset_mission.setOnClickListener(this);
        down_sight.setOnClickListener(this);
        fore_sight.setOnClickListener(this);
        back_sight.setOnClickListener(this);
        left_sight.setOnClickListener(this);
        right_sight.setOnClickListener(this);
        generate_line.setOnClickListener(this);
        map_location.setOnClickListener(this);
        map_change.setOnClickListener(this);
        task_set_altitude_minus.setOnClickListener(this);
        task_set_altitude_plus.setOnClickListener(this);
        task_set_headingOL_minus.setOnClickListener(this);
        task_set_headingOL_plus.setOnClickListener(this);
        task_set_lineOL_minus.setOnClickListener(this);
        task_set_lineOL_plus.setOnClickListener(this);
        task_set_pitch_minus.setOnClickListener(this);
        task_set_pitch_plus.setOnClickListener(this);
        task_set_speed_minus.setOnClickListener(this);
        task_set_speed_plus.setOnClickListener(this);
        sub_head_tool.setOnClickListener(this);

        initTaskSetListener();
        // Also registers the after-mission action spinner, which is set up in initMissionUI.
        initCameraSetListener();
    }

    /**
     * One listener handles all seven bars; onProgressChanged tells them apart by view id.
     */
    void initTaskSetListener(){
        task_set_altitude_sb.setOnSeekBarChangeListener(this);
        task_set_lineOL_sb.setOnSeekBarChangeListener(this);
        task_set_headingOL_sb.setOnSeekBarChangeListener(this);
        task_set_pitch_sb.setOnSeekBarChangeListener(this);
        task_set_speed_sb.setOnSeekBarChangeListener(this);
        mission_set_altitude_sb.setOnSeekBarChangeListener(this);
        mission_complete_percent_sb.setOnSeekBarChangeListener(this);
    }
    void initCameraSetListener(){
        // Each spinner callback restyles the chosen view, copies its label into the matching text
        // view, maps the position to an SDK value and pushes the whole parameter map to the
        // presenter.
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
                    // Any position beyond the three known ones falls back to 4:3.
                    default:
                        photoAspectRatio = SettingsDefinitions.PhotoAspectRatio.RATIO_4_3;
                        break;
                }
                missionPra.put("photoAspectRatio",photoAspectRatio);
                mPresenter.getParameter(missionPra);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        camera_set_format_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerTextUtils.setSpinnerText(view);
                camera_set_format_tv.setText(parent.getItemAtPosition(position).toString());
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
                    // An unknown position leaves photoFileFormat as it was, and that value is put
                    // again.
                    default:
                        break;
                }
                missionPra.put("photoFileFormat",photoFileFormat);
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
                    default:
                        break;
                }
                missionPra.put("finishedAction",finishedAction);
                mPresenter.getParameter(missionPra);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The primary feed's callback is cleared only when a camera module is reported available.
     */
    private void unInitPreviewer() {
        if (DroneUtils.isCameraModuleAvailable()){
            VideoFeeder.getInstance().getPrimaryVideoFeed().setCallback(null);
        }
    }

    /**
     * Detaches the marker drag and map click listeners from aMap and clears the video feed
     * callback; called from onDestroy.
     */
    void removeListener(){
        aMap.setOnMarkerDragListener(null);
        aMap.setOnMapClickListener(null);
        unInitPreviewer();
    }
    @Override
    public void updateLineDis(String lineDis) {
        flyDis_Text.setText(lineDis + "m");
    }

    @Override
    public void updateFlyTime(String flyTime) {
        fly_time_Text.setText(flyTime + "s");
    }

    @Override
    public void updateFlyArea(String flyArea) {
        fly_area_Text.setText(flyArea + "㎡");
    }
    public void  updateWayPoint(String index){
        fly_area_Text.setText( index );
    }

    @Override
    public void updatePhotoInterval(String interval) {
        photo_interval_Text.setText(interval);
    }

    /**
     * Returns the inherited phoneLatLng, which stays null until a location fix or the stored
     * fallback in onFail sets it.
     */
    @Override
    public LatLng getPhoneLocation() {
        return phoneLatLng;
    }
    @Override
    public void invalidate() {
        aMap.invalidate();
    }
    /**
     * Keeps the given marker as the current drone marker and removes it from the map on the UI
     * thread; a null marker is only stored.
     */
    @Override
    public void  removeDroneMarker(Marker marker){
        mapDroneMarker = marker;
        if(mapDroneMarker != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapDroneMarker.remove();
                }
            });
        }
    }

    /**
     * Changes dialog widgets, so it must run on the UI thread; showDialog calls it inside its
     * runnable.
     */
    public void updateUploadProgressText(String msg, int maxProgress, int progress){
        uploadProgressDialog.setMsg(msg);
        uploadProgressDialog.setMaxProgress(maxProgress);
        uploadProgressDialog.setProgress(progress);
    }

    /**
     * Takes a percentage, so the text shows the float and the bar gets its whole part: 37.6 shows
     * "37.6%" and sets progress 37. If that changes the bar's value, onProgressChanged then
     * rewrites the text as "37%" and stores 0.37 in missionPra.
     */
    @Override
    public void updateMissionCompletePercent(float progress) {
        mission_complete_percent_tv.setText(progress + "%");
        mission_complete_percent_sb.setProgress((int)progress);
    }

    /**
     * The shared options are filled on the calling thread and the marker is swapped on the UI
     * thread. If adding or rotating throws, the marker is added again without a rotation angle.
     */
    @Override
    public void addDroneMarker(LatLng latLng, final float angel) {
        droneMarkerOptions.position(latLng);
        droneMarkerOptions.anchor(0.5f,0.5f);
        droneMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.aircraft1));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mapDroneMarker != null) {
                    mapDroneMarker.remove();
                }
                try {
                    mapDroneMarker = aMap.addMarker(droneMarkerOptions);
                    mapDroneMarker.setRotateAngle(angel);
                }catch (Exception e){
                    mapDroneMarker = aMap.addMarker(droneMarkerOptions);
                }
            }
        });
    }

    /**
     * The presenter may call this off the main thread, so the text is set in runOnUiThread.
     */
    @Override
    public void updateDronePOS(String dronePOS) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dronePostv.setText(dronePOS);
            }
        });
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (!isMapClickOpen) {
        }
    }

    /**
     * A tapped marker becomes a polygon vertex and the polygon is redrawn. Returning false leaves
     * the event unconsumed, so the map's default marker handling still runs.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        mPresenter.addPolygonVer ( marker );
        mPresenter.drawPolygon ( );
        return false;
    }

    /**
     * Cached so repeated puts share one editor on the lazily opened preferences file.
     */
    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getSp().edit();
        }
        return editor;
    }

    /**
     * Opens the private file "polygon_mission_current_line_target" once and then reuses it.
     */
    private SharedPreferences getSp() {
        if (sp == null) {
            sp = getSharedPreferences("polygon_mission_current_line_target", MODE_PRIVATE);
        }
        return sp;
    }

    /**
     * Lets the presenter store values through the shared SharedPreferencesUtils helper and the
     * cached editor.
     */
    @Override
    public void putSharedPreference(String key, Object value) {
        SharedPreferencesUtils.put(getEditor(), key, value);
    }

    /**
     * Returns the stored value, or defaultObject as decided by SharedPreferencesUtils.
     */
    @Override
    public Object getSharedPreference(String key, Object defaultObject) {
        return SharedPreferencesUtils.get(getSp(), key, defaultObject);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * All three drag events are passed to the presenter unchanged, so it can move the vertex it
     * tracks.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        mPresenter.onMarkerDragStart(marker);
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        mPresenter.onMarkerDrag(marker);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        mPresenter.onMarkerDragEnd(marker);
    }

    /**
     * Sets whether map clicks are allowed from the state of a compound button.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isMapClickOpen = isChecked;
    }

    /**
     * Single dispatcher for every registered button, including the two name-dialog buttons created
     * in generateInputDialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            // Opens the popup menu that offers loading and saving a task.
            case R.id.sub_head_tool: {
                generatePopMenu(v);
                break;
            }
            // Clears the presenter's markers and then draws the starting scene again.
            case R.id.mission_reset: {
                resetMission();
                break;
            }
            // A loaded or already named mission is uploaded and saved again under taskName.
            // Otherwise the name dialog opens with saveOnly false, so confirming it uploads as
            // well.
            case R.id.mission_set_upload_mission: {
                if(isMissionLoad ) {
                    mPresenter.uploadMission();
                    mPresenter.saveMissionThread(taskName,false);
                }
                else {
                    generateInputDialog(false);

                }
                break;
            }

            case R.id.mission_set_start_mission: {
                mPresenter.startMission();
                break;
            }

            case R.id.mission_set_stop_mission: {
                mPresenter.stopMission();
                break;
            }

            case R.id.mission_set_start_gohome: {
                mPresenter.startGoHome();
                break;
            }

            // Moves the camera to the phone location without changing zoom.
            case R.id.map_location: {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(phoneLatLng));
                break;
            }
            // Any map type other than normal switches back to normal, so the button alternates
            // between normal and satellite.
            case R.id.map_change: {
                if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                } else {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                }
                break;
            }

            // Same as the down-view button: route code 1.
            case R.id.generate_line: {
                dir = 1;
                mPresenter.downSight();
                break;
            }
            // Hides the other two panels, then flips this one between visible and invisible.
            case R.id.task_set_btn: {
                cameraSetLayout.setVisibility(View.INVISIBLE);
                missionSetLayout.setVisibility(View.INVISIBLE);
                if (taskSetLayout.getVisibility() == View.VISIBLE){
                    taskSetLayout.setVisibility(View.INVISIBLE);
                }
                else {
                    taskSetLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.camera_set_btn: {
                taskSetLayout.setVisibility(View.INVISIBLE);
                missionSetLayout.setVisibility(View.INVISIBLE);
                if (cameraSetLayout.getVisibility() == View.VISIBLE){
                    cameraSetLayout.setVisibility(View.INVISIBLE);
                }
                else {
                    cameraSetLayout.setVisibility(View.VISIBLE);
                }

                break;}

            case R.id.mission_set_btn: {
                cameraSetLayout.setVisibility(View.INVISIBLE);
                taskSetLayout.setVisibility(View.INVISIBLE);
                if(missionSetLayout.getVisibility() == View.VISIBLE){
                    missionSetLayout.setVisibility(View.INVISIBLE);
                }
                else{
                    missionSetLayout.setVisibility(View.VISIBLE);
                }

                break;}

            case R.id.mission_set_pause_mission:
                mPresenter.pauseMission();
                break;
            case R.id.mission_set_resume_mission:
                mPresenter.resumeMission();
                break;
            // Each direction stores its route code in dir before asking the presenter for that
            // route, so a later bar change replans the same type through getDir.
            case R.id.down:
                dir = 1;
                mPresenter.downSight();
                break;
            case R.id.fore:
                dir = 2;
                mPresenter.foreSight();
                break;
            case R.id.back:
                dir = 3;
                mPresenter.backSight();
                break;
            case R.id.left:
                dir = 4;
                mPresenter.leftSight();
                break;
            case R.id.right:
                dir = 5;
                mPresenter.rightSight();
                break;
            case R.id.input_task_name_confirm:
                // The trimmed text becomes both the saved task name and the name getMissionName
                // reports.
                missionName = taskName = taskNameET.getText().toString().trim();
                // Upload happens only when the dialog was opened from the upload button
                // (missionSaveOnly false), and before the save thread starts, as in the upload
                // button's own branch: both rebuild the same waypoint list.
                if (!missionSaveOnly){
                    mPresenter.uploadMission();
                }
                mPresenter.saveMissionThread(taskName,missionSaveOnly);
                inputDialog.dismiss();
                // From now on upload and save reuse this name, and the load dialog's preselected
                // row goes back to the first one.
                isMissionLoad = true;
                whichIsChecked = 0;
                break;
            case R.id.input_task_name_cancel:
                inputDialog.dismiss();
                break;
            case R.id.download_mission:
                generateSelectDialog();
                break;
            // The first tap shows the live video fragment in the preview area, the next removes
            // it, and so on.
            case R.id.video_imgbtn:{
                if (flag == 0){
                    FragmentUtils.addFragment(this,R.id.video_previewer_surface,fpvFragment,"fpvFragment");
                }else if (flag == 1){

                    FragmentUtils.removeFragment(this,"fpvFragment");
                }
                flag = (flag + 1) % 2;
                break;
            }
            // SeekBar.setProgress clamps to the bar's range, so minus at 0 stays at 0; the value
            // is then read back from the bar. Example: progress 90 becomes 89, which shows 99 and
            // sets altitude to 99. A changed value also fires onProgressChanged, which performs
            // the same updates and calls the presenter.
            case R.id.task_set_altitude_minus: {
                task_set_altitude_sb.setProgress(task_set_altitude_sb.getProgress() - 1);
                task_set_altitude_tv.setText(String.valueOf(task_set_altitude_sb.getProgress() + 10));
                altitude = task_set_altitude_sb.getProgress() + 10;
                missionPra.put("altitude",altitude);
                break;
            }
            case R.id.task_set_altitude_plus:{
                task_set_altitude_sb.setProgress(task_set_altitude_sb.getProgress() + 1);
                task_set_altitude_tv.setText(String.valueOf(task_set_altitude_sb.getProgress() + 10));
                altitude = task_set_altitude_sb.getProgress() + 10;
                missionPra.put("altitude",altitude);
                break;}

            // Overlap buttons work like altitude with an offset of 50: progress 30 becomes 31,
            // which shows 81 and stores 81.
            case R.id.task_set_headingOL_minus:{
                task_set_headingOL_sb.setProgress(task_set_headingOL_sb.getProgress() - 1);
                task_set_headingOL_tv.setText(String.valueOf(task_set_headingOL_sb.getProgress() + 50));
                heading_overlap = task_set_headingOL_sb.getProgress() + 50;
                missionPra.put("heading_overlap",heading_overlap);
                break;
            }

            case R.id.task_set_headingOL_plus:{
                task_set_headingOL_sb.setProgress(task_set_headingOL_sb.getProgress() + 1);
                task_set_headingOL_tv.setText(String.valueOf(task_set_headingOL_sb.getProgress() + 50));
                heading_overlap = task_set_headingOL_sb.getProgress() + 50;
                missionPra.put("heading_overlap",heading_overlap);
                break;
            }

            case R.id.task_set_lineOL_minus:{
                task_set_lineOL_sb.setProgress(task_set_lineOL_sb.getProgress() - 1);
                task_set_lineOL_tv.setText(String.valueOf(task_set_lineOL_sb.getProgress() + 50));
                line_overlap = task_set_lineOL_sb.getProgress() + 50;
                missionPra.put("line_overlap",line_overlap);
                break;
            }

            case R.id.task_set_lineOL_plus:{
                task_set_lineOL_sb.setProgress(task_set_lineOL_sb.getProgress() + 1);
                task_set_lineOL_tv.setText(String.valueOf(task_set_lineOL_sb.getProgress() + 50));
                line_overlap = task_set_lineOL_sb.getProgress() + 50;
                missionPra.put("line_overlap",line_overlap);
                break;
            }

            // Pitch is shown positive and stored negated: progress 45 becomes 44, which shows 44
            // and stores -44.
            case R.id.task_set_pitch_minus:{
                task_set_pitch_sb.setProgress(task_set_pitch_sb.getProgress() - 1);
                task_set_pitch_tv.setText(String.valueOf(task_set_pitch_sb.getProgress()));
                rotate_pitch = -task_set_pitch_sb.getProgress();
                missionPra.put("rotate_pitch",rotate_pitch);
                break;
            }

            case R.id.task_set_pitch_plus:{
                task_set_pitch_sb.setProgress(task_set_pitch_sb.getProgress() + 1);
                task_set_pitch_tv.setText(String.valueOf(task_set_pitch_sb.getProgress()));
                rotate_pitch = -task_set_pitch_sb.getProgress();
                missionPra.put("rotate_pitch",rotate_pitch);
                break;
            }

            // Speed is progress + 1: progress 4 becomes 3, which shows 4 and stores 4.
            case R.id.task_set_speed_minus:{
                task_set_speed_sb.setProgress(task_set_speed_sb.getProgress() - 1);
                task_set_speed_tv.setText(String.valueOf(task_set_speed_sb.getProgress() + 1));
                mSpeed = task_set_speed_sb.getProgress() + 1;
                missionPra.put("mSpeed",mSpeed);
                break;
            }
            case R.id.task_set_speed_plus:{
                task_set_speed_sb.setProgress(task_set_speed_sb.getProgress() + 1);
                task_set_speed_tv.setText(String.valueOf(task_set_speed_sb.getProgress() + 1));
                mSpeed = task_set_speed_sb.getProgress() + 1;
                missionPra.put("mSpeed",mSpeed);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs for user drags and also for every setProgress call that changes a bar (reInitparameter,
     * the plus and minus buttons, updateMissionCompletePercent). Only altitude and line overlap
     * replan at once through getDir; the others replan when a drag stops. Every case ends by
     * pushing the full map.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()){
            case R.id.task_set_altitude_sb:{
                // Altitude has an offset of 10: progress 90 shows 100 and stores 100.
                task_set_altitude_tv.setText(String.valueOf(seekBar.getProgress() + 10));
                altitude = seekBar.getProgress() + 10;
                missionPra.put("altitude",altitude);
                mPresenter.getParameter(missionPra);
                mPresenter.getDir(dir);
                break;
            }
            case R.id.task_set_headingOL_sb:{
                task_set_headingOL_tv.setText(String.valueOf(seekBar.getProgress() + 50));
                heading_overlap = seekBar.getProgress() + 50;
                missionPra.put("heading_overlap",heading_overlap);
                break;
            }
            case R.id.task_set_lineOL_sb:{
                task_set_lineOL_tv.setText(String.valueOf(seekBar.getProgress() + 50));
                line_overlap = seekBar.getProgress() + 50;
                missionPra.put("line_overlap",line_overlap);
                mPresenter.getParameter(missionPra);
                mPresenter.getDir(dir);
                break;
            }
            case R.id.task_set_pitch_sb:{
                task_set_pitch_tv.setText(String.valueOf(seekBar.getProgress()));
                rotate_pitch = -seekBar.getProgress();
                missionPra.put("rotate_pitch",rotate_pitch);
                break;
            }
            case R.id.task_set_speed_sb:{
                task_set_speed_tv.setText(String.valueOf(seekBar.getProgress()+1));
                mSpeed = seekBar.getProgress()+ 1;
                missionPra.put("mSpeed",mSpeed);
                break;
            }
            case R.id.mission_set_altitude_sb:{
                // After-mission altitude has no offset: the progress is the height.
                mission_set_altitude_tv.setText(String.valueOf(seekBar.getProgress()));
                after_altitude = seekBar.getProgress();
                missionPra.put("after_altitude",after_altitude);
                break;
            }

            // Stored as a fraction: progress 75 shows "75%" and stores 0.75.
            case R.id.mission_complete_percent_sb:{
                mission_complete_percent_tv.setText(String.valueOf(seekBar.getProgress()) + "%");
                mission_complete_percent = seekBar.getProgress() / 100.0f;
                missionPra.put("mission_complete_percent",mission_complete_percent);
                break;
            }
            default:break;
        }
        mPresenter.getParameter(missionPra);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * At the end of any drag the parameters are pushed and the route is planned again for the
     * current dir.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mPresenter.getParameter(missionPra);
        mPresenter.getDir(dir);
    }

    /**
     * saveOnly is remembered in missionSaveOnly for the confirm click to read. The dialog is
     * inflated again on each call, and its name field is prefilled with the current time.
     */
    private void generateInputDialog(boolean saveOnly){
        missionSaveOnly = saveOnly;
        AlertDialog.Builder inputDialogBuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.input_task_name_dialog,null);
        inputDialogBuilder.setView(view);

        taskNameET = (EditText) view.findViewById(R.id.input_task_name);
        input_task_name_cancel = (Button)view.findViewById(R.id.input_task_name_cancel);
        input_task_name_cancel.setOnClickListener(this);
        input_task_name_confirm = (Button)view.findViewById(R.id.input_task_name_confirm);
        input_task_name_confirm.setOnClickListener(this);

        taskNameET.setText(TimeUtils.getCurrentTime());
        // show() returns the dialog, which is kept so the confirm and cancel clicks can dismiss
        // it.
        inputDialog = inputDialogBuilder.show();
    }
    /**
     * Reads the names afresh into a local array. Tapping a row loads that mission at once and
     * remembers the row; OK only marks the mission as loaded, and cancel leaves any row already
     * loaded on the map with the loaded flag unchanged.
     */
    private void generateSelectDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("加载任务");
        final String[] taskNames = daoTool.getAllTaskNameStr(false);
        builder.setSingleChoiceItems(taskNames, whichIsChecked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reInitparameter(daoTool.getOneByTaskName(taskNames[which]));
                clearMarker();
                mPresenter.reloadMission(taskNames[which]);
                whichIsChecked = which;
                missionName =  taskNames[which];
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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

    private void clearMarker(){
        mPresenter.clearMarker();
    }
    /**
     * Clearing before initDraw keeps the old markers from staying under the fresh drawing.
     */
    private void resetMission(){
        clearMarker();
        mPresenter.initDraw();
    }

    /**
     * Copies a stored mission into the task panel. Overlaps are stored as fractions, so 0.8 shows
     * as 80 and sets progress 30. Pitch is stored negative and shown positive, and the speed
     * progress is the speed minus 1. The setProgress calls fire onProgressChanged, which updates
     * missionPra and plans the route again, so the callers load the saved route afterwards.
     */
    private void reInitparameter(PolygonMissionEntity missionEntity){
        // dir takes the stored line type, which getDirValue and getDir then report.
        taskName = missionEntity.getTaskName();
        dir = missionEntity.getLineType();
        task_set_altitude_tv.setText(String.valueOf((int)missionEntity.getAltitude()));
        task_set_lineOL_tv.setText((String.valueOf((int)(missionEntity.getLineOverlap() * 100))));
        task_set_headingOL_tv.setText(String.valueOf((int)(missionEntity.getHeadingOverlap() * 100)));
        task_set_pitch_tv.setText(String.valueOf(-(int)missionEntity.getRotatePitch()));
        // The speed text shows the stored speed, while the bar below is set to speed - 1.
        task_set_speed_tv.setText(String.valueOf((int)missionEntity.getSpeed()));

        task_set_altitude_sb.setProgress((int)missionEntity.getAltitude() - 10);
        task_set_lineOL_sb.setProgress(((int)(missionEntity.getLineOverlap() * 100) - 50));
        task_set_headingOL_sb.setProgress(((int)(missionEntity.getHeadingOverlap() * 100) - 50));
        task_set_pitch_sb.setProgress(-(int)missionEntity.getRotatePitch());
        task_set_speed_sb.setProgress(((int)missionEntity.getSpeed()-1));
    }

    /**
     * Drawing hooks for the presenter; each returns the map object so the presenter can later move
     * or remove it.
     */
    @Override
    public Marker drawMarker(MarkerOptions markerOption) {
        return aMap.addMarker(markerOption);
    }

    @Override
    public Polygon addPolygon(PolygonOptions polygonOptions) {
        return aMap.addPolygon(polygonOptions);
    }

    @Override
    public Polyline drawLine(PolylineOptions polylineOptions) {
        return aMap.addPolyline(polylineOptions);
    }
    /**
     * Route code as last set by a direction button or a load.
     */
    @Override
    public int getDirValue(){
        return dir;
    }
    @Override
    public String getMissionName() {
        return missionName;
    }

    /**
     * The menu comes from the sub_head_tool resource, and its item clicks go to onMenuItemClick.
     */
    private void generatePopMenu(View view){
        PopupMenu popupMenu = new PopupMenu(this,view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.sub_head_tool,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.mission_load:
                // The field array and the dialog list are refreshed together, so the OK handler's
                // row index finds the right name.
                taskNames = daoTool.getAllTaskNameStr(false);
                mSingleChoiceDialog.setMList(Arrays.asList(taskNames));
                mSingleChoiceDialog.show();
                break;
            // A loaded or named mission is saved at once under taskName without uploading;
            // otherwise the name dialog opens in save-only mode.
            case R.id.mission_save:
                if (isMissionLoad) {
                    mPresenter.saveMissionThread(taskName,true);
                }
                else {
                    generateInputDialog(true);
                }
                break;
            default:break;
        }
        return false;
    }

    /**
     * Holds the activity only weakly, so the 2000 ms message queued by hideDialog does not keep it
     * reachable. Once the activity is collected, the message is ignored.
     */
    static class UploadDialogHandler extends Handler {
        WeakReference<PolygonFlyActivity_old> mActivity;

        UploadDialogHandler(PolygonFlyActivity_old activity) {
            mActivity = new WeakReference<PolygonFlyActivity_old>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PolygonFlyActivity_old activity = mActivity.get();
            // Any other what code, or a collected activity, is ignored.
            if (activity != null && MSG_HIDE_UPLOAD_DIALOG == msg.what) {
                activity.uploadProgressDialog.hide();
            }
        }
    }
}
