/*
 * Keeps panel buttons in step with a clock that follows the master's time, and runs the on-panel
 * editor for setting that time. A fixed-rate task on the shared executor fires at each minute
 * boundary. Each time it fires, it rereads the device clock shifted by timeDiff, rewrites the text
 * of attached time and date buttons on the main thread, and pushes changed minute, hour, day, week
 * day and month values to level info. setTime takes the master's time, stores the offset and loads
 * the editable copy timeSet. Pressing a time-field channel steps one field of timeSet and repeats
 * while held, releasing stops the repeat, and the set-time channel sends timeSet back to the
 * master.
 */
package com.weltero.tpc.tp4.manager;

import android.content.Context;
import android.text.format.Time;

import com.weltero.tpc.Application;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.prefs.TP4FileOptions;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.info.PageFlip;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ClockManager implements Manager, PortCodeConstants {
    /**
     * Day-first long date pattern returned for ADDRESS_CODE_DATE_DISPLAY_07: day number, full
     * month name, then four-digit year.
     */
    private final String dateDisplayFormat = "d MMMM, yyyy";

    /**
     * Gives access to the project's buttons and to the level, popup and network managers used
     * below.
     */
    private final Tp4Fragment tp4Fragment;
    /**
     * Runs both the minute timer and the repeat animator, so their runnables execute off the main
     * thread.
     */
    private final ScheduledThreadPoolExecutor executor;
    /**
     * Time-set button whose popup is shown, set and cleared by popupForModel together with its
     * date-time marker; getCurrentChannel redirects arrow presses to this button's field.
     */
    private ButtonModel buttonModelCurrent = null;
    /**
     * Time-field channel button being held; set in channelPressed, cleared in channelReleased and
     * read by each animator tick.
     */
    private ButtonModel buttonModelPressed = null;
    /**
     * Handle of the repeat animator; null while no repeat runs, which startAnimation checks so a
     * second press does not schedule a second task.
     */
    private ScheduledFuture<?> scheduledFuture = null;
    /**
     * Handle of the minute timer; null while stopped.
     */
    private ScheduledFuture<?> scheduledTimer = null;
    /**
     * Device clock minus master clock in milliseconds, set by setTime and subtracted in
     * updateTime; zero until setTime runs, so until then the panel shows the device clock.
     */
    private long timeDiff = 0;
    /**
     * Counter stepped by each animator tick, wrapping from 200 back to 0.
     */
    private byte animatorValue = 0;

    /**
     * Current time as last computed by updateTime; read when formatting text and for the week day,
     * which TPCTime does not hold.
     */
    private Time time = new Time();
    /**
     * Last reading as TPCTime, carrying the minute, hour, day and month change bits from its last
     * set; those bits decide which levels changeTimeLevel updates.
     */
    private TPCTime timePrev = new TPCTime();
    /**
     * Values shown and edited on the time-set buttons, month counted from 1; loaded by setTime and
     * stepped by arrow presses.
     */
    private TPCTime timeSet = new TPCTime();
    /**
     * Тут кнопки, отображающие текущие время и дату.
     */
    private final Set<ButtonModel> managedButtons1 = Collections.synchronizedSet(new HashSet<ButtonModel>());
    /**
     * Time-set buttons (year to second) attached on address port 0; refreshed from timeSet when
     * the master time arrives.
     */
    private final Set<ButtonModel> managedButtonsSet = Collections.synchronizedSet(new HashSet<ButtonModel>());
    /**
     * Scratch set refilled from managedButtons1 or managedButtonsSet before each refresh loop;
     * both refresh methods share it.
     */
    private final Set<ButtonModel> managedButtons2 = Collections.synchronizedSet(new HashSet<ButtonModel>());
    /**
     * Тут кнопки уровней времени, сгруппированные по коду уровня.
     */
    private final TreeMap<Short, HashSet<ButtonModel>> levels = new TreeMap<Short, HashSet<ButtonModel>>();
    
    /**
     * Popup names accepted by popupForModel, compared ignoring case; a page flip naming any other
     * popup leaves the current selection unchanged.
     */
    private static final String POPUP_TIME_GROUP1 = "time_adjust";
    private static final String POPUP_TIME_GROUP2 = "time_adjust_display";

    private static final String POPUP_TIME_ADJUST_YEAR = "__time_adjust_year_display";
    private static final String POPUP_TIME_ADJUST_MONTH = "__time_adjust_month_display";
    private static final String POPUP_TIME_ADJUST_DAY = "__time_adjust_day_display";
    private static final String POPUP_TIME_ADJUST_HOUR = "__time_adjust_hour_display";
    private static final String POPUP_TIME_ADJUST_MINUTE = "__time_adjust_minute_display";
    private static final String POPUP_TIME_ADJUST_SECOND = "__time_adjust_second_display";

    private static final String POPUP_TIME_YEAR = "__time_year";
    private static final String POPUP_TIME_MONTH = "__time_month";
    private static final String POPUP_TIME_DAY = "__time_day";
    private static final String POPUP_TIME_HOUR = "__time_hour";
    private static final String POPUP_TIME_MINUTE = "__time_minute";
    private static final String POPUP_TIME_SECOND = "__time_second";

    /**
     * Nothing is scheduled here; start must be called before the clock buttons update each minute.
     */
    public ClockManager(Tp4Fragment tp4Fragment, ScheduledThreadPoolExecutor executor) {
        this.tp4Fragment = tp4Fragment;
        this.executor = executor;
    }

    /**
     * Канал нажатой кнопки; если выбранная кнопка установки времени в том же попапе,
     * канал переводится на её поле с сохранением направления.
     */
    private short getCurrentChannel() {
        // With no held button the channel is 0.
        short code = (buttonModelPressed == null ? 0 : buttonModelPressed.getChannelCode());

        // Without a selected button, or when it belongs to another popup, the pressed channel is
        // used unchanged.
        if (buttonModelCurrent == null || buttonModelPressed == null
                || !(buttonModelCurrent.getParentName().equals(buttonModelPressed.getParentName()))) {
            return code;
        }

        // нужно определить "зеркальность" канала.
        //
        boolean reverse = false;
        // Only the six DOWN channels set reverse; the UP channels leave it false, so they step
        // forward.
        switch (code) {
            case CHANNEL_CODE_TIME_YEAR_SET_DOWN:
            case CHANNEL_CODE_TIME_MONTH_SET_DOWN:
            case CHANNEL_CODE_TIME_DAY_SET_DOWN:
            case CHANNEL_CODE_TIME_HOUR_SET_DOWN:
            case CHANNEL_CODE_TIME_MINUTE_SET_DOWN:
            case CHANNEL_CODE_TIME_SECOND_SET_DOWN:
                reverse = true;
        }

        // Example: year DOWN held while the hour field is selected gives reverse true and code
        // CHANNEL_CODE_TIME_HOUR_SET_DOWN, so the arrow steps the selected field instead of its
        // own. A selected button with another address code keeps the pressed code.
        switch (buttonModelCurrent.getAddressCode()) {
            case ADDRESS_CODE_TIME_SET_YEAR: code = reverse ? CHANNEL_CODE_TIME_YEAR_SET_DOWN : CHANNEL_CODE_TIME_YEAR_SET_UP; break;
            case ADDRESS_CODE_TIME_SET_MONTH: code = reverse ? CHANNEL_CODE_TIME_MONTH_SET_DOWN : CHANNEL_CODE_TIME_MONTH_SET_UP; break;
            case ADDRESS_CODE_TIME_SET_DAY: code = reverse ? CHANNEL_CODE_TIME_DAY_SET_DOWN : CHANNEL_CODE_TIME_DAY_SET_UP; break;
            case ADDRESS_CODE_TIME_SET_HOUR: code = reverse ? CHANNEL_CODE_TIME_HOUR_SET_DOWN : CHANNEL_CODE_TIME_HOUR_SET_UP; break;
            case ADDRESS_CODE_TIME_SET_MINUTE: code = reverse ? CHANNEL_CODE_TIME_MINUTE_SET_DOWN : CHANNEL_CODE_TIME_MINUTE_SET_UP; break;
            case ADDRESS_CODE_TIME_SET_SECOND: code = reverse ? CHANNEL_CODE_TIME_SECOND_SET_DOWN : CHANNEL_CODE_TIME_SECOND_SET_UP; break;
        }

        return code;
    }

    /**
     * True only for the twelve up/down time-field channels on channel port 0; any other port gives
     * false.
     */
    private boolean isTimeSetChannel(BaseModel model) {
        // для виртуал ва порта, кнопка 051-062.
        //
        boolean result = false;
        if (model.getChannelPort() == 0) {
            switch (model.getChannelCode()) {
                case CHANNEL_CODE_TIME_YEAR_SET_UP:
                case CHANNEL_CODE_TIME_YEAR_SET_DOWN:
                case CHANNEL_CODE_TIME_MONTH_SET_UP:
                case CHANNEL_CODE_TIME_MONTH_SET_DOWN:
                case CHANNEL_CODE_TIME_DAY_SET_UP:
                case CHANNEL_CODE_TIME_DAY_SET_DOWN:
                case CHANNEL_CODE_TIME_HOUR_SET_UP:
                case CHANNEL_CODE_TIME_HOUR_SET_DOWN:
                case CHANNEL_CODE_TIME_MINUTE_SET_UP:
                case CHANNEL_CODE_TIME_MINUTE_SET_DOWN:
                case CHANNEL_CODE_TIME_SECOND_SET_UP:
                case CHANNEL_CODE_TIME_SECOND_SET_DOWN:
                    result = true;
                    break;
            }
        }
        return result;
    }

    /**
     * Получаем формат для кода адреса.
     */
    private String getFormatForAddress(short code) {
        // Codes outside the display addresses leave null, which setTextForModel treats as nothing
        // to draw.
        String format = null;
        switch (code) {
            case ADDRESS_CODE_TIME_DISPLAY_STANDARD:
                // In these patterns h is the 12-hour clock without a leading zero, H the 24-hour
                // one, and a adds the AM/PM marker.
                format = "h:mm";
                break;
            case ADDRESS_CODE_TIME_DISPLAY_STANDARD_AM_PM:
                format = "h:mm a";
                break;
            case ADDRESS_CODE_TIME_DISPLAY_24_HOUR:
                format = "H:mm";
                break;
            case ADDRESS_CODE_DATE_DISPLAY_01:
                format = "EEEE";
                break;
            case ADDRESS_CODE_DATE_DISPLAY_02:
                format = "MM/dd";
                break;
            case ADDRESS_CODE_DATE_DISPLAY_03:
                format = "dd/MM";
                break;
            case ADDRESS_CODE_DATE_DISPLAY_04:
                format = "MM/dd/yyyy";
                break;
            case ADDRESS_CODE_DATE_DISPLAY_05:
                format = "dd/MM/yyyy";
                break;
            case ADDRESS_CODE_DATE_DISPLAY_06:
                format = "MMMM dd, yyyy";
                break;
            case ADDRESS_CODE_DATE_DISPLAY_07:
                format = dateDisplayFormat;
                break;
            case ADDRESS_CODE_DATE_DISPLAY_08:
                format = "yyyy-MM-dd";
                break;
        }
        return format;
    }

    /**
     * Устанавливаем текст для модели:
     * текущее время в формате, заданном адресом кнопки.
     */
    private void setTextForModel(final ButtonModel bm) {
        // в главном потоке.
        //
        Application.getHandler().post(new Runnable() {
            public void run() {
                // The format runs inside the posted task, so the text shows time as it stands when
                // the main thread runs it, not when the task was posted.
                String format = getFormatForAddress(bm.getAddressCode());
                if (format != null) {
                    // A new SimpleDateFormat per call means no formatter instance is shared
                    // between posts; it uses the default locale and time zone.
                    SimpleDateFormat f = new SimpleDateFormat(format);
                    // toMillis(true) ignores the daylight-saving flag and works it out from the
                    // other fields.
                    String time = f.format(new Date(ClockManager.this.time.toMillis(true)));
                    bm.setText(time);
                }
            }
        });
    }

    /**
     * Writes one timeSet field as text to every setup-port button with that address code; code is
     * an address code like the one nextValueForChannel returns.
     */
    private void setTextSetForCode(short code) {
        ArrayList<ButtonModel> buttons = tp4Fragment.tp4Project.buttonModels.get(ModelsHelper.createPortCode(SETUP_PORT, code));
        if (buttons == null) {
            return;
        }

        // виртуал ва порт!
        String s = getValueForCode(code);
        // Address codes that map to no timeSet field give null and leave the text unchanged.
        if (s != null) {
            for (ButtonModel button : buttons) {
                button.setText(s);
            }
        }
    }

    /**
     * Pushes clock values into level info. A nonzero code updates only that level group from
     * timePrev. Zero updates the groups whose fields changed on the last timePrev.set.
     */
    private void changeTimeLevel(final short code) {
        if (code != 0) {
            HashSet<ButtonModel> buttons = levels.get(code);
            if (buttons != null) {
                // Only the first button the loop reaches is used to find the level info, then the
                // loop breaks; the set is locked because attach and detach modify it.
                byte v = timePrev.getLevelValue(code);
                synchronized (buttons) {
                    for (ButtonModel button : buttons) {
                        tp4Fragment.levelManager.getLevelInfo(button.getLevelPortCode()).setValue(v);
                        break;
                    }
                }
            }
            return;
        }

        // Example: going from 10:59 to 11:00 gives changes 3 (minute bit 1 plus hour bit 2), so
        // the minute and hour levels are set and day and month are not.
        byte changes = timePrev.hasChanges();
        if (changes != 0) {
            if ((changes & timePrev.BIT_MINUTE) != 0) {
                HashSet<ButtonModel> buttons = levels.get(LEVEL_CODE_TIME_LEVEL_MINUTE);
                if (buttons != null) {
                    synchronized (buttons) {
                        for (ButtonModel button : buttons) {
                            tp4Fragment.levelManager.getLevelInfo(button.getLevelPortCode()).setValue(timePrev.minute);
                            break;
                        }
                    }
                }
            }
            if ((changes & timePrev.BIT_HOUR) != 0) {
                HashSet<ButtonModel> buttons = levels.get(LEVEL_CODE_TIME_LEVEL_HOUR);
                if (buttons != null) {
                    synchronized (buttons) {
                        for (ButtonModel button : buttons) {
                            tp4Fragment.levelManager.getLevelInfo(button.getLevelPortCode()).setValue(timePrev.hour);
                            break;
                        }
                    }
                }
            }
            if ((changes & timePrev.BIT_DAY) != 0) {
                HashSet<ButtonModel> buttons = levels.get(LEVEL_CODE_TIME_LEVEL_DAY);
                if (buttons != null) {
                    synchronized (buttons) {
                        for (ButtonModel button : buttons) {
                            tp4Fragment.levelManager.getLevelInfo(button.getLevelPortCode()).setValue(timePrev.day);
                            break;
                        }
                    }
                }
                // Week day has no change bit of its own; it is refreshed whenever the day changes,
                // read straight from time.weekDay.
                buttons = levels.get(LEVEL_CODE_TIME_LEVEL_WEEK_DAY);
                if (buttons != null) {
                    synchronized (buttons) {
                        for (ButtonModel button : buttons) {
                            tp4Fragment.levelManager.getLevelInfo(button.getLevelPortCode()).setValue(time.weekDay);
                            break;
                        }
                    }
                }
            }
            if ((changes & timePrev.BIT_MONTH) != 0) {
                HashSet<ButtonModel> buttons = levels.get(LEVEL_CODE_TIME_LEVEL_MONTH);
                if (buttons != null) {
                    synchronized (buttons) {
                        for (ButtonModel button : buttons) {
                            tp4Fragment.levelManager.getLevelInfo(button.getLevelPortCode()).setValue(timePrev.month);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a time-set address code to its timeSet field as decimal text without padding, so minute
     * 5 gives "5"; any other code gives null.
     */
    private String getValueForCode(short code) {
        int v;
        switch (code) {
            case ADDRESS_CODE_TIME_SET_YEAR:
                v = timeSet.year;
                break;
            case ADDRESS_CODE_TIME_SET_MONTH:
                v = timeSet.month;
                break;
            case ADDRESS_CODE_TIME_SET_DAY:
                v = timeSet.day;
                break;
            case ADDRESS_CODE_TIME_SET_HOUR:
                v = timeSet.hour;
                break;
            case ADDRESS_CODE_TIME_SET_MINUTE:
                v = timeSet.minute;
                break;
            case ADDRESS_CODE_TIME_SET_SECOND:
                v = timeSet.second;
                break;
            default:
                return null;
        }
        return String.valueOf(v);
    }
    /**
     * Single-button form of setTextSetForCode, used when a time-set button is first attached.
     */
    private void setTextSetForModel(final ButtonModel bm) {
        String s = getValueForCode(bm.getAddressCode());
        if (s != null) {
            bm.setText(s);
        }
    }

    private void startTimer() {
        // в начале - стоп, того, что осталось.
        //
        stopTimer();

        // теперь обновляем время, и вычисляем начало с задержкой.
        //
        updateTime();
        // Seconds to the next whole minute: at second 45 the first tick fires after 15 s and then
        // every 60 s; at second 0 it waits a full 60 s.
        int delay = 60 - time.second;
        if (delay < 0) {
            delay = 0;
        }

        // stopTimer has just cleared the handle, so one timer is scheduled here.
        if (scheduledTimer == null) {
            scheduledTimer = executor.scheduleAtFixedRate(timer, delay, 60, TimeUnit.SECONDS);
        }
    }

    private void stopTimer() {
        if (scheduledTimer != null) {
            // cancel(false) lets a tick already running finish.
            scheduledTimer.cancel(false);
            scheduledTimer = null;
        }
    }

    /**
     * Reads the device clock shifted by timeDiff, then copies it into timePrev so the change bits
     * compare against the previous reading; timeDiff 10000 shows a time 10 s behind the device
     * clock.
     */
    private void updateTime() {
        time.set(System.currentTimeMillis() - timeDiff);
        timePrev.set(time);
    }

    /**
     * Runs on an executor thread once per minute.
     */
    private Runnable timer = new Runnable() {
        public void run() {
            onMinuteChanged();
        }
    };

    /**
     * Пересчитываем время и обновляем кнопки.
     */
    private void onMinuteChanged() {
        // updateTime must run first so onTimeChanged formats and compares the new reading.
        updateTime();
        onTimeChanged();
    }

    /**
     * Refreshes the time-set fields on the setup port from timeSet after setTime loads it.
     */
    private void onTimeChangedFromMaster() {
        // обновляем только кнопки, где нужно.
        //
        managedButtons2.clear();
        managedButtons2.addAll(managedButtonsSet);

        for (ButtonModel button : managedButtons2) {
            // Each address is rewritten on all setup-port buttons sharing it, so several buttons
            // with one address only repeat the same write.
            setTextSetForCode(button.getAddressCode());
        }
    }

    private void onTimeChanged() {
        // Display buttons are copied into the scratch set and each gets a posted text update.
        managedButtons2.clear();
        managedButtons2.addAll(managedButtons1);

        for (ButtonModel button : managedButtons2) {
            setTextForModel(button);
        }
        // и ONLY потом уровни.
        //
        changeTimeLevel((short) 0);
    }

    /**
     * Registers a button by its address code and by its level code, both on port 0, so one button
     * can join a text set and a level group; each registration draws the current value at once
     * instead of waiting for the next minute tick.
     */
    public void attach(ButtonModel model) {
        if (model.getAddressPort() == 0) {
            switch (model.getAddressCode()) {
                case ADDRESS_CODE_TIME_DISPLAY_STANDARD:
                case ADDRESS_CODE_TIME_DISPLAY_STANDARD_AM_PM:
                case ADDRESS_CODE_TIME_DISPLAY_24_HOUR:
                case ADDRESS_CODE_DATE_DISPLAY_01:
                case ADDRESS_CODE_DATE_DISPLAY_02:
                case ADDRESS_CODE_DATE_DISPLAY_03:
                case ADDRESS_CODE_DATE_DISPLAY_04:
                case ADDRESS_CODE_DATE_DISPLAY_05:
                case ADDRESS_CODE_DATE_DISPLAY_06:
                case ADDRESS_CODE_DATE_DISPLAY_07:
                case ADDRESS_CODE_DATE_DISPLAY_08:
                    managedButtons1.add(model);
                    setTextForModel(model);
                    break;
                case ADDRESS_CODE_TIME_SET_YEAR:
                case ADDRESS_CODE_TIME_SET_MONTH:
                case ADDRESS_CODE_TIME_SET_DAY:
                case ADDRESS_CODE_TIME_SET_HOUR:
                case ADDRESS_CODE_TIME_SET_MINUTE:
                case ADDRESS_CODE_TIME_SET_SECOND:
                    managedButtonsSet.add(model);
                    setTextSetForModel(model);
                    break;
            }
        }
        if (model.getLevelPort() == 0) {
            switch (model.getLevelCode()) {
                case LEVEL_CODE_TIME_LEVEL_MINUTE:
                case LEVEL_CODE_TIME_LEVEL_HOUR:
                case LEVEL_CODE_TIME_LEVEL_DAY:
                case LEVEL_CODE_TIME_LEVEL_MONTH:
                case LEVEL_CODE_TIME_LEVEL_WEEK_DAY:
                    boolean justAdded;
                    HashSet<ButtonModel> buttons = levels.get(model.getLevelCode());
                    if (buttons == null) {
                        buttons = new HashSet<ButtonModel>();
                        levels.put(model.getLevelCode(), buttons);
                    }
                    synchronized (buttons) {
                        // Only the first button in a group pushes the level value right away;
                        // later buttons in the same group wait for the next change.
                        justAdded = buttons.isEmpty();
                        buttons.add(model);
                    }

                    if (justAdded) {
                        changeTimeLevel(model.getLevelCode());
                    }
                    break;
            }
        }
    }

    /**
     * Это кнопка установки времени?
     */
    public boolean isSetTimeAddress(ButtonModel model) {
        boolean result = false;
        // Address port must be 0, the same rule attach applies.
        if (model.getAddressPort() == 0) {
            switch (model.getAddressCode()) {
                case ADDRESS_CODE_TIME_SET_YEAR:
                case ADDRESS_CODE_TIME_SET_MONTH:
                case ADDRESS_CODE_TIME_SET_DAY:
                case ADDRESS_CODE_TIME_SET_HOUR:
                case ADDRESS_CODE_TIME_SET_MINUTE:
                case ADDRESS_CODE_TIME_SET_SECOND:
                    result = true;
                    break;
            }
        }
        return result;
    }

    /**
     * Removes a button from the display set and from its level group on port 0.
     */
    public void detach(ButtonModel model) {
        managedButtons1.remove(model);

        if (model.getLevelPort() == 0) {
            switch (model.getLevelCode()) {
                case LEVEL_CODE_TIME_LEVEL_MINUTE:
                case LEVEL_CODE_TIME_LEVEL_HOUR:
                case LEVEL_CODE_TIME_LEVEL_DAY:
                case LEVEL_CODE_TIME_LEVEL_MONTH:
                case LEVEL_CODE_TIME_LEVEL_WEEK_DAY:
                    HashSet<ButtonModel> buttons = levels.get(model.getLevelCode());
                    synchronized (buttons) {
                        buttons.remove(model);
                    }
                    break;
            }
        }
    }

    /**
     * Handles a press on a port-0 channel and returns true for every port-0 channel, including
     * ones no case here matches; other ports return false.
     */
    public boolean channelPressed(ButtonModel model) {
        boolean result = false;
        if (model.getChannelPort() == 0) {
            result = true;
            switch (model.getChannelCode()) {
                case CHANNEL_CODE_PASSWORD5_SET:
                case CHANNEL_CODE_PageFlip_Setup:
                case CHANNEL_CODE_PageFlip_ProtectedSetup:
                case CHANNEL_CODE_PASSWORD3_SET:
                case CHANNEL_CODE_PASSWORD1_SET:
                case CHANNEL_CODE_PASSWORD4_SET:
                case CHANNEL_CODE_PASSWORD2_SET:
                    // The seven password and protected-setup channels all open the protected-setup
                    // popup, with the channel code passed on.
                    tp4Fragment.popupManager.showPopupForProtectedSetup(model.getChannelCode());
                    break;
                case CHANNEL_CODE_GET_TIME:
                    // Requests the master's date and time through netLinxManager.
                    tp4Fragment.netLinxManager.requestDateTime();
                    break;
                case CHANNEL_CODE_SET_TIME:
                    // 64 sends the edited values to the master. Time counts months from 0, so the
                    // month is lowered for edited and raised again for setDateTime.
                    Time edited = new Time();
                    // Day steps reach 31 in every month, so normalize is needed: day 31 of month 2
                    // in a non-leap year becomes day 3 of month 3 before it is sent.
                    edited.set(
                        timeSet.second,
                        timeSet.minute,
                        timeSet.hour,
                        timeSet.day,
                        timeSet.month - 1,
                        timeSet.year);
                    edited.normalize(true);

                    new SimpleDateFormat("MM/dd/yyyy h:mm").format(new Date(edited.toMillis(true)));

                    // weekDay comes from normalize, so the master receives a week day that matches
                    // the edited date.
                    tp4Fragment.netLinxManager.setDateTime(
                        (short) (edited.month + 1),
                        (short) edited.monthDay,
                        (short) edited.year,
                        (short) edited.hour,
                        (short) edited.minute,
                        (short) edited.second,
                        (short) edited.weekDay
                    );
                    break;
                case 21:
                    // повторная обработка TP4-файла.
                    //
                    Application.getPrefs().setTP4FileOptions(TP4FileOptions.REPROCESS_TP4);
                    MainActivity.receiveSettingsChangedMessage();
                    break;
                case CHANNEL_CODE_PanelSetup_Shutdown:
                    // КВИТ.
                    //
                    Application.quit();
                    break;
                default:
                    // Time-field channels step once at press time and then keep stepping through
                    // the animator while held.
                    if (isTimeSetChannel(model)) {
                        buttonModelPressed = model;
                        // getCurrentChannel may redirect the step to the selected button's field;
                        // nextValueForChannel returns that field's address so its buttons are
                        // redrawn.
                        setTextSetForCode(timeSet.nextValueForChannel(getCurrentChannel()));
                        startAnimation();
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Ends a held time-field press; returns true only for the twelve time-field channels on port
     * 0, and only then forgets the held button and stops the repeat.
     */
    public boolean channelReleased(BaseModel model) {
        short code = 0;
        if (model.getChannelPort() == 0) {
            switch (model.getChannelCode()) {
                case CHANNEL_CODE_TIME_YEAR_SET_UP:
                case CHANNEL_CODE_TIME_YEAR_SET_DOWN:
                case CHANNEL_CODE_TIME_MONTH_SET_UP:
                case CHANNEL_CODE_TIME_MONTH_SET_DOWN:
                case CHANNEL_CODE_TIME_DAY_SET_UP:
                case CHANNEL_CODE_TIME_DAY_SET_DOWN:
                case CHANNEL_CODE_TIME_HOUR_SET_UP:
                case CHANNEL_CODE_TIME_HOUR_SET_DOWN:
                case CHANNEL_CODE_TIME_MINUTE_SET_UP:
                case CHANNEL_CODE_TIME_MINUTE_SET_DOWN:
                case CHANNEL_CODE_TIME_SECOND_SET_UP:
                case CHANNEL_CODE_TIME_SECOND_SET_DOWN:
                    // Any nonzero value works here; it only marks that a time-field channel was
                    // released.
                    code = 136;
                    break;
            }
        }

        if (code != 0) {
            buttonModelPressed = null;
            stopAnimation();
        }
        return (code != 0);
    }

    private void startAnimation() {
        if (scheduledFuture == null) {
            // First repeat after 500 ms, then every 200 ms: a two-second hold gives the press step
            // plus 8 repeats, at 500, 700 and so on up to 1900 ms.
            scheduledFuture = executor.scheduleAtFixedRate(animator, 500, 200, TimeUnit.MILLISECONDS);
        }
    }

    private void stopAnimation() {
        if (scheduledFuture != null) {
            // cancel(false) lets a step in progress finish.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
    }

    private Runnable animator = new Runnable() {
        public void run() {
            if (animatorValue < 200) {
                ++animatorValue;
            } else {
                animatorValue = 0;
            }

            // Reads buttonModelPressed and buttonModelCurrent on every tick, so selecting another
            // field in the popup while holding redirects the repeat.
            setTextSetForCode(timeSet.nextValueForChannel(getCurrentChannel()));
        }
    };

    /**
     * Отмечаем кнопку установки времени при показе и скрытии попапов настройки времени.
     */
    public void popupForModel(ButtonModel model, PageFlip pageFlip) {
        // Only time-set address buttons are tracked; any other button is ignored.
        if (isSetTimeAddress(model)) {
            if (!(pageFlip.value.equalsIgnoreCase(POPUP_TIME_GROUP1) ||
                    pageFlip.value.equalsIgnoreCase(POPUP_TIME_GROUP2) ||
                    pageFlip.value.equalsIgnoreCase(POPUP_TIME_ADJUST_YEAR) ||
                    pageFlip.value.equalsIgnoreCase(POPUP_TIME_ADJUST_MONTH) ||
                    pageFlip.value.equalsIgnoreCase(POPUP_TIME_ADJUST_DAY) ||
                    pageFlip.value.equalsIgnoreCase(POPUP_TIME_ADJUST_HOUR) ||
                    pageFlip.value.equalsIgnoreCase(POPUP_TIME_ADJUST_MINUTE) ||
                    pageFlip.value.equalsIgnoreCase(POPUP_TIME_ADJUST_SECOND) ||
                    pageFlip.value.equalsIgnoreCase(POPUP_TIME_YEAR) ||
                    pageFlip.value.equalsIgnoreCase(POPUP_TIME_MONTH) ||
                    pageFlip.value.equalsIgnoreCase(POPUP_TIME_DAY) ||
                    pageFlip.value.equalsIgnoreCase(POPUP_TIME_HOUR) ||
                    pageFlip.value.equalsIgnoreCase(POPUP_TIME_MINUTE) ||
                    pageFlip.value.equalsIgnoreCase(POPUP_TIME_SECOND))
                    ) {
                return;
            }

            // Showing marks the new button and unmarks the old one, so this class keeps one marked
            // button at a time; hiding a popup or a group clears the mark.
            switch (pageFlip.type) {
                case SHOW_POPUP:
                    // Showing the button that is already current changes nothing.
                    if (buttonModelCurrent != model) {
                        if (buttonModelCurrent != null) {
                            buttonModelCurrent.setDateTimeMarker(false);
                        }

                        buttonModelCurrent = model;
                        model.setDateTimeMarker(true);
                    }
                    break;
                case HIDE_POPUP:
                    if (buttonModelCurrent != null) {
                        buttonModelCurrent.setDateTimeMarker(false);
                        buttonModelCurrent = null;
                    }
                    break;
                case HIDE_GROUP:
                    if (buttonModelCurrent != null) {
                        buttonModelCurrent.setDateTimeMarker(false);
                        buttonModelCurrent = null;
                    }
                    break;
            }
        }
    }

    /**
     * Takes the master's time with month counted from 1.
     */
    public void setTime(int month, int monthDay, int year, int hour, int minute, int second, int weekDay) {
        // устанавливаем нашу разницу.
        //
        Time masterTime = new Time();
        masterTime.set(second, minute, hour, monthDay, month - 1, year);
        // Example: device at 12:00:10 and master at 12:00:00 give timeDiff 10000, so later
        // readings run 10 s behind the device clock.
        timeDiff = System.currentTimeMillis() - masterTime.toMillis(true);
        // timeSet keeps month from 1, matching TPCTime.
        timeSet.set(second, minute, hour, monthDay, month, year);
        // Display text and levels are refreshed first, then the time-set fields from timeSet.
        onMinuteChanged();
        onTimeChangedFromMaster();
    }

    @Override
    public void start(Context context) {
        // Aligns the minute timer to the next whole minute, reading the time once on the way.
        startTimer();
    }

    @Override
    public void stop() {
        // Stops only the minute timer; a running repeat animator is stopped by channelReleased.
        stopTimer();
    }

    /**
     * Clock fields with month from 1 and the full year, used both for the last reading (timePrev)
     * and for the editor's values (timeSet); as an inner class it reads the outer time for the
     * week day.
     */
    class TPCTime {
        /**
         * Bounds for the step methods; stepping past a bound wraps to the other end.
         */
        public final byte SECOND_MIN = 0;
        public final byte SECOND_MAX = 59;
        public final byte HOUR_MIN = 0;
        public final byte HOUR_MAX = 23;
        public final byte DAY_MIN = 1;
        public final byte DAY_MAX = 31;
        public final byte MONTH_MIN = 1;
        public final byte MONTH_MAX = 12;
        public final short YEAR_MIN = 2000;
        public final short YEAR_MAX = 2199;

        /**
         * Mask of BIT_ values set by the last set(Time).
         */
        private byte changedFields = 0;

        /**
         * Distinct powers of two, so adding them in set(Time) builds the same mask as OR would.
         */
        public final byte BIT_MINUTE = 1;
        public final byte BIT_HOUR = 2;
        public final byte BIT_DAY = 4;
        public final byte BIT_MONTH = 8;

        /**
         * A first reading whose field equals these start values (minute 0, hour 0, day 1, month 1)
         * is not flagged for that field.
         */
        public byte
            second = 0,
            minute = 0,
            hour = 0,
            day = 1,
            month = 1;

        public short year = 2000;

        /**
         * Copies raw numbers with casts and no range check; month is stored as given, so callers
         * pass it counted from 1.
         */
        public void set(int second, int minute, int hour, int day, int month, int year) {
            this.second = (byte) second;
            this.minute = (byte) minute;
            this.hour = (byte) hour;
            this.day = (byte) day;
            this.month = (byte) month;
            this.year = (short) year;
        }

        /**
         * Устанавливает время и запоминает, какие поля изменились.
         */
        public void set(Time time) {
            // сбрасываем.
            //
            changedFields = 0;

            // Second and year are copied without change tracking; none of the level codes uses
            // them.
            second = (byte) time.second;
            year = (short) time.year;

            // минути
            if (minute != time.minute) {
                changedFields += BIT_MINUTE;
                minute = (byte) time.minute;
            }

            // часы
            if (hour != time.hour) {
                changedFields += BIT_HOUR;
                hour = (byte) time.hour;
            }

            // дейз
            if (day != time.monthDay) {
                changedFields += BIT_DAY;
                day = (byte) time.monthDay;
            }

            // Time counts months from 0; comparison and storage add 1 so month stays 1 to 12.
            if (month != (time.month + 1)) {
                changedFields += BIT_MONTH;
                month = (byte) (time.month + 1);
            }
        }

        /**
         * Проверить, чего же изменилось
         */
        public byte hasChanges() {
            return changedFields;
        }

        /**
         * Wraps 59 to 0 going up and 0 to 59 going down.
         */
        public void nextSecond(boolean fwd) {
            if (fwd) {
                if (second < SECOND_MAX) {
                    ++second;
                } else {
                    second = SECOND_MIN;
                }
            } else {
                if (second > SECOND_MIN) {
                    --second;
                } else {
                    second = SECOND_MAX;
                }
            }
        }

        /**
         * Minutes share the second bounds, 0 to 59.
         */
        public void nextMinute(boolean fwd) {
            if (fwd) {
                if (minute < SECOND_MAX) {
                    ++minute;
                } else {
                    minute = SECOND_MIN;
                }
            } else {
                if (minute > SECOND_MIN) {
                    --minute;
                } else {
                    minute = SECOND_MAX;
                }
            }
        }

        public void nextHour(boolean fwd) {
            if (fwd) {
                if (hour < HOUR_MAX) {
                    ++hour;
                } else {
                    hour = HOUR_MIN;
                }
            } else {
                if (hour > HOUR_MIN) {
                    --hour;
                } else {
                    hour = HOUR_MAX;
                }
            }
        }

        /**
         * Day wraps 31 to 1 in every month; month length is left to normalize in channelPressed.
         */
        public void nextDay(boolean fwd) {
            if (fwd) {
                if (day < DAY_MAX) {
                    ++day;
                } else {
                    day = DAY_MIN;
                }
            } else {
                if (day > DAY_MIN) {
                    --day;
                } else {
                    day = DAY_MAX;
                }
            }
        }

        public void nextMonth(boolean fwd) {
            if (fwd) {
                if (month < MONTH_MAX) {
                    ++month;
                } else {
                    month = MONTH_MIN;
                }
            } else {
                if (month > MONTH_MIN) {
                    --month;
                } else {
                    month = MONTH_MAX;
                }
            }
        }

        public void nextYear(boolean fwd) {
            if (fwd) {
                if (year < YEAR_MAX) {
                    ++year;
                } else {
                    year = YEAR_MIN;
                }
            } else {
                if (year > YEAR_MIN) {
                    --year;
                } else {
                    year = YEAR_MAX;
                }
            }
        }

        /**
         * Returns the field a time-field channel edits, or -1 for any other code.
         */
        public short getValue(short code) {
            short res = -1;
            switch (code) {
                case CHANNEL_CODE_TIME_YEAR_SET_UP:
                case CHANNEL_CODE_TIME_YEAR_SET_DOWN:
                    res = year;
                    break;
                case CHANNEL_CODE_TIME_MONTH_SET_UP:
                case CHANNEL_CODE_TIME_MONTH_SET_DOWN:
                    res = month;
                    break;
                case CHANNEL_CODE_TIME_DAY_SET_UP:
                case CHANNEL_CODE_TIME_DAY_SET_DOWN:
                    res = day;
                    break;
                case CHANNEL_CODE_TIME_HOUR_SET_UP:
                case CHANNEL_CODE_TIME_HOUR_SET_DOWN:
                    res = hour;
                    break;
                case CHANNEL_CODE_TIME_MINUTE_SET_UP:
                case CHANNEL_CODE_TIME_MINUTE_SET_DOWN:
                    res = minute;
                    break;
                case CHANNEL_CODE_TIME_SECOND_SET_UP:
                case CHANNEL_CODE_TIME_SECOND_SET_DOWN:
                    res = second;
                    break;
            }
            return res;
        }

        /**
         * Same lookup by level code; week day comes from the outer time, not from this object.
         */
        public byte getLevelValue(short code) {
            byte res = -1;
            switch (code) {
                case LEVEL_CODE_TIME_LEVEL_MINUTE:
                    res = minute;
                    break;
                case LEVEL_CODE_TIME_LEVEL_HOUR:
                    res = hour;
                    break;
                case LEVEL_CODE_TIME_LEVEL_DAY:
                    res = day;
                    break;
                case LEVEL_CODE_TIME_LEVEL_MONTH:
                    res = month;
                    break;
                case LEVEL_CODE_TIME_LEVEL_WEEK_DAY:
                    res = (byte) time.weekDay;
                    break;
            }
            return res;
        }
        /**
         * Steps the field matching the channel, forward for UP and back for DOWN, and returns that
         * field's address code for redrawing, or 0 for other channels; it steps timeSet, which is
         * the object it is called on in this class.
         */
        public short nextValueForChannel(short channel) {
            short addressCode = 0;
            switch (channel) {
                case CHANNEL_CODE_TIME_YEAR_SET_UP:
                case CHANNEL_CODE_TIME_YEAR_SET_DOWN:
                    timeSet.nextYear(channel == CHANNEL_CODE_TIME_YEAR_SET_UP);
                    addressCode = ADDRESS_CODE_TIME_SET_YEAR;
                    break;
                case CHANNEL_CODE_TIME_MONTH_SET_UP:
                case CHANNEL_CODE_TIME_MONTH_SET_DOWN:
                    timeSet.nextMonth(channel == CHANNEL_CODE_TIME_MONTH_SET_UP);
                    addressCode = ADDRESS_CODE_TIME_SET_MONTH;
                    break;
                case CHANNEL_CODE_TIME_DAY_SET_UP:
                case CHANNEL_CODE_TIME_DAY_SET_DOWN:
                    timeSet.nextDay(channel == CHANNEL_CODE_TIME_DAY_SET_UP);
                    addressCode = ADDRESS_CODE_TIME_SET_DAY;
                    break;
                case CHANNEL_CODE_TIME_HOUR_SET_UP:
                case CHANNEL_CODE_TIME_HOUR_SET_DOWN:
                    timeSet.nextHour(channel == CHANNEL_CODE_TIME_HOUR_SET_UP);
                    addressCode = ADDRESS_CODE_TIME_SET_HOUR;
                    break;
                case CHANNEL_CODE_TIME_MINUTE_SET_UP:
                case CHANNEL_CODE_TIME_MINUTE_SET_DOWN:
                    timeSet.nextMinute(channel == CHANNEL_CODE_TIME_MINUTE_SET_UP);
                    addressCode = ADDRESS_CODE_TIME_SET_MINUTE;
                    break;
                case CHANNEL_CODE_TIME_SECOND_SET_UP:
                case CHANNEL_CODE_TIME_SECOND_SET_DOWN:
                    timeSet.nextSecond(channel == CHANNEL_CODE_TIME_SECOND_SET_UP);
                    addressCode = ADDRESS_CODE_TIME_SET_SECOND;
                    break;
            }
            return addressCode;
        }

    }
}
