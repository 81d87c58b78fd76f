/*
 * Screen for planning, uploading and flying a polygon survey mission on an AMap map, acting as the
 * view half of the PolygonFly presenter contract. Seek bars, plus and minus buttons, spinners, the
 * five direction buttons and the radio group turn user input into fields and a shared parameter
 * map, missionPra, which is handed whole to the presenter together with the direction code dir.
 * The presenter draws markers, polygons and lines back through this class and reports distance,
 * time, area, progress and drone position to it. Missions are named and saved, uploaded, or
 * reloaded from the DAO by name. onCreate must find the views before it attaches listeners, and
 * onDestroy undoes the receiver, the presenter subscription and the location listener.
 */
package com.ellatia.anank.kmap.polygonfly;

import static dji.common.camera.SettingsDefinitions.PhotoAspectRatio.RATIO_16_9;
import static dji.common.camera.SettingsDefinitions.PhotoAspectRatio.RATIO_3_2;
import static dji.common.camera.SettingsDefinitions.PhotoAspectRatio.RATIO_4_3;
import static dji.common.camera.SettingsDefinitions.PhotoFileFormat.JPEG;
import static dji.common.camera.SettingsDefinitions.PhotoFileFormat.RAW;
import static dji.common.camera.SettingsDefinitions.PhotoFileFormat.RAW_AND_JPEG;
import static dji.common.camera.SettingsDefinitions.PhotoFileFormat.TIFF_14_BIT;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.Projection;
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

import dji.common.camera.SettingsDefinitions.PhotoAspectRatio;
import dji.common.camera.SettingsDefinitions.PhotoFileFormat;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.sdk.camera.VideoFeeder;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is the listener for every control it registers, so one onClick, one onProgressChanged
 * and two onCheckedChanged overloads (radio group and compound button) handle all controls by view
 * id. aMap, phoneLatLng and initMap are not declared here and come from CommonMapActivity.
 */
public class PolygonFlyActivity extends CommonMapActivity implements PolygonFlyContract.View, AMap.OnMapClickListener, AMap.OnMarkerDragListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, PopupMenu.OnMenuItemClickListener, RadioGroup.OnCheckedChangeListener {

    /****************************************地图entity图层参数*****************************************/
    public static double r = 6378245;//地球半径
    /**
     * The drone marker now on the map. addDroneMarker removes it before adding a replacement, and
     * removeDroneMarker takes over the marker it is given and removes that.
     */
    Marker mapDroneMarker;
    /**
     * One options object is reused for every drone marker, so each addDroneMarker call overwrites
     * its position, anchor, z-index and icon before adding a marker.
     */
    MarkerOptions droneMarkerOptions = new MarkerOptions();
    protected TextView dronePostv;
    /*********************************fpv显示图像**********************************/
    FPVFragment fpvFragment = new FPVFragment();

    /***********************************地图任务参数*****************************************/
    public boolean isMapClickOpen = false;
    /**
     * Becomes true once a mission has been saved under a name or loaded. After that, upload and
     * save reuse taskName instead of opening the name dialog. Nothing in this class sets it back
     * to false.
     */
    private boolean isMissionLoad = false;
    private boolean isReloading = false;//加载任务设控件时不重算航线
    /**
     * Default task values, copied into missionPra by initMissionPra. The bars map to them as
     * altitude = progress + 10, overlaps = progress + 50, rotate_pitch = -progress and mSpeed =
     * progress + 1, so the defaults 100, 80, 80, -45 and 5 match bar positions 90, 30, 30, 45 and
     * 4.
     */
    protected float altitude = 100.0f;
    protected float mSpeed = 5.0f;
    protected float rotate_pitch = -45.0f;
    protected float heading_overlap = 80.0f;
    protected float line_overlap = 80.0f;
    /**
     * Stored as a fraction: the completion bar divides its progress by 100, so this default
     * matches a progress of 1.
     */
    protected float mission_complete_percent = 0.01f;
    /**
     * Unlike the task values, the photo ratio and format enter missionPra only when their spinner
     * reports a selection. initMissionPra does not add them.
     */
    protected PhotoAspectRatio photoAspectRatio = RATIO_4_3;
    protected PhotoFileFormat photoFileFormat = JPEG;
    /**
     * Returned to the presenter by getMissionName. It is set when a typed name is confirmed or a
     * stored mission is loaded.
     */
    protected String missionName;
    protected float after_altitude = 100.0f;
    /*****************************************mission执行进度状态****************************************/
    protected int mProgress = 0;

    /*************************************任务结束后的动作************************************************/
    protected WaypointMissionFinishedAction finishedAction
            = WaypointMissionFinishedAction.GO_HOME;
    /**
     * Parameter map handed whole to the presenter through getParameter. Keys are the field names
     * as strings. Values are boxed Float or Integer objects or SDK enums, so a reader must cast by
     * key, for example Float for "altitude" and Integer for "mProgress".
     */
    Map<Object, Object> missionPra = new HashMap<>();


    /*****************************************************daoTool*******************************************************************/
    PolygonMissionDaoTool daoTool = new PolygonMissionDaoTool();
    /**
     * Toggle for the video button. 0 means the FPV fragment is not added and 1 means it is.
     * onClick flips it with (flag + 1) % 2, so presses alternate between adding and removing.
     */
    int flag = 0;

    /*********************************************初始化距离**************************************************/
    private boolean isFirst = true;//标志首次定位
    /**
     * Passed to presenter.initDraw each time the default shape is drawn around the phone: on the
     * first fix, on each location failure once a position is cached, and on reset.
     */
    double initDistance = 0.001;//初始化绘制距离

    /**
     * Created in onCreate as an UploadDialogHandler. hideDialog posts a delayed message to it.
     */
    private Handler mHandler;

    /************************************************上传弹窗***************************************************/
    private CustomUploadProgressDialog uploadProgressDialog;

    /**
     * Opened lazily by getSp, with its editor from getEditor. The presenter reads and writes this
     * file, polygon_mission_current_line_target, through getSharedPreference and
     * putSharedPreference.
     */
    private SharedPreferences sp;

    private SharedPreferences.Editor editor;

    /**
     * The only message code that UploadDialogHandler acts on.
     */
    private static int MSG_HIDE_UPLOAD_DIALOG = 0;

    /**
     * Filled at construction. daoTool is declared above it, and Java runs field initialisers in
     * declaration order, so daoTool exists by then. The load dialog's OK listener reads this field
     * when it is clicked, not when it is built.
     */
    String[] taskNames = daoTool.getAllTaskNameStr(true);//任务名称数组

    /***************************************************************************************************************************/

    private PolygonFlyContract.Presenter mPresenter;

    /**
     * Builds the load dialog once, in onCreate, from the names known then. onMenuItemClick later
     * swaps in a fresh list with setMList before each showing.
     */
    public void initSelectDialog(final List<String> mSingleDataList) {

        mSingleChoiceDialog = new SingleChoiceDialog(this, mSingleDataList);
        mSingleChoiceDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This index points into the list onMenuItemClick last passed to setMList. That
                // list came from the same taskNames array indexed below, so the index and the name
                // stay in step.
                int selItem = mSingleChoiceDialog.getSelectItem();//已选中的item下标
                clearMarker();
                // Markers of the current shape are cleared before the stored mission is reloaded.
                // missionName and the controls are then set from the stored entry, with the
                // listeners kept from planning the route again over the loaded waypoints.
                isReloading = true;
                PolygonMissionEntity missionEntity = mPresenter.reloadMission(taskNames[selItem]);
                missionName = taskNames[selItem];
                reInitparameter(missionEntity);
                isReloading = false;
                // Set last, after the controls are filled. From now on Upload and Save go straight
                // to the presenter under the loaded taskName.
                isMissionLoad = true;
            }
        });
    }

    /**
     * 五向按钮监听器
     */
    protected Button fore_sight, down_sight, back_sight, right_sight, left_sight;
    /**
     * The radio group's checked-change listener is this activity. It is attached in
     * initTaskSetListener.
     */
    protected RadioGroup five_direction_radio;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Direction codes are 1 down, 2 fore, 3 back, 4 left and 5 right. onClick and
        // setRadioChecked use the same numbers. dir is set before the presenter call, so
        // getDirValue already returns the new code during that call. A load sets dir itself.
        if (isReloading) return;
        switch (checkedId) {
            case R.id.five_direction_back:
                dir = 3;
                mPresenter.backSight();
                break;
            case R.id.five_direction_down:
                dir = 1;
                mPresenter.downSight();
                break;
            case R.id.five_direction_fore:
                dir = 2;
                mPresenter.foreSight();
                break;
            case R.id.five_direction_left:
                dir = 4;
                mPresenter.leftSight();
                break;
            case R.id.five_direction_right:
                dir = 5;
                mPresenter.rightSight();
                break;
            default:
                break;
        }
    }

    /**
     * Both the show and the text update are posted to the UI thread, so a caller on any thread can
     * drive the dialog. uploadProgressDialog is created near the end of onCreate.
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
     * The hide happens two seconds later, through the handler, so the last progress message stays
     * on screen for that time. The handler holds only a weak reference to the activity.
     */
    @Override
    public void hideDialog() {
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_UPLOAD_DIALOG, 2000);
    }

    /**
     * Takes a percentage such as 37.6 and shows it cut to 37%. When the value changes, setProgress
     * fires onProgressChanged, which writes the same text, stores 0.37 in mission_complete_percent
     * and, unless a load is running, hands missionPra and dir to the presenter.
     */
    @Override
    public void updateMissionCompletePercent(float progress) {
        mission_complete_percent_tv.setText((int) progress + "%");
        mission_complete_percent_sb.setProgress((int) progress);
    }

    /**
     * Exposes the map projection, so the presenter can convert between screen points and map
     * coordinates.
     */
    @Override
    public Projection getProjection() {
        return aMap.getProjection();
    }

    @Override
    public void setRadioChecked(int flag) {
        // Calling setChecked on a grouped radio button fires onCheckedChanged(RadioGroup, int)
        // when the checked button changes, which also calls the matching presenter sight method
        // unless a mission is being loaded. A flag outside 1 to 5 leaves both dir and the buttons
        // unchanged.
        switch (flag) {
            case 1:
                RadioButton five_direction_down = (RadioButton) findViewById(R.id.five_direction_down);
                five_direction_down.setChecked(true);
                dir = 1;
                break;
            case 2:
                RadioButton five_direction_fore = (RadioButton) findViewById(R.id.five_direction_fore);
                five_direction_fore.setChecked(true);
                dir = 2;
                break;
            case 3:
                RadioButton five_direction_back = (RadioButton) findViewById(R.id.five_direction_back);
                five_direction_back.setChecked(true);
                dir = 3;
                break;
            case 4:
                RadioButton five_direction_left = (RadioButton) findViewById(R.id.five_direction_left);
                five_direction_left.setChecked(true);
                dir = 4;
                break;
            case 5:
                RadioButton five_direction_right = (RadioButton) findViewById(R.id.five_direction_right);
                five_direction_right.setChecked(true);
                dir = 5;
                break;
        }
    }

    Context mContext;

    /**
     * 更新上传进度弹框UI
     */
    public void updateUploadProgressText(String msg, int maxProgress, int progress) {
        uploadProgressDialog.setMsg(msg);
        uploadProgressDialog.setMaxProgress(maxProgress);
        uploadProgressDialog.setProgress(progress);
    }

    /**
     * Order matters here. The layout is set before initMap and every findViewById, mPresenter
     * exists before any listener can call into it, and initUI finds the views before initListener
     * attaches to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.five_direction);
        //调用init方法
        initMap(savedInstanceState, R.id.polygonfly_map);
        /**使手机常亮，防止息屏**/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //在activity中设置

        /**创建PolygonFly的presenter，MVP中P层**/
        mPresenter = new PolygonFlyPresenter(this, ScheProvider.provideSchedulerProvider());
        // Paired with unSubscribe in onDestroy.
        mPresenter.subscribe();
        //初始化Button，Spinner等控件
        initUI();
        //设置调控的对应函数监听器
        initListener();
        //初始化任务参数
        initMissionPra();
        //初始化加载任务对话框
        initSelectDialog(Arrays.asList(taskNames));
        // Each flag_connection_change broadcast reaches the receiver, which asks the presenter to
        // set up the flight controller. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("flag_connection_change");
        registerReceiver(receiver, filter);
        // showDialog, updateUploadProgressText and hideDialog use these two objects.
        uploadProgressDialog = new CustomUploadProgressDialog(this);
        // Created here on the main thread, so the handler's messages are handled on the main
        // thread's looper.
        mHandler = new UploadDialogHandler(PolygonFlyActivity.this);


        // On the first successful fix, the default shape is drawn around the phone and the
        // position is stored in this activity's own preferences. onFail rebuilds phoneLatLng from
        // the same two keys, "Latitude" and "lnglng", once they are stored, then clears the markers
        // and draws again.
        // These keys must stay identical in both methods.
        PhoneLoc.getInstance().setBroadListener(new BroadListener() {
            // Reopened on each callback. getPreferences gives this activity's own private file,
            // which is separate from the file getSp opens.
            private SharedPreferences sharedPreferences;

            @Override
            public void onSuccess() {

                // phoneLatLng is set elsewhere. While it is null, success calls are ignored and
                // isFirst stays true, so the first call with a non-null position is the one that
                // draws and caches.
                if (isFirst && phoneLatLng != null) {
                    mPresenter.initDraw(initDistance);
                    sharedPreferences = getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("Latitude", String.valueOf(getPhoneLocation().latitude));
                    edit.putString("lnglng", String.valueOf(getPhoneLocation().longitude));
                    isFirst = false;
                    edit.apply();
                }

            }

            @Override
            public void onFail(String msg) {
                // A failure can come before any fix here, and before any fix was ever cached.
                sharedPreferences = getPreferences(Context.MODE_PRIVATE);
                if (!sharedPreferences.contains("Latitude")) {
                    return;
                }
                // onSuccess wrote both values in one apply as decimal strings, and Double.valueOf
                // parses them back. Unlike onSuccess, this redraw runs on every failure, not only
                // the first.
                phoneLatLng = new LatLng(Double.valueOf(sharedPreferences.getString("Latitude", "Null")), Double.valueOf(sharedPreferences.getString("lnglng", "null")));
                clearMarker();
                mPresenter.initDraw(initDistance);
            }
        });

    }

    /*******************初始化任务参数***********************/
    void initMissionPra() {
        missionPra.put("finishedAction", finishedAction);
        missionPra.put("altitude", altitude);
        missionPra.put("line_overlap", line_overlap);
        missionPra.put("heading_overlap", heading_overlap);
        missionPra.put("rotate_pitch", rotate_pitch);
        missionPra.put("mSpeed", mSpeed);
        missionPra.put("after_altitude", after_altitude);
        missionPra.put("mProgress", mProgress);
        missionPra.put("mission_complete_percent", mission_complete_percent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Detaches the map listeners and the video feed callback, then unregisters the receiver
        // registered in onCreate, unsubscribes the presenter and drops the phone position listener.
        super.onDestroy();
        removeListener();
        unregisterReceiver(receiver);
        mPresenter.unSubscribe();
        PhoneLoc.getInstance().setBroadListener(null);
    }

    /**
     * Replaces the presenter created in onCreate. Every listener reads mPresenter when it runs, so
     * later events go to the new presenter.
     */
    @Override
    public void setPresenter(@NonNull PolygonFlyContract.Presenter presenter) {
        mPresenter = presenter;
    }
    /*********************Initial Operations**********************/

    /**
     * 初始化Button，Spinner等控件
     */
    protected TextView flyDis_Text;
    protected TextView photo_interval_Text;
    protected TextView fly_time_Text;
    protected TextView fly_area_Text;
    protected Button upload_mission;
    protected RelativeLayout video_frame;
    protected Button start_mission;
    protected Button stop_mission;

    protected Button pause_mission;
    protected Button resume_mission;
    protected Button reset_mission;
    protected Button start_gohome;
    protected RelativeLayout video_previewer_surface;
    protected ImageButton videoImgBtn;
    protected ImageView map_location;
    protected ImageView map_change;

    protected FrameLayout taskSetLayout;
    protected FrameLayout cameraSetLayout;
    protected FrameLayout missionSetLayout;
    protected ImageView task_set_btn;
    protected ImageView camera_set_btn;
    protected ImageView mission_set_btn;
    protected ImageView download_mission;
    protected LinearLayout sub_head_tool;
    protected TextView waypoint_id_Text;
    protected TextView task_set_altitude_tv;
    protected TextView task_set_lineOL_tv;
    protected TextView task_set_headingOL_tv;
    protected TextView task_set_pitch_tv;
    protected Spinner camera_set_aspect_sp;
    protected TextView camera_set_aspect_tv;
    protected Spinner camera_set_format_sp;
    protected TextView camera_set_format_tv;
    protected TextView mission_set_altitude_tv;
    protected TextView mission_complete_percent_tv;
    protected Spinner task_set_afteraction_sp;
    protected TextView task_set_afteraction_tv;
    protected SeekBar task_set_altitude_sb;
    protected SeekBar task_set_lineOL_sb;
    protected SeekBar task_set_headingOL_sb;
    protected SeekBar task_set_pitch_sb;
    protected SeekBar task_set_speed_sb;
    protected TextView task_set_speed_tv;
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

    protected SeekBar mission_set_altitude_sb;
    protected SeekBar mission_complete_percent_sb;

    /**
     * Looks up every control in the five_direction layout. The four sub-inits fill the task,
     * direction, camera and mission panels. initListener and initTaskSetListener need every field
     * found here to be non-null.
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
        start_gohome = (Button) findViewById(R.id.mission_set_start_gohome);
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

        initTaskSetUI();
        initFiveDirectionUI();
        initCameraUI();
        initMissionUI();
    }

    void initTaskSetUI() {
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

        // The radio group and the separate down, fore, back, left and right buttons both set the
        // same dir codes.
        five_direction_radio = (RadioGroup) findViewById(R.id.five_direction_radio);
    }

    /**
     * Spinner positions follow the order of the PhotoAspectRatio and PhotoFileFormat string
     * arrays. initCameraSetListener maps positions 0, 1, 2 (and 3 for the format) to SDK enums, so
     * reordering either array changes what each entry sends.
     */
    void initCameraUI() {

        camera_set_aspect_sp = (Spinner) findViewById(R.id.camera_set_aspect_sp);
        String[] camera_aspect_arr = getResources().getStringArray(R.array.PhotoAspectRatio);
        ArrayAdapter<String> aspect_adapter = new ArrayAdapter<>(this, R.layout.spinner_display_style, R.id.txtvwSpinner, camera_aspect_arr);
        //设置列表展开样式
        aspect_adapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
        camera_set_aspect_sp.setAdapter(aspect_adapter);
        camera_set_aspect_tv = (TextView) findViewById(R.id.camera_set_aspect_tv);
        camera_set_format_tv = (TextView) findViewById(R.id.camera_set_format_tv);

        camera_set_format_sp = (Spinner) findViewById(R.id.camera_set_format_sp);
        String[] camera_format_arr = getResources().getStringArray(R.array.PhotoFileFormat);
        ArrayAdapter<String> format_adapter = new ArrayAdapter<>(this, R.layout.spinner_display_style, R.id.txtvwSpinner, camera_format_arr);
        //设置列表展开样式
        format_adapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
        camera_set_format_sp.setAdapter(format_adapter);
    }

    /**
     * The order of the after_mission_action array must match the listener's mapping: 0 go home, 1
     * no action, 2 auto land.
     */
    void initMissionUI() {
        task_set_afteraction_tv = (TextView) findViewById(R.id.task_set_afteraction_tv);

        //任务结束后动作spinner
        task_set_afteraction_sp = (Spinner) findViewById(R.id.task_set_afteraction_sp);
        String[] titleArr = getResources().getStringArray(R.array.after_mission_action);
        ArrayAdapter<String> myAdapter = new ArrayAdapter<>(this, R.layout.spinner_display_style, R.id.txtvwSpinner, titleArr);
        myAdapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
        task_set_afteraction_sp.setAdapter(myAdapter);


        mission_set_altitude_tv = (TextView) findViewById(R.id.mission_set_altitude_tv);
        mission_set_altitude_sb = (SeekBar) findViewById(R.id.mission_set_altitude_sb);
        mission_complete_percent_tv = (TextView) findViewById(R.id.mission_complete_percent_tv);
        mission_complete_percent_sb = (SeekBar) findViewById(R.id.mission_complete_percent_sb);
    }

    void initFiveDirectionUI() {
        down_sight = (Button) findViewById(R.id.down);
        fore_sight = (Button) findViewById(R.id.fore);
        back_sight = (Button) findViewById(R.id.back);
        left_sight = (Button) findViewById(R.id.left);
        right_sight = (Button) findViewById(R.id.right);
    }

    /**
     * 设置调控的对应函数监听器
     */
    @Override
    public void initListener() {
        aMap.setOnMarkerDragListener(this);
        aMap.setOnMapClickListener(this);

        upload_mission.setOnClickListener(this);
        start_mission.setOnClickListener(this);
        stop_mission.setOnClickListener(this);
        video_frame.setOnClickListener(this);
        videoImgBtn.setOnClickListener(this);
        task_set_btn.setOnClickListener(this);
        camera_set_btn.setOnClickListener(this);
        mission_set_btn.setOnClickListener(this);
        download_mission.setOnClickListener(this);
        pause_mission.setOnClickListener(this);
        resume_mission.setOnClickListener(this);
        reset_mission.setOnClickListener(this);
        start_gohome.setOnClickListener(this);
        down_sight.setOnClickListener(this);
        fore_sight.setOnClickListener(this);
        back_sight.setOnClickListener(this);
        left_sight.setOnClickListener(this);
        right_sight.setOnClickListener(this);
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
        // Seek bars, the radio group and the spinners get their listeners last. Their callbacks
        // all call into mPresenter.
        initTaskSetListener();
        initCameraSetListener();
    }

    void initTaskSetListener() {
        task_set_altitude_sb.setOnSeekBarChangeListener(this);
        task_set_lineOL_sb.setOnSeekBarChangeListener(this);
        task_set_headingOL_sb.setOnSeekBarChangeListener(this);
        task_set_pitch_sb.setOnSeekBarChangeListener(this);
        task_set_speed_sb.setOnSeekBarChangeListener(this);
        mission_set_altitude_sb.setOnSeekBarChangeListener(this);
        mission_complete_percent_sb.setOnSeekBarChangeListener(this);

        five_direction_radio.setOnCheckedChangeListener(this);
    }

    /**
     * Each spinner listener updates its text view and field, puts the new value into missionPra
     * and hands the whole map to the presenter. Unlike onProgressChanged, these listeners do not
     * check isReloading and do not pass dir.
     */
    void initCameraSetListener() {

        camera_set_aspect_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerTextUtils.setSpinnerText(view);
                camera_set_aspect_tv.setText(parent.getItemAtPosition(position).toString());
                switch (position) {
                    case 0:
                        photoAspectRatio = RATIO_4_3;
                        break;
                    case 1:
                        photoAspectRatio = RATIO_16_9;
                        break;
                    case 2:
                        photoAspectRatio = RATIO_3_2;
                        break;
                    // Any position beyond the three known ratios falls back to 4:3, the field's
                    // default.
                    default:
                        photoAspectRatio = RATIO_4_3;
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
                SpinnerTextUtils.setSpinnerText(view);
                camera_set_format_tv.setText(parent.getItemAtPosition(position).toString());
                // A position beyond 3 matches no case, so photoFileFormat keeps its previous
                // value, and that value is still put into the map.
                switch (position) {
                    case 0:
                        photoFileFormat = JPEG;
                        break;
                    case 1:
                        photoFileFormat = RAW;
                        break;
                    case 2:
                        photoFileFormat = RAW_AND_JPEG;
                        break;
                    case 3:
                        photoFileFormat = TIFF_14_BIT;
                        break;
                }

                missionPra.put("photoFileFormat", photoFileFormat);
                mPresenter.getParameter(missionPra);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //任务结束后动作监听器
        task_set_afteraction_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerTextUtils.setSpinnerText(view);
                task_set_afteraction_tv.setText(parent.getItemAtPosition(position).toString());
                // Positions 0 to 2 map to the three finish actions. Any other position keeps the
                // previous finishedAction.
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
                }

                missionPra.put("finishedAction", finishedAction);
                mPresenter.getParameter(missionPra);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Detaches the primary video feed callback. Nothing is done when DroneUtils reports no camera
     * module.
     */
    private void unInitPreviewer() {
        if (DroneUtils.isCameraModuleAvailable()) {
            VideoFeeder.getInstance().getPrimaryVideoFeed().setCallback(null);
        }
    }

    /*************************************Destroy Operations********************************************/
    void removeListener() {
        aMap.setOnMarkerDragListener(null);
        aMap.setOnMapClickListener(null);
        unInitPreviewer();
    }

    /**
     * The presenter passes these as ready strings. Only the unit is appended here: metres, seconds
     * and square metres.
     */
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

    /**
     * Writes into the area text view, replacing whatever updateFlyArea last put there.
     */
    public void updateWayPoint(String index) {
        fly_area_Text.setText(index);
    }

    @Override
    public void updatePhotoInterval(String interval) {
        photo_interval_Text.setText(interval);
    }

    /**
     * phoneLatLng comes from the base class and can be null before the first location fix, as the
     * check in onSuccess shows.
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
     * 删除地图上原有的位置点
     */
    @Override
    public void removeDroneMarker(Marker marker) {
        this.mapDroneMarker = marker;
        if (mapDroneMarker != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapDroneMarker.remove();
                }
            });
        }
    }

    /**
     * 添加地图上的位置点
     */
    @Override
    public void addDroneMarker(LatLng latLng, float angel) {
        droneMarkerOptions.position(latLng);
        droneMarkerOptions.anchor(0.5f, 0.5f);
        droneMarkerOptions.zIndex(-9);
        droneMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.aircraft1));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mapDroneMarker != null) {
                    mapDroneMarker.remove();
                }
                // If adding or rotating throws, the marker is added again without rotation. An
                // exception from this second add is not caught here.
                try {
                    mapDroneMarker = aMap.addMarker(droneMarkerOptions);
                    mapDroneMarker.setRotateAngle(angel);
                } catch (Exception e) {
                    mapDroneMarker = aMap.addMarker(droneMarkerOptions);
                }
            }
        });
    }

    /**
     * 更新textview上的Droneposition数据
     */
    @Override
    public void updateDronePOS(String dronePOS) {
        // Posted to the UI thread, so the presenter may report positions from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dronePostv.setText(dronePOS);
            }
        });
    }

    /**
     * Map taps are ignored. Only marker drags reach the presenter.
     */
    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * Created once and kept, so every putSharedPreference call goes through the same editor.
     */
    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getSp().edit();
        }
        return editor;
    }

    /**
     * 获取到SharedPreferences
     */
    private SharedPreferences getSp() {
        if (sp == null) {
            sp = getSharedPreferences("polygon_mission_current_line_target", Context.MODE_PRIVATE);
        }
        return sp;
    }

    @Override
    public void putSharedPreference(String key, Object object) {
        // SharedPreferencesUtils takes the value as an Object and stores it through the shared
        // editor.
        SharedPreferencesUtils.put(getEditor(), key, object);
    }

    @Override
    public Object getSharedPreference(String key, Object defaultObject) {
        return SharedPreferencesUtils.get(getSp(), key, defaultObject);
    }

    @Override
    public Context getContext() {
        return PolygonFlyActivity.this;
    }

    /**
     * The three drag callbacks pass each marker unchanged to the presenter, in the start, drag,
     * end order that AMap reports them.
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
     * Records the switch state in isMapClickOpen. onMapClick does not read it.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        isMapClickOpen = isChecked;
    }

    /**
     * One handler for every clickable view, told apart by id, including the two buttons of the
     * name dialog. Each of the three panel buttons hides the other two panels and toggles its own,
     * so at most one panel is visible after any panel click.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_set_btn:
                taskSetLayout.setVisibility(View.INVISIBLE);
                missionSetLayout.setVisibility(View.INVISIBLE);
                if (cameraSetLayout.getVisibility() == View.VISIBLE) {
                    cameraSetLayout.setVisibility(View.INVISIBLE);
                } else {
                    cameraSetLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.task_set_btn:
                cameraSetLayout.setVisibility(View.INVISIBLE);
                missionSetLayout.setVisibility(View.INVISIBLE);
                if (taskSetLayout.getVisibility() == View.VISIBLE) {
                    taskSetLayout.setVisibility(View.INVISIBLE);
                } else {
                    taskSetLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.mission_set_btn:
                cameraSetLayout.setVisibility(View.INVISIBLE);
                taskSetLayout.setVisibility(View.INVISIBLE);
                if (missionSetLayout.getVisibility() == View.VISIBLE) {
                    missionSetLayout.setVisibility(View.INVISIBLE);
                } else {
                    missionSetLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.sub_head_tool:
                generatePopMenu(view);
                break;
            // A mission that already has a name is uploaded and then saved again under taskName
            // with saveOnly false. Otherwise the name dialog opens, and the upload happens when
            // the name is confirmed.
            case R.id.mission_set_upload_mission:
                if (isMissionLoad == true) {
                    mPresenter.uploadMission();
                    mPresenter.saveMissionThread(taskName, false);
                } else {
                    generateInputDialog(false);
                }

                break;
            case R.id.mission_set_start_mission:
                mPresenter.startMission();
                break;
            case R.id.mission_set_stop_mission:
                mPresenter.stopMission();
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
            // Adds the FPV fragment into the preview container on even presses and removes it by
            // tag on odd presses.
            case R.id.video_imgbtn:
                if (flag == 0) {
                    FragmentUtils.addFragment(PolygonFlyActivity.this, R.id.video_previewer_surface, fpvFragment, "fpvFragment");
                } else if (flag == 1) {
                    FragmentUtils.removeFragment(PolygonFlyActivity.this, "fpvFragment");
                }
                flag = (flag + 1) % 2;
                break;
            // These buttons do not touch the radio group, so after a press its checked button can
            // differ from dir.
            case R.id.left://左键点击事件，向左调整
                dir = 4;
                mPresenter.leftSight();
                break;
            case R.id.fore://上键点击事件，向上调整
                dir = 2;
                mPresenter.foreSight();
                break;
            case R.id.right://右键点击事件，向右调整
                dir = 5;
                mPresenter.rightSight();
                break;
            case R.id.back://下键点击事件，向下调整
                dir = 3;
                mPresenter.backSight();
                break;
            case R.id.down://中间键点击事件
                dir = 1;
                mPresenter.downSight();
                break;
            // Moves the view to the phone's last known position and keeps the current zoom.
            case R.id.map_location:
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(phoneLatLng));
                break;
            case R.id.map_change:
                // Switches between normal and satellite. Any other map type is switched to normal.
                if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                } else {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.task_set_altitude_minus:
                // setProgress runs onProgressChanged first, which already writes the text, field
                // and map entry from the new position and hands the map to the presenter; the
                // lines after it give the same values. setProgress clamps to the bar's range, so
                // at either end the press leaves the bar where it is.
                task_set_altitude_sb.setProgress(task_set_altitude_sb.getProgress() - 1);
                task_set_altitude_tv.setText(String.valueOf(task_set_altitude_sb.getProgress() + 10));
                altitude = task_set_altitude_sb.getProgress() + 10;
                missionPra.put("altitude", altitude);
                break;
            case R.id.task_set_altitude_plus:
                task_set_altitude_sb.setProgress(task_set_altitude_sb.getProgress() + 1);
                task_set_altitude_tv.setText(String.valueOf(task_set_altitude_sb.getProgress() + 10));
                altitude = task_set_altitude_sb.getProgress() + 10;
                missionPra.put("altitude", altitude);
                break;
            case R.id.task_set_headingOL_minus:
                task_set_headingOL_sb.setProgress(task_set_headingOL_sb.getProgress() - 1);
                task_set_headingOL_tv.setText(String.valueOf(task_set_headingOL_sb.getProgress() + 50));
                heading_overlap = task_set_headingOL_sb.getProgress() + 50;
                missionPra.put("heading_overlap", heading_overlap);
                break;
            case R.id.task_set_headingOL_plus:
                task_set_headingOL_sb.setProgress(task_set_headingOL_sb.getProgress() + 1);
                task_set_headingOL_tv.setText(String.valueOf(task_set_headingOL_sb.getProgress() + 50));
                heading_overlap = task_set_headingOL_sb.getProgress() + 50;
                missionPra.put("heading_overlap", heading_overlap);
                break;
            case R.id.task_set_lineOL_minus:
                task_set_lineOL_sb.setProgress(task_set_lineOL_sb.getProgress() - 1);
                task_set_lineOL_tv.setText(String.valueOf(task_set_lineOL_sb.getProgress() + 50));
                line_overlap = task_set_lineOL_sb.getProgress() + 50;
                missionPra.put("line_overlap", line_overlap);
                break;
            case R.id.task_set_lineOL_plus:
                task_set_lineOL_sb.setProgress(task_set_lineOL_sb.getProgress() + 1);
                task_set_lineOL_tv.setText(String.valueOf(task_set_lineOL_sb.getProgress() + 50));
                line_overlap = task_set_lineOL_sb.getProgress() + 50;
                missionPra.put("line_overlap", line_overlap);
                break;
            // The pitch text shows the positive bar value, while rotate_pitch stores its negative:
            // progress 45 shows 45 and stores -45.
            case R.id.task_set_pitch_minus:
                task_set_pitch_sb.setProgress(task_set_pitch_sb.getProgress() - 1);
                task_set_pitch_tv.setText(String.valueOf(task_set_pitch_sb.getProgress()));
                rotate_pitch = -task_set_pitch_sb.getProgress();
                missionPra.put("rotate_pitch", rotate_pitch);
                break;
            case R.id.task_set_pitch_plus:
                task_set_pitch_sb.setProgress(task_set_pitch_sb.getProgress() + 1);
                task_set_pitch_tv.setText(String.valueOf(task_set_pitch_sb.getProgress()));
                rotate_pitch = -task_set_pitch_sb.getProgress();
                missionPra.put("rotate_pitch", rotate_pitch);
                break;
            // Speed is progress + 1, so the lowest bar position gives 1 and the default speed of 5
            // sits at progress 4.
            case R.id.task_set_speed_minus:
                task_set_speed_sb.setProgress(task_set_speed_sb.getProgress() - 1);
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
            case R.id.mission_reset:
                // Clears the drawn shape and draws the default shape around the phone again.
                // Mission values, the name and isMissionLoad are kept.
                resetMission();
                break;
            case R.id.input_task_name_cancel:
                // Closes the name dialog. The name, the saveOnly choice and isMissionLoad stay as
                // they were.
                inputDialog.dismiss();
                break;
            case R.id.input_task_name_confirm:
                // The trimmed text becomes both missionName and taskName. generateInputDialog
                // fills the field with the current time first, so confirming without typing uses
                // that.
                missionName = taskName = taskNameET.getText().toString().trim();
                //上传任务（先于保存线程：两者都会重建同一航点列表）
                if (!missionSaveOnly) {
                    mPresenter.uploadMission();
                }
                //保存任务
                mPresenter.saveMissionThread(taskName, missionSaveOnly);//传入参数到mission
                inputDialog.dismiss();
                // Later uploads and saves reuse this name without asking again. whichIsChecked
                // goes back to the first entry of the builder load dialog.
                isMissionLoad = true;
                whichIsChecked = 0;
                break;
            default:
                break;
        }
    }


    /**
     * This runs for user drags and also for every setProgress call that changes the value, so the
     * plus and minus buttons and reInitparameter pass through here too. Each case turns the bar
     * position into a mission value: altitude is progress + 10, both overlaps are progress + 50,
     * pitch is -progress, speed is progress + 1, after_altitude is progress, and completion is
     * progress / 100. Every change then hands the whole map and dir to the presenter, which
     * plans the route again, except while a loaded mission sets the controls.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress_value, boolean b) {
        switch (seekBar.getId()) {
            case R.id.task_set_altitude_sb:
                task_set_altitude_tv.setText(String.valueOf(seekBar.getProgress() + 10));
                altitude = seekBar.getProgress() + 10;
                missionPra.put("altitude", altitude);
                break;
            case R.id.task_set_lineOL_sb:
                task_set_lineOL_tv.setText(String.valueOf(seekBar.getProgress() + 50));
                line_overlap = seekBar.getProgress() + 50;
                missionPra.put("line_overlap", line_overlap);
                break;
            case R.id.task_set_headingOL_sb:
                task_set_headingOL_tv.setText(String.valueOf(seekBar.getProgress() + 50));
                heading_overlap = seekBar.getProgress() + 50;
                missionPra.put("heading_overlap", heading_overlap);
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
            case R.id.mission_complete_percent_sb:
                mission_complete_percent_tv.setText(String.valueOf(seekBar.getProgress()) + "%");
                // Integer progress divided by 100f gives a fraction, for example 50 gives 0.5.
                mission_complete_percent = seekBar.getProgress() / 100f;
                missionPra.put("mission_complete_percent", mission_complete_percent);
                break;
            default:
                break;
        }
        if (!isReloading) {
            mPresenter.getParameter(missionPra);
            mPresenter.getDir(dir);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Each step of the drag has already handed the map and dir over in onProgressChanged.
    }

    /**
     * 输入任务名称的对话框
     */
    protected Button input_task_name_cancel, input_task_name_confirm;
    protected EditText taskNameET;
    private String taskName;
    AlertDialog inputDialog;
    boolean missionSaveOnly;

    /**
     * Builds a new dialog each time and records saveOnly for the confirm branch of onClick. Both
     * dialog buttons route to onClick, which tells them apart by id. inputDialog keeps the latest
     * dialog so that either button can dismiss it.
     */
    private void generateInputDialog(boolean saveOnly) {
        this.missionSaveOnly = saveOnly;
        AlertDialog.Builder inputDialogBuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.input_task_name_dialog, null);
        inputDialogBuilder.setView(view);
        taskNameET = (EditText) view.findViewById(R.id.input_task_name);
        input_task_name_cancel = (Button) view.findViewById(R.id.input_task_name_cancel);
        input_task_name_cancel.setOnClickListener(this);
        input_task_name_confirm = (Button) view.findViewById(R.id.input_task_name_confirm);
        input_task_name_confirm.setOnClickListener(this);
        taskNameET.setText(TimeUtils.getCurrentTime());
        inputDialog = inputDialogBuilder.show();
    }

    /**
     * 加载任务对话框定义
     */
    int whichIsChecked = 0;
    private SingleChoiceDialog mSingleChoiceDialog;

    /**
     * Load dialog built from a fresh name list each time it opens. Unlike the SingleChoiceDialog
     * path, it does not raise isReloading, so each changed setProgress in reInitparameter also
     * hands missionPra and dir to the presenter.
     */
    private void generateSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("加载任务");
        final String[] taskNames = daoTool.getAllTaskNameStr(true);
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
                // The name is read from this dialog's own array, captured when the dialog was
                // built, so the index and the name match.
                PolygonMissionEntity missionEntity = mPresenter.reloadMission(taskNames[whichIsChecked]);
                missionName = taskNames[whichIsChecked];
                reInitparameter(missionEntity);
                isMissionLoad = true;
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        builder.show();
    }

    /**
     * 删除任务对应原有的所有Marker图标
     */
    private void clearMarker() {
        // The presenter owns the drawn markers, so removal is delegated to it.
        mPresenter.clearMarker();
    }

    private void resetMission() {
        clearMarker();
        mPresenter.initDraw(initDistance);
    }

    /**
     * The entity holds overlaps as fractions and altitude, pitch and speed as plain values. Each
     * is cast to int and offset back to a bar position: altitude 100 gives progress 90, overlap
     * 0.75 shows 75 at progress 25, pitch -45 shows 45 at progress 45, and speed 5 gives progress
     * 4. The texts are also set directly, because setProgress with an unchanged value fires no
     * callback. Only these five task values are restored here.
     */
    private void reInitparameter(PolygonMissionEntity missionEntity) {
        taskName = missionEntity.getTaskName();
        task_set_altitude_tv.setText(String.valueOf((int) missionEntity.getAltitude()));
        task_set_lineOL_tv.setText(String.valueOf((int) (missionEntity.getLineOverlap() * 100)));
        task_set_headingOL_tv.setText(String.valueOf((int) (missionEntity.getHeadingOverlap() * 100)));
        task_set_pitch_tv.setText(String.valueOf(-(int) missionEntity.getRotatePitch()));
        task_set_speed_tv.setText(String.valueOf((int) missionEntity.getSpeed()));
        task_set_altitude_sb.setProgress((int) missionEntity.getAltitude() - 10);
        task_set_lineOL_sb.setProgress((int) (missionEntity.getLineOverlap() * 100) - 50);
        task_set_headingOL_sb.setProgress((int) (missionEntity.getHeadingOverlap() * 100) - 50);
        task_set_pitch_sb.setProgress(-(int) missionEntity.getRotatePitch());
        task_set_speed_sb.setProgress((int) missionEntity.getSpeed() - 1);
    }

    /**
     * Drawing requests from the presenter are put straight onto aMap, and the created object is
     * returned to the caller.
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
     * Direction code from 1 to 5, or 0 before any pick. The presenter reads it through
     * getDirValue, and onProgressChanged sends it with each parameter change.
     */
    int dir;

    @Override
    public int getDirValue() {
        return dir;
    }

    @Override
    public String getMissionName() {
        return this.missionName;
    }

    /**
     * Menu items come from the sub_head_tool menu resource, and their clicks go to
     * onMenuItemClick.
     */
    private void generatePopMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.sub_head_tool, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    /**
     * Returns false for every item. Save with an existing name calls the presenter directly with
     * saveOnly true. Otherwise it opens the name dialog with saveOnly set, so confirming saves
     * without uploading.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mission_load:
                // Reread from the DAO so that missions saved since onCreate appear. The OK
                // listener built in initSelectDialog indexes this replaced array.
                taskNames = daoTool.getAllTaskNameStr(true);
                mSingleChoiceDialog.setMList(Arrays.asList(taskNames));
                mSingleChoiceDialog.show();
                break;
            case R.id.mission_save:
                if (isMissionLoad == true) {
                    mPresenter.saveMissionThread(taskName, true);
                } else {
                    generateInputDialog(true);
                }
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Registered in onCreate and unregistered in onDestroy. It does not look at the intent, so
     * every broadcast it receives makes the presenter set up the flight controller.
     */
    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPresenter.initFlightController();
        }
    };

    /**
     * Static, with only a weak reference, so queued hide messages do not hold the activity. A
     * message with any other code is ignored, and so is one that arrives after the activity has
     * been collected.
     */
    static class UploadDialogHandler extends Handler {

        WeakReference<PolygonFlyActivity> mActivity;

        UploadDialogHandler(PolygonFlyActivity activity) {
            mActivity = new WeakReference<PolygonFlyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {


            PolygonFlyActivity temp = mActivity.get();
            if (temp != null && MSG_HIDE_UPLOAD_DIALOG == msg.what) {
                temp.uploadProgressDialog.hide();
            }
        }
    }

}
