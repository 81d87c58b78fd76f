/*
 * Screen for planning and flying a circle mission around a point chosen on a 2D map; it is the
 * view half of a view and presenter pair. Map taps (only while the toggle is checked), marker
 * drags, seek bars, spinners and buttons become calls on the presenter. The presenter calls back
 * to draw the drone, the single centre marker and the radius circle. All settings collect in one
 * shared map of named values, which is sent whole to the presenter after each change. The
 * connection-change receiver and the phone-location listener are set up in onCreate and removed in
 * onDestroy.
 */
package com.ellatia.anank.kmap.circlefly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ellatia.anank.kmap.R;
import com.ellatia.anank.kmap.common.CommonMapActivity;
import com.ellatia.anank.kmap.common.FPVFragment;
import com.ellatia.anank.kmap.tapfly.BroadListener;
import com.ellatia.anank.kmap.tapfly.PhoneLoc;
import com.ellatia.anank.kmap.utils.DroneUtils;
import com.ellatia.anank.kmap.utils.FragmentUtils;
import com.ellatia.anank.kmap.utils.MapUtils;
import com.ellatia.anank.kmap.utils.ToastUtils;
import com.ellatia.anank.kmap.utils.schedulers.ScheProvider;

import dji.common.camera.SettingsDefinitions.PhotoAspectRatio;
import dji.common.camera.SettingsDefinitions.PhotoFileFormat;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.mission.hotpoint.HotpointMissionOperator;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is itself the listener for map, button, toggle and seek-bar events, so the shared
 * handlers below tell their sources apart by view id.
 */
public class CircleFlyActivity extends CommonMapActivity
        implements
        CircleFlyContract.View,
        AMap.OnMapClickListener,
        AMap.OnMarkerDragListener,
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,
        AMap.OnMarkerClickListener,
        SeekBar.OnSeekBarChangeListener {

    protected ToggleButton circle_toggle;
    protected Button upload_mission;
    protected Button start_mission;
    protected Button stop_mission;
    protected Button pause_mission;
    protected Button resume_mission;
    protected Button start_gohome;
    protected TextView dronePostv;
    protected TextView flyDis_Text;
    protected TextView photo_interval_Text;
    protected TextView fly_area_Text;
    protected TextView fly_time_Text;

    protected RelativeLayout video_frame;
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

    protected TextView task_set_altitude_tv;
    protected TextView task_set_pitch_tv;
    protected TextView task_set_radius_tv;
    protected TextView task_set_avelocity_tv;
    protected SeekBar task_set_altitude_sb;
    protected SeekBar task_set_radius_sb;
    protected SeekBar task_set_pitch_sb;
    protected SeekBar task_set_avelocity_sb;

    protected Spinner camera_set_format_sp;
    protected Spinner camera_set_aspect_sp;
    protected TextView camera_set_aspect_tv;
    protected TextView camera_set_format_tv;

    protected TextView task_set_afteraction_tv;
    protected Spinner task_set_afteraction_sp;
    protected TextView mission_set_altitude_tv;
    protected SeekBar mission_set_altitude_sb;

    private CircleFlyContract.Presenter mPresenter;
    FPVFragment fpvFragment = new FPVFragment();

    /**
     * Set only by the circle toggle; while it is false, map taps never reach the presenter, so no
     * centre can be placed by tapping.
     */
    public boolean isMapClickOpen = false;

    private HotpointMissionOperator hotpointMissionOperator = new HotpointMissionOperator();
    /**
     * Metres, taken from the radius bar as progress + 5. It stays 0 until that bar reports. It
     * also sets the size of the drawn circle and the upper limit of the angular-velocity bar.
     */
    private float radius;             //热点任务半径
    /**
     * Metres, taken from the altitude bar as progress + 10; it is 0 until that bar reports.
     */
    private float altitude;
    /**
     * The one centre marker this screen keeps. drawMarker replaces it, and circle() centres on it,
     * so circle() needs it to be non-null.
     */
    private Marker cMarker;              //新建标记
    private Circle circle;             //热点圈
    /**
     * Set from the bar as progress + 1, so it is never below 1 once the bar reports.
     */
    private float aVelocity = 1;               //飞行角速度
    /**
     * Gimbal pitch in degrees, stored as a negative value: bar progress 30 gives -30.
     */
    protected float rotate_pitch = -45;
    /**
     * 0 while the video fragment is not shown and 1 while it is; each press of the video button
     * flips it.
     */
    int flag = 0;
    /**
     * Named settings shared by every handler. Each change overwrites its own key, and the same map
     * object is passed to the presenter each time, so the presenter sees all current values
     * together.
     */
    Map<Object, Object> missionPra = new HashMap<>();
    /**
     * Set by the after-action spinner and handed out through getFinishedAction; unlike the other
     * settings, it is never put into the settings map.
     */
    protected String finishedAction;
    /**
     * Return altitude in metres, copied straight from the bar progress with no offset.
     */
    protected float back_altitude = 100;      //rtl高度
    private PhotoFileFormat photoFileFormat = PhotoFileFormat.JPEG;
    private PhotoAspectRatio photoAspectRatio = PhotoAspectRatio.RATIO_4_3;

    /**
     * Any broadcast with the connection-change action asks the presenter to set up the flight
     * controller again.
     */
    protected BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mPresenter.initFlightController();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initMap and initUI, because both look up views inside it.
        setContentView(R.layout.circle_fly);
        initMap(savedInstanceState, R.id.circlefly_map);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The presenter is created and subscribed before listeners are attached, because the
        // spinner and seek-bar handlers call into it as soon as they fire.
        mPresenter = new CircleFlyPresenter(this, ScheProvider.provideSchedulerProvider());
        mPresenter.subscribe();
        initUI();
        initListener();
        initMissionPra();

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("flag_connection_change");
        registerReceiver(receiver, filter);


        // Phone-location failures appear as a toast and success needs no action; onDestroy clears
        // this listener again.
        PhoneLoc.getInstance().setBroadListener(new BroadListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String msg) {
                ToastUtils.setResultToToast(msg);
            }
        });
    }

    /**
     * Seeds the settings map with the starting values as boxed Floats: radius and altitude 0,
     * velocity 1, pitch -45 and return altitude 100. The handlers later overwrite these keys one
     * at a time.
     */
    void initMissionPra() {
        missionPra.put("radius", radius);
        missionPra.put("altitude", altitude);
        missionPra.put("aVelocity", aVelocity);
        missionPra.put("rotate_pitch", rotate_pitch);
        missionPra.put("back_altitude", back_altitude);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down what onCreate set up: map and toggle listeners together with the video
        // callback, then the presenter subscription, the receiver and the phone-location listener.
        removeListener();
        mPresenter.unSubscribe();
        unregisterReceiver(receiver);
        PhoneLoc.getInstance().setBroadListener(null);
    }

    @Override
    public void setPresenter(@NonNull CircleFlyContract.Presenter presenter) {
        // Lets the presenter install itself; this replaces the presenter created in onCreate.
        mPresenter = presenter;
    }

    /**
     * Must run before initListener, which dereferences every view found here and in the three
     * helper methods.
     */
    public void initUI() {
        flyDis_Text = (TextView) findViewById(R.id.fly_dis);
        photo_interval_Text = (TextView) findViewById(R.id.photo_interval);
        fly_time_Text = (TextView) findViewById(R.id.fly_time);
        fly_area_Text = (TextView) findViewById(R.id.fly_area);
        circle_toggle = (ToggleButton) findViewById(R.id.circle_toggle);
        upload_mission = (Button) findViewById(R.id.mission_set_upload_mission);
        start_mission = (Button) findViewById(R.id.mission_set_start_mission);
        stop_mission = (Button) findViewById(R.id.mission_set_stop_mission);
        pause_mission = (Button) findViewById(R.id.mission_set_pause_mission);
        resume_mission = (Button) findViewById(R.id.mission_set_resume_mission);
        start_gohome = (Button) findViewById(R.id.mission_set_start_gohome);
        dronePostv = findViewById(R.id.dronepos);

        video_frame = (RelativeLayout) findViewById(R.id.video_frame);
        videoImgBtn = (ImageButton) findViewById(R.id.video_imgbtn);
        video_previewer_surface = findViewById(R.id.video_previewer_surface);
        map_location = (ImageView) findViewById(R.id.map_location);
        map_change = (ImageView) findViewById(R.id.map_change);

        taskSetLayout = findViewById(R.id.circle_task_layout);
        cameraSetLayout = findViewById(R.id.camera_set_layout);
        missionSetLayout = findViewById(R.id.mission_set_layout);
        task_set_btn = findViewById(R.id.task_set_btn);
        camera_set_btn = findViewById(R.id.camera_set_btn);
        mission_set_btn = findViewById(R.id.mission_set_btn);

        initTaskSetUI();
        initCameraUI();
        initMissionUI();
    }

    void initTaskSetUI() {
        task_set_altitude_tv = findViewById(R.id.task_set_altitude_tv);
        task_set_pitch_tv = findViewById(R.id.task_set_pitch_tv);
        task_set_avelocity_tv = findViewById(R.id.task_set_avelocity_tv);
        task_set_radius_tv = findViewById(R.id.task_set_radius_tv);

        task_set_altitude_sb = findViewById(R.id.task_set_altitude_sb);
        task_set_radius_sb = findViewById(R.id.task_set_radius_sb);
        task_set_pitch_sb = findViewById(R.id.task_set_pitch_sb);
        task_set_avelocity_sb = findViewById(R.id.task_set_avelocity_sb);
    }

    void initCameraUI() {
        camera_set_aspect_sp = findViewById(R.id.camera_set_aspect_sp);
        camera_set_aspect_tv = findViewById(R.id.camera_set_aspect_tv);
        camera_set_format_tv = findViewById(R.id.camera_set_format_tv);
        camera_set_format_sp = findViewById(R.id.camera_set_format_sp);
    }

    void initMissionUI() {
        task_set_afteraction_tv = findViewById(R.id.task_set_afteraction_tv);
        task_set_afteraction_sp = findViewById(R.id.task_set_afteraction_sp);
        mission_set_altitude_tv = findViewById(R.id.mission_set_altitude_tv);
        mission_set_altitude_sb = findViewById(R.id.mission_set_altitude_sb);
    }

    /**
     * Every view used here must already have been found by initUI; seek bars and spinners are
     * wired in the two helper methods at the end.
     */
    public void initListener() {
        aMap.setOnMarkerDragListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        circle_toggle.setOnCheckedChangeListener(this);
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
        start_gohome.setOnClickListener(this);
        map_location.setOnClickListener(this);
        map_change.setOnClickListener(this);
        initTaskSetListener();
        initCameraSetListener();
    }

    void initTaskSetListener() {
        // The altitude, pitch, radius, velocity and return-altitude bars all share
        // onProgressChanged, which tells them apart by id.
        task_set_altitude_sb.setOnSeekBarChangeListener(this);
        task_set_pitch_sb.setOnSeekBarChangeListener(this);
        task_set_radius_sb.setOnSeekBarChangeListener(this);
        task_set_avelocity_sb.setOnSeekBarChangeListener(this);
        mission_set_altitude_sb.setOnSeekBarChangeListener(this);
    }

    void initCameraSetListener() {
        camera_set_aspect_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                camera_set_aspect_tv.setText(adapterView.getItemAtPosition(i).toString());
                // Positions 0, 1 and 2 select 4:3, 16:9 and 3:2; any other position falls back to
                // 4:3. The label shows the chosen item's text.
                switch (i) {
                    case 0:
                        photoAspectRatio = PhotoAspectRatio.RATIO_4_3;
                        break;
                    case 1:
                        photoAspectRatio = PhotoAspectRatio.RATIO_16_9;
                        break;
                    case 2:
                        photoAspectRatio = PhotoAspectRatio.RATIO_3_2;
                        break;
                    default:
                        photoAspectRatio = PhotoAspectRatio.RATIO_4_3;
                }
                // The whole settings map is sent, so the presenter gets the new ratio together
                // with every current value.
                missionPra.put("photoAspectRatio", photoAspectRatio);
                mPresenter.getParameter(missionPra);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        camera_set_format_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                camera_set_format_tv.setText(adapterView.getItemAtPosition(i).toString());
                // Positions 0 to 3 select JPEG, RAW, RAW plus JPEG and 14-bit TIFF. There is no
                // default branch, so any other position keeps the previous format.
                switch (i) {
                    case 0:
                        photoFileFormat = PhotoFileFormat.JPEG;
                        break;
                    case 1:
                        photoFileFormat = PhotoFileFormat.RAW;
                        break;
                    case 2:
                        photoFileFormat = PhotoFileFormat.RAW_AND_JPEG;
                        break;
                    case 3:
                        photoFileFormat = PhotoFileFormat.TIFF_14_BIT;
                        break;
                }
                missionPra.put("photoFileFormat", photoFileFormat);
                mPresenter.getParameter(missionPra);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        task_set_afteraction_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                task_set_afteraction_tv.setText(adapterView.getItemAtPosition(i).toString());
                // Positions 0 to 2 select go home, no action or auto land. Only the field changes
                // and the presenter is not called here; it gets the value through
                // getFinishedAction.
                switch (i) {
                    case 0:
                        finishedAction = "GO_HOME";
                        break;
                    case 1:
                        finishedAction = "NO_ACTION";
                        break;
                    case 2:
                        finishedAction = "AUTO_LAND";
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    //UnInit Previewer
    private void unInitPreviewer() {
        // The video feed callback is cleared only when a camera module is available.
        if (DroneUtils.isCameraModuleAvailable()) {
            VideoFeeder.getInstance().getPrimaryVideoFeed().setCallback(null);
        }
    }

    /**
     * 删除监听方法
     */
    void removeListener() {
        aMap.setOnMarkerDragListener(null);
        aMap.setOnMapClickListener(null);
        circle_toggle.setOnCheckedChangeListener(null);
        unInitPreviewer();
    }

    @Override
    public void addDroneMarker(LatLng latLng, double droneHeading) {
        // Drawing is delegated to MapUtils, using this screen's map.
        MapUtils.addDroneMarker(aMap, latLng, droneHeading);
    }

    /**
     * Marker监听方法
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // Taps are forwarded only while the circle toggle is checked; otherwise they are dropped.
        if (isMapClickOpen)
            mPresenter.mapClick(latLng);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the tap to the map's default marker handling.
        return false;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // Each drag step is forwarded, so the presenter can follow the marker as it moves.
        mPresenter.onMarkerDrag(marker);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The drag end goes through the same presenter method as the drag steps, not through the
        // presenter's onMarkerDragEnd.
        mPresenter.onMarkerDrag(marker);
    }

    /**
     * 支持SwitchButton方法
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        isMapClickOpen = isChecked;
    }

    /**
     * 按钮监听方法
     */
    @Override
    public void onClick(View view) {
        // The three settings buttons act like tabs: each hides the other two panels and toggles
        // its own, so at most one panel is visible at a time.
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
            case R.id.map_change:
                // Only the normal type switches to satellite; any other map type switches back to
                // normal.
                if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL)
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                else
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                break;
            case R.id.map_location:
                // Moves the camera back to phoneLatLng, which the base activity holds.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(phoneLatLng));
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
            case R.id.mission_set_pause_mission:
                mPresenter.pauseHotMission();
                break;
            case R.id.mission_set_resume_mission:
                mPresenter.resumeHotMission();
                break;
            case R.id.mission_set_start_gohome:
                mPresenter.startGoHome();
                break;
            case R.id.mission_set_upload_mission:
                // A hotpoint mission itself goes to the aircraft with its start; upload sends the
                // gimbal, camera and remote controller settings ahead of it.
                mPresenter.configDronePra();
                break;
            case R.id.mission_set_start_mission:
                mPresenter.startHotMission();
                break;
            case R.id.mission_set_stop_mission:
                mPresenter.stopHotMissoin();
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
            case R.id.video_imgbtn:
                // Example: with flag 0, a press adds the fragment and flag becomes 1; the next
                // press removes it and flag returns to 0.
                if (flag == 0)
                    FragmentUtils.addFragment(this, R.id.video_previewer_surface, fpvFragment, "fpvFragment");
                else if (flag == 1)
                    FragmentUtils.removeFragment(this, "fpvFragment");
                flag = (flag + 1) % 2;
                break;
        }
    }

    /**
     * SeekBar监听方法
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Each bar turns its progress into a value with its own offset, stores it in its field and
        // in the settings map, then sends the whole map. The from-user flag is not checked, so
        // progress changes made in code are handled the same way as user moves.
        switch (seekBar.getId()) {
            case R.id.mission_set_altitude_sb:
                // Progress is used as metres with no offset.
                mission_set_altitude_tv.setText(seekBar.getProgress() + " m");
                back_altitude = seekBar.getProgress();
                missionPra.put("back_altitude", back_altitude);
                mPresenter.getParameter(missionPra);
                break;
            case R.id.task_set_altitude_sb:
                // Progress 0 gives 10 m, and progress 40 gives 50 m.
                task_set_altitude_tv.setText((seekBar.getProgress() + 10) + " m");
                altitude = seekBar.getProgress() + 10;
                missionPra.put("altitude", altitude);
                mPresenter.getParameter(missionPra);
                break;
            case R.id.task_set_avelocity_sb:
                task_set_avelocity_tv.setText((seekBar.getProgress() + 1) + "d/s");
                // The maximum follows the current radius; a radius change resets it too.
                seekBar.setMax((int) HotpointMissionOperator.maxAngularVelocityForRadius(radius) - 1); // progress + 1 stays within the maximum
                // Example: if maxAngularVelocityForRadius returns 30, the bar maximum becomes 29
                // and aVelocity can range from 1 to 30.
                aVelocity = seekBar.getProgress() + 1;
                missionPra.put("aVelocity", aVelocity);
                mPresenter.getParameter(missionPra);
                break;
            case R.id.task_set_pitch_sb:
                task_set_pitch_tv.setText(seekBar.getProgress() + " °");
                // Progress 45 becomes a pitch of -45 degrees.
                rotate_pitch = -seekBar.getProgress();
                missionPra.put("rotate_pitch", rotate_pitch);
                mPresenter.getParameter(missionPra);
                break;
            case R.id.task_set_radius_sb:
                task_set_radius_tv.setText((seekBar.getProgress() + 5) + " m");
                // Progress 0 gives 5 m, and progress 15 gives 20 m.
                radius = seekBar.getProgress() + 5;
                missionPra.put("radius", radius);
                mPresenter.getParameter(missionPra);
                // A new maximum calls back into the velocity case, which clamps the velocity.
                task_set_avelocity_sb.setMax((int) HotpointMissionOperator.maxAngularVelocityForRadius(radius) - 1);
                // circle() reads cMarker, so the circle is redrawn only once a centre marker
                // exists; until then the new radius waits for the next circle() call.
                if (cMarker != null) {
                    circle();
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 在地图上添加标记
     */
    @Override
    public Marker drawMarker(MarkerOptions markerOptions) {
        // Removing the old marker first keeps at most one centre marker on the map.
        if (cMarker != null) {
            cMarker.remove();
        }
        cMarker = aMap.addMarker(markerOptions);
        return cMarker;
    }

    /**
     * 在地图上画圆
     */
    @Override
    public void circle() {
        // Removing the previous circle means each call redraws the circle rather than adding
        // another one.
        if (circle != null) {
            circle.remove();
        }
        // Requires cMarker to be set; the centre is built from its current position.
        LatLng centerCircle = new LatLng(cMarker.getPosition().latitude, cMarker.getPosition().longitude);
        // The radius is in metres. The fill is yellow at alpha 100 of 255, with a red outline of
        // width 3.
        CircleOptions circleOptions = new CircleOptions().center(centerCircle).radius(radius).fillColor(Color.argb(100, 240, 255, 0)).strokeColor(Color.RED).strokeWidth(3);
        circle = aMap.addCircle(circleOptions);
    }

    @Override
    public String getFinishedAction() {
        // Stays null until the after-action spinner reports a selection.
        return finishedAction;
    }

}
