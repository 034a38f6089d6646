/*
 * Hosts one loaded project as a retained fragment: the constructor builds every manager, factory
 * and renderer in dependency order, then one controller per popup, page and button, so other code
 * can look them up by name or by button key. The view is created once, at which point powerUp
 * applies settings and starts the managers in list order. Network events reach the managers
 * through the two listener objects. Settings broadcasts and configuration changes re-run scaling,
 * orientation and the idle-page timer. onDestroy stops everything and then kills the shared
 * executor.
 */
package com.weltero.tpc.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weltero.tpc.Application;
import com.weltero.tpc.net.NetLinxConnection;
import com.weltero.tpc.net.NetLinxManager;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.prefs.Scale;
import com.weltero.tpc.tp4.GestureProcessor;
import com.weltero.tpc.tp4.command.CommandExecutor;
import com.weltero.tpc.tp4.controller.AbstractButtonController;
import com.weltero.tpc.tp4.controller.BargraphController;
import com.weltero.tpc.tp4.controller.GeneralButtonController;
import com.weltero.tpc.tp4.controller.JoystickController;
import com.weltero.tpc.tp4.controller.MultistateButtonController;
import com.weltero.tpc.tp4.controller.PageController;
import com.weltero.tpc.tp4.controller.PopupController;
import com.weltero.tpc.tp4.controller.TextInputController;
import com.weltero.tpc.tp4.manager.BatteryInfoManager;
import com.weltero.tpc.tp4.manager.BlinkManager;
import com.weltero.tpc.tp4.manager.BrightnessManager;
import com.weltero.tpc.tp4.manager.ChannelManager;
import com.weltero.tpc.tp4.manager.ClockManager;
import com.weltero.tpc.tp4.manager.ColorPickerManager;
import com.weltero.tpc.tp4.manager.ConnectionInfoManager;
import com.weltero.tpc.tp4.manager.EnergyManager;
import com.weltero.tpc.tp4.manager.LevelManager;
import com.weltero.tpc.tp4.manager.Manager;
import com.weltero.tpc.tp4.manager.PagingManager;
import com.weltero.tpc.tp4.manager.PanelInfoManager;
import com.weltero.tpc.tp4.manager.PopupManager;
import com.weltero.tpc.tp4.manager.StateAnimationManager;
import com.weltero.tpc.tp4.manager.TextInputManager;
import com.weltero.tpc.tp4.manager.WifiInfoManager;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.info.PageFlip;
import com.weltero.tpc.tp4.render.StateRenderer;
import com.weltero.tpc.tp4.render.cursor.CursorRendererFactory;
import com.weltero.tpc.tp4.render.slider.SliderAssemblerFactory;
import com.weltero.tpc.tp4.render.slider.SliderRenderer;
import com.weltero.tpc.tp4.resource.DynamicBitmapManager;
import com.weltero.tpc.tp4.resource.ResourceManager;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.utils.MPlayer;
import com.weltero.tpc.utils.TtsManager;

import java.util.LinkedList;
import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Tp4Fragment extends Fragment {
    public static final String TAG = "Tp4Fragment";
    private final Context context;
    /**
     * Created on whichever thread constructs the fragment, so it posts to that thread's looper;
     * the idle-page task posts through the Application handler instead.
     */
    public final Handler uiHandler = new Handler(); //responsible for communication with UI thread
    /**
     * Twenty core threads shared by the idle-page timer and by the managers that receive it in the
     * constructor; shut down in onDestroy, after which no more tasks can be scheduled on it.
     */
    public final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(20);

    public final Preferences preferences;
    /**
     * Order matters: powerUp starts and shutDown stops the managers in exactly this insertion
     * order, not reversed.
     */
    public final LinkedList<Manager> managers = new LinkedList<>(); //list of all managers, to start all of them at the same time
    public final ChannelManager channelManager; //manages channels and nearly-immutable states in panel control
    public final ResourceManager resourceManager; //loads and stores resources and applies color schemes
    public final MPlayer mPlayer; //manages sounds in panel control
    public final StateAnimationManager stateAnimationManager;
    public final CursorRendererFactory cursorRendererFactory;
    public final SliderAssemblerFactory sliderAssemblerFactory;
    public final SliderRenderer sliderRenderer;
    public final DynamicBitmapManager dynamicBitmapManager; //resource managed for NetLinx bitmaps
    public final StateRenderer stateRenderer;
    public final NetLinxManager netLinxManager;
    public final LevelManager levelManager;
    public final ConnectionInfoManager connectionInfoManager;
    public final WifiInfoManager wifiInfoManager;
    public final BrightnessManager brightnessManager;
    public final BlinkManager blinkManager;
    public final ClockManager clockManager;
    public final ColorPickerManager colorPickerManager;
    public final BatteryInfoManager batteryInfoManager;
    public final PanelInfoManager panelInfoManager;
    public final TextInputManager textInputManager;
    public final PagingManager pagingManager; //allows to do page flip on the remote side
    public final PopupManager popupManager;
    public final CommandExecutor commandExecutor;
    public final TtsManager ttsManager;
    public final EnergyManager energyManager;
    public final GestureProcessor gestureProcessor;

    public TPCLayout layout;
    public final Tp4Project tp4Project;

    /**
     * Keyed by the value built in generateController and getButtonController, the parent id in the
     * high 32 bits and the button id ORed into the low bits.
     */
    private final TreeMap<Long, AbstractButtonController> buttonControllers = new TreeMap<>(); //for quick access to buttons
    /**
     * Popups and pages share one name space; pages are inserted after popups, so a page named like
     * a popup replaces the popup's controller.
     */
    private final TreeMap<String, PageController> namedPageControllers = new TreeMap<>(); //for quick access to pages
    
    private int displayWidth, displayHeight;
    
    private final SensorManager sensorManager;
    private final Sensor accelerometer;

    /**
     * In minutes; 0 means no idle flip, either because the project has no idle page or because the
     * preference is 0.
     */
    private int inactivityPageFlipTime = 0; //auto flip to idle page after this time of inactivity
    /**
     * Non-null only while a flip is scheduled; restartInactivityTimer relies on this to tell
     * whether the timer is active.
     */
    private ScheduledFuture<?> scheduledTimer = null; //timer for auto page flip
    private BroadcastReceiver receiverChangeSettings, receiverChangeProfile;
    private FunctionsCallback functionsCallback;
    
    /**
     * Runs on an executor thread every inactivityPageFlipTime minutes, so the page change is
     * posted to the Application handler rather than run directly.
     */
    private final Runnable inactivityRun = new Runnable() {
        @Override
        public void run() {
            Application.getHandler().post(
                    new Runnable() {
                        @Override
                        public void run() {
                            pagingManager.showPage(tp4Project.idlePage);
                        }
            });
        }
    };

    /**
     * Forwards each NetLinx event to the matching manager; shutDown detaches it from
     * netLinxManager.
     */
    public final NetLinxConnection.Listener networkListener = new NetLinxConnection.Listener() {

        @Override
        public void onConnectedDisconnected(int socket) {
            // Only socket 0 clears the value shown by the layout; other socket numbers are ignored
            // here.
            if (socket == 0) {
                setSktPort(0);
            }
        }

        @Override
        public void onConnectStatus(int status) {
            connectionInfoManager.setConnectionStatus(status);
        }

        @Override
        public void onChannelChange(Integer portCode, boolean status) {
            channelManager.setChannel(portCode, status);
        }

        @Override
        public void onLevelChange(Integer portCode, int value) {
            // The port code selects the level entry, and the value is stored as coming from the
            // master.
            levelManager.getLevelInfo(portCode).setValueFromMaster(value);
        }

        @Override
        public void onTimeArrived(int month, int day, int year, int hours, int minutes, int seconds, int weekDay) {
            clockManager.setTime(month, day, year, hours, minutes, seconds, weekDay);
        }

        @Override
        public void onCommandArrived(String comm, short port) {
            commandExecutor.processCommand(comm, port);
        }
    };
    
    /**
     * Attached in powerUp after all managers have started and removed in shutDown via
     * clearConnectionListeners.
     */
    private NetLinxManager.Listener nlConnectionListener = new NetLinxManager.Listener() {
        @Override
        public void onConnected() {
            batteryInfoManager.onDocked(0);
        }

        @Override
        public void onDisconnected() {
            // On disconnect, the level and channel values that NetLinx manages are reset.
            levelManager.resetNlManagedValues();
            channelManager.resetNlManagedValues();
        }

        @Override
        public void onFinished() {
            
        }
    };
    
    /**
     * Records whether registerListener succeeded, so onPause only unregisters a listener that was
     * actually registered.
     */
    private boolean isAccelRegistered = false;

    public Tp4Fragment(Tp4Project project){
        this.tp4Project = project;
        context = Application.getContext();
        preferences = Application.getPrefs();
        // Construction order follows dependencies: resourceManager precedes the factories and
        // renderers that take it, and netLinxManager precedes levelManager, which in turn precedes
        // the managers built from it.
        channelManager = new ChannelManager();
        resourceManager = new ResourceManager();
        mPlayer = new MPlayer(executor);
        stateAnimationManager = new StateAnimationManager();
        cursorRendererFactory = new CursorRendererFactory(resourceManager);
        sliderAssemblerFactory = new SliderAssemblerFactory(resourceManager);
        sliderRenderer = new SliderRenderer(resourceManager, sliderAssemblerFactory);
        dynamicBitmapManager = new DynamicBitmapManager(resourceManager, tp4Project);
        stateRenderer = new StateRenderer(tp4Project, resourceManager);
        netLinxManager = new NetLinxManager(this);
        levelManager = new LevelManager(netLinxManager);
        connectionInfoManager = new ConnectionInfoManager(levelManager, channelManager);
        wifiInfoManager = new WifiInfoManager(tp4Project, levelManager, executor);
        brightnessManager = new BrightnessManager(this);
        blinkManager = new BlinkManager(tp4Project, executor);
        clockManager = new ClockManager(this, executor);
        colorPickerManager = new ColorPickerManager(tp4Project, levelManager, netLinxManager);
        batteryInfoManager = new BatteryInfoManager(this);
        panelInfoManager = new PanelInfoManager(tp4Project);
        textInputManager = new TextInputManager(this);
        pagingManager = new PagingManager(this);
        popupManager = new PopupManager(this);
        commandExecutor = new CommandExecutor(this);
        ttsManager = new TtsManager(this);
        energyManager = new EnergyManager(this);
        gestureProcessor = new GestureProcessor(context, this);
        // Runs after every manager exists, because each controller is given this fragment.
        generateControllers();
        // layout is still null here, so this call has no effect; scaling takes effect later
        // through powerUp's applySettings once the view exists.
        applyScaleFactor();
        applySettings();
        managers.add(netLinxManager);
        managers.add(mPlayer);
        managers.add(stateAnimationManager);
        managers.add(resourceManager);
        managers.add(levelManager);
        managers.add(channelManager);
        managers.add(connectionInfoManager);
        managers.add(wifiInfoManager);
        managers.add(brightnessManager);
        managers.add(blinkManager);
        managers.add(clockManager);
        managers.add(colorPickerManager);
        managers.add(batteryInfoManager);
        managers.add(panelInfoManager);
        managers.add(textInputManager);
        managers.add(pagingManager);
        managers.add(popupManager);
        managers.add(commandExecutor);
        managers.add(ttsManager);
        managers.add(energyManager);
        managers.add(dynamicBitmapManager);
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        // Either value may be null; onResume and onPause check sensorManager before use.
        accelerometer = sensorManager==null?null:sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the callback, only a warning is logged and the
        // fire*Stt methods do nothing.
        if(activity instanceof FunctionsCallback){
            functionsCallback = (FunctionsCallback)activity;
        }
        else{
            Logger.w("Activity must extend FunctionsCallback");
        }
        // Orientation needs getActivity(), which first becomes available once the fragment is
        // attached.
        applyOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The display size is re-read because width and height swap on rotation, and the scale is
        // then recomputed against the new size.
        getDisplayValues();
        applyScaleFactor();
    }

    private void getDisplayValues(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        // These values follow the current rotation, so a 1080x1920 portrait screen reports
        // 1920x1080 once turned to landscape.
        displayWidth = disp.getWidth();
        displayHeight = disp.getHeight();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment instance survives activity recreation, so layout and every manager persist
        // and onCreateView takes its reuse branch.
        setRetainInstance(true);
        Logger.i("Create Tp4Fragment");
        getDisplayValues();

        // Both receivers are registered on the application context and unregistered in onDestroy
        // through the context field, which the constructor set from the same
        // Application.getContext().
        Application.getContext().registerReceiver(receiverChangeSettings = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                applySettings();
                applyOrientation();
            }
        }, new IntentFilter("com.weltero.tpc.action.CHANGE_SETTINGS"));

        Application.getContext().registerReceiver(receiverChangeProfile = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                netLinxManager.applySettings();
            }
        }, new IntentFilter("com.weltero.tpc.action.CHANGE_PROFILE"));
    }

    @Override
    public void onResume(){
        super.onResume();
        netLinxManager.multitaskingTimeout(true);
        if(sensorManager != null){
            // Passing a null accelerometer makes registerListener return false, which leaves
            // isAccelRegistered false.
            isAccelRegistered = sensorManager.registerListener(gestureProcessor, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, scheduledTimer is null, so restartInactivityTimer will not reschedule until
        // startInactivityTimer runs again via applySettings.
        stopInactivityTimer();
        netLinxManager.multitaskingTimeout(false);
        if(sensorManager != null && isAccelRegistered){
            sensorManager.unregisterListener(gestureProcessor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first view creation builds the layout and starts the managers; later calls on
        // the retained instance just reapply settings to the existing layout.
        if(layout == null) {
            Logger.i("Create view Tp4Fragment");
            layout = new TPCLayout(context, this);
            powerUp(context);
        }
        else{
            applySettings();
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(receiverChangeSettings);
        context.unregisterReceiver(receiverChangeProfile);
        // Managers are stopped before shutdownNow, which then cancels remaining scheduled tasks
        // and interrupts running ones.
        shutDown();
        executor.shutdownNow();
    }

    private void generateControllers() {
        //generate controllers for popups
        for (PageModel pageModel : tp4Project.popupModelsMap.values()){
            PopupController controller = new PopupController(pageModel, this);
            namedPageControllers.put(pageModel.getName(), controller);
            for (ButtonModel button : pageModel.getChildren()){
                // Every direct child gets a controller; TEXT_INPUT controllers also receive the
                // popup or page controller that owns them.
                generateController(button, controller);
            }
        }
        
        for (PageModel pageModel : tp4Project.pageModelsMap.values()){
            PageController controller = new PageController(pageModel, this);
            namedPageControllers.put(pageModel.getName(), controller);
            for (ButtonModel button : pageModel.getChildren()){
                generateController(button, controller);
            }
        }
    }

    private void generateController(ButtonModel button, PageController parent){
        // Example: parent 3 and id 7 give 0x0000000300000007; a second button with the same parent
        // and id replaces the first in the map.
        Long hash = ((long)button.getParent()<<32) | button.getId();
        switch(button.getButtonType()){
            case GENERAL:
                buttonControllers.put(hash, new GeneralButtonController(button, this));
                break;
            case MULTISTATE_GENERAL:
                buttonControllers.put(hash, new MultistateButtonController(button, this));
                break;
            case BARGRAPH:
                buttonControllers.put(hash, new BargraphController(button, this));
                break;
            case MULTISTATE_BARGRAPH:
                // Multistate bargraphs share BargraphController with plain bargraphs, and unknown
                // types fall back to GeneralButtonController.
                buttonControllers.put(hash, new BargraphController(button, this));
                break;
            case JOYSTICK:
                buttonControllers.put(hash, new JoystickController(button, this));
                break;
            case TEXT_INPUT:
                buttonControllers.put(hash, new TextInputController(button, parent, this));
                break;
            default:
                buttonControllers.put(hash, new GeneralButtonController(button, this));
                break;
        }
    }

    private void applyScaleFactor(){
        // Skipped before the view exists; the project keeps its own pixel size as layout params
        // and the view's scale factors stretch it to the display.
        if(layout != null) {
            int pWidth = tp4Project.screenWidth;
            int pHeight = tp4Project.screenHeight;

            Scale scale = preferences.getScale();

            int gravity = Gravity.CENTER;
            if (scale == Scale.NONE) {
                if (pHeight > displayHeight || pWidth > displayWidth) {
                    // Without scaling, a project larger than the display is pinned to the top-left
                    // so its origin stays visible instead of being centered off both edges.
                    gravity = Gravity.TOP | Gravity.LEFT;
                }
            }

            // Example: a 1024x600 project on a 1920x1080 display gives scaleX 1.875 and scaleY
            // 1.8; STRETCH_TO_FIT uses both, and every other scale except NONE uses 1.8 on both
            // axes to keep the aspect ratio.
            float scaleX = (float) displayWidth / (float) pWidth;
            float scaleY = (float) displayHeight / (float) pHeight;
            float sharedScale = Math.min(scaleX, scaleY);

            switch (scale) {
                case NONE:
                    scaleX = 1.0f;
                    scaleY = 1.0f;
                    break;
                case STRETCH_TO_FIT:
                    //already assigned
                    break;
                default:
                    scaleX = sharedScale;
                    scaleY = sharedScale;
                    break;
            }

            layout.setScaleX(scaleX);
            layout.setScaleY(scaleY);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(pWidth, pHeight, gravity);
            layout.setLayoutParams(lp);
        }
    }

    public AbstractButtonController getButtonController(ButtonModel buttonInfo){
        // Must use the same key formula as generateController; returns null when no controller was
        // generated for that parent and id.
        Long hash = ((long)buttonInfo.getParent()<<32) | buttonInfo.getId();
        return buttonControllers.get(hash);
    }

    public PageController getPageController(String name){
        // Null or empty names are rejected; an unknown name returns null.
        if(TextUtils.isEmpty(name)){
            throw new IllegalArgumentException("Page name can not be empty");
        }
        
        return namedPageControllers.get(name);
    }

    public void powerUp(Context context){
        // Settings are applied before the managers start, so scale, inactivity timer, NetLinx and
        // TTS settings are in place when start runs.
        applySettings();
        for (Manager manager : managers) {
            manager.start(context);
        }
        netLinxManager.addConnectionListener(nlConnectionListener);
    }

    //starts an inactivity timer
    //used to run idle page after definite time
    private void startInactivityTimer(){
        // A preference value is only taken when the project defines an idle page; otherwise the
        // timer stays off.
        if(tp4Project.idlePage != null) {
            inactivityPageFlipTime = preferences.getInactivityPageFlipTime();
        }
        else{
            inactivityPageFlipTime = 0;
        }

        stopInactivityTimer();
        if(inactivityPageFlipTime > 0) {
            // Fixed delay, so with 5 minutes the idle page is shown after 5 minutes and then again
            // every 5 minutes until the timer is stopped or restarted.
            scheduledTimer = executor.scheduleWithFixedDelay(inactivityRun, inactivityPageFlipTime, inactivityPageFlipTime, TimeUnit.MINUTES);
        }
    }

    //restarts inactivity timer
    public void restartInactivityTimer(){
        // Only an active timer is pushed back, using the stored interval; when no timer is running
        // this does nothing.
        if(scheduledTimer != null){
            stopInactivityTimer();
            scheduledTimer = executor.scheduleWithFixedDelay(inactivityRun, inactivityPageFlipTime, inactivityPageFlipTime, TimeUnit.MINUTES);   
        }
    }

    //stops inactivity timer
    //needed in order to allow auto page flip after changing the page
    private void stopInactivityTimer(){
        if(scheduledTimer != null) {
            // false lets an idle flip already in progress finish rather than interrupting it.
            scheduledTimer.cancel(false);
            scheduledTimer = null;
        }
    }

    public void preload(PageModel page){
        long time = System.currentTimeMillis();

        // Renders the page, its buttons and every popup its direct children open through
        // SHOW_POPUP flips; other flip types and popup names missing from the map are skipped, and
        // a null page only logs the elapsed time.
        if(page != null) {
            preloadResources(page);
            for (ButtonModel child : page.getChildren()){
                if(child.hasPageFlips()){
                    for (PageFlip pageFlip : child.getPageFlips()){
                        switch (pageFlip.type){
                            case SHOW_POPUP:
                                PageModel popup = tp4Project.popupModelsMap.get(pageFlip.value);
                                if (popup != null){
                                    preloadResources(popup);
                                }
                                break;
                        }
                    }
                }
            }
        }

        time = System.currentTimeMillis() - time;
        Logger.i("Resource preload time: %sms", time);
    }

    public void preloadResources(BaseModel element){
        // A page first preloads each child, then its own states.
        if(element instanceof PageModel){
            PageModel page = (PageModel)element;
            for(ButtonModel child : page.getChildren()){
                preloadResources(child);
            }
        }

        preloadStates(element);
    }

    private void preloadStates(BaseModel model){
        //cycle through all button states to cache them all
        int stateCount = model.getStateCount();

        for (int k = 0; k < stateCount; k++){
            // Drawing goes to the shared buffer canvas and is not shown; each state index from 0
            // to stateCount - 1 is rendered once, and a count of 0 renders nothing.
            stateRenderer.render(resourceManager.getBufferCanvas(), model, model.getState(k));
        }
    }

    public void shutDown(){
        // Resets the value the layout shows before the timer, listeners and managers are torn
        // down; the managers stop in list order.
        setSktPort(0);
        stopInactivityTimer();
        netLinxManager.removeListener(networkListener);
        netLinxManager.clearConnectionListeners();
        for (Manager manager : managers) {
            manager.stop();
        }
    }

    private void applySettings(){
        // Also run from the settings broadcast and on view reuse, so each step must tolerate
        // repeated calls; startInactivityTimer cancels any previous timer first.
        applyScaleFactor();
        startInactivityTimer();
        netLinxManager.applySettings();
        ttsManager.applySettings();
    }

    private void applyOrientation(){
        int newOrientation;
        if(tp4Project == null){
            //in case this method is invoked before project loaded
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        else {
            int pWidth = tp4Project.screenWidth;
            int pHeight = tp4Project.screenHeight;
            // A project taller than it is wide is treated as portrait.
            boolean needRotate = pWidth < pHeight;
            if (preferences.isLockRotation()) {
                //fixes backward/reverse landscape rotation by changing between SCREEN_ORIENTATION_LANDSCAPE and SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                switch (getDisplayRotation()) {
                    case Surface.ROTATION_0:
                        newOrientation = needRotate ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_90:
                        newOrientation = needRotate ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_180:
                        newOrientation = needRotate ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                        newOrientation = needRotate ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    default:
                        newOrientation = needRotate ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                }
            } else {
                // Compares the project's longer side with the display's shorter side to test
                // whether the unscaled project fits in either orientation.
                int max = Math.max(pWidth, pHeight);
                int min = Math.min(displayWidth, displayHeight);
                // Example: an 800x480 project on a 1920x1080 display has 800 <= 1080, so it fits
                // both ways and free sensor rotation is allowed; otherwise rotation is limited to
                // the project's own shape.
                if (preferences.getScale() == Scale.NONE && max <= min) {
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                } else {
                    newOrientation = needRotate ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                }
            }
        }

        Activity activity = getActivity();
        // Without an activity the computed orientation is discarded; onAttach and the settings
        // receiver call this again later.
        if(activity != null){
            activity.setRequestedOrientation(newOrientation);
        }
    }
    
    private int getDisplayRotation(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getRotation();
    }

    public void fireStopStt(){
        // Each fire method hands netLinxManager to the attached activity and does nothing when the
        // activity did not implement FunctionsCallback.
        if(functionsCallback != null){
            functionsCallback.onStopStt(netLinxManager);
        }
    }

    public void fireStartStt(){
        if(functionsCallback != null){
            functionsCallback.onStartStt(netLinxManager);
        }
    }

    public void fireCancelStt(){
        if(functionsCallback != null){
            functionsCallback.onCancelStt(netLinxManager);
        }
    }

    public void setTOPCommandEnabled(boolean state){
        // Before the view exists these calls are silently dropped; nothing is stored to replay
        // when the layout is created.
        if(layout != null) {
            layout.setTOPCommandEnabled(state);
        }
    }

    public void setSktPort(int sktPort){
        if(layout != null) {
            layout.setSKTport(sktPort);
        }
    }

    /**
     * Implemented by the hosting activity, as checked in onAttach; each callback receives this
     * fragment's netLinxManager.
     */
    public interface FunctionsCallback{
        void onStopStt(NetLinxManager manager);
        void onStartStt(NetLinxManager manager);
        void onCancelStt(NetLinxManager manager);
    }
}
