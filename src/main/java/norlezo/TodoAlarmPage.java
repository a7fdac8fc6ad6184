package norlezo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;
import com.tencent.qqpimsecure.plugin.norlezo.fg.view.timepicker.DateTimePickerDialog;

import java.lang.ref.WeakReference;

import tcs.ThreadPoolService;
import tcs.MainHandler;
import tcs.StatReporter;

import uilib.components.QTextView;

public class TodoAlarmPage extends uilib.frame.BasePage {
    /**
     * Last picker opened. showTimePicker checks isShowing on it so only one picker is on screen at
     * a time, and onDestroy dismisses it.
     */
    private DateTimePickerDialog timePicker;
    private final String datePattern;
    private LinearLayout cardContainer;
    private QTextView statusView;
    private QTextView remindTimeView;
    /**
     * Main-looper handler that the background load posts to, because the views and finish() are
     * touched from the UI thread.
     */
    private Handler mHandler;

    public TodoAlarmPage(Context context) {
        // The layout passed here must contain ids d2, d3 and d4, which onCreate casts to a
        // LinearLayout and two QTextViews.
        super(context, R.layout.a3);
        this.datePattern = "yyyy年MM月dd日HH:mm";
    }

    public uilib.frame.TitleBar createTitleBar() {
        return new uilib.templates.TitleBarTemplate(getActivity(), NorleZoPlugin.getInstance().getString(R.string.b4));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registers the page with PiNorleZo through a WeakReference, so the registry does not keep
        // the page reachable after it goes away.
        PiNorleZo.getInstance().addActivity(new WeakReference(this));
        this.cardContainer = (LinearLayout) NorleZoPlugin.findView(this, R.id.d2);
        this.statusView = (QTextView) NorleZoPlugin.findView(this, R.id.d3);
        this.remindTimeView = (QTextView) NorleZoPlugin.findView(this, R.id.d4);
        this.mHandler = new MainHandler(Looper.getMainLooper());
        // A missing extra reads as -1, which the check below treats like any negative id: the
        // activity finishes before any load starts.
        final int alarmId = getActivity().getIntent().getIntExtra("alarm_id", -1);
        // The jump statistic is reported before the id check, so it is sent even when the page
        // then finishes at once.
        reportJumpFromPlugin();
        if (alarmId < 0) {
            getActivity().finish();
        } else {
            ((ThreadPoolService) NorleZoEnv.getPluginContext().getService(4)).addTask(new Runnable() {
                @Override
                public void run() {
                    ReminderState reminderState = null;
                    if (alarmId >= 0) {
                        reminderState = ToDoDao.getToDoByAlarmId(alarmId);
                    }
                    // When no row exists for this alarm id, the page ends, again through the
                    // handler so that finish() runs on the main thread.
                    if (reminderState == null) {
                        TodoAlarmPage.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TodoAlarmPage.this.getActivity().finish();
                            }
                        });
                    } else {
                        // Copied into a final local because reminderState is reassigned above and
                        // so cannot be captured by the anonymous Runnable.
                        final ReminderState loadedState = reminderState;
                        TodoAlarmPage.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each card builder casts the reminder to one subclass, so a type
                                // value paired with a different subclass would throw
                                // ClassCastException. Types 1, 2, 4, 9, 13 and 14 get a card; any
                                // other type adds nothing and leaves the status and remind-time
                                // views at their layout text.
                                switch (loadedState.reminder.type) {
                                    case 1:
                                        TodoAlarmPage.this.addExpressCard(loadedState);
                                        return;
                                    case 2:
                                        TodoAlarmPage.this.addTravelCard(loadedState);
                                        return;
                                    case 4:
                                        TodoAlarmPage.this.addHotelCard(loadedState);
                                        return;
                                    case 9:
                                        TodoAlarmPage.this.addTrainCard(loadedState);
                                        return;
                                    case 13:
                                        TodoAlarmPage.this.addMovieCard(loadedState);
                                        return;
                                    case 14:
                                        TodoAlarmPage.this.addLogisticsCard(loadedState);
                                        return;
                                    default:
                                        return;
                                }
                            }
                        });
                    }
                }
            }, "load todo data");
        }
    }

    private void reportJumpFromPlugin() {
        int source;
        Intent intent = getActivity().getIntent();
        // The source is read as an int with -1 as the default. Event 264525 is reported, carrying
        // the source as a string, only when the extra holds a value other than -1.
        if (intent != null && (source = intent.getIntExtra("jump_to_other_plugin_from_key", -1)) != -1) {
            StatReporter.report(PiNorleZo.getInstance().getPluginContext(), 264525, String.valueOf(source), 4);
        }
    }

    public void showTimePicker(final ReminderState reminderState) {
        // Does nothing for a null state or while an earlier picker is still showing; otherwise a
        // new dialog replaces the stored one.
        if (reminderState != null && (this.timePicker == null || !this.timePicker.isShowing())) {
            final Reminder reminder = reminderState.reminder;
            if (reminder != null) {
                String title = NorleZoPlugin.getInstance().getString(R.string.av);
                String content = reminder.getTitle();
                // The picker starts at the saved remind time, or at the reminder's notify time
                // when the saved value is zero or negative.
                long initialTime = reminderState.remindTime;
                if (initialTime <= 0) {
                    initialTime = reminder.getNotifyTime();
                }
                long currentTimeMillis = System.currentTimeMillis();
                DateTimePickerDialog.OnTimeSelectedListener listener = new DateTimePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(String dateText) {
                        // The returned text is parsed with the same pattern that setInitialTime
                        // uses below, giving epoch milliseconds at minute precision.
                        long time = DateUtil.parseWithPattern(dateText, "yyyy年MM月dd日HH:mm");
                        long expireTime = reminder.getExpireTime();
                        // There are three outcomes. A time not after now shows toast b7; a time
                        // before the expire time, or any future time when the expire time is zero
                        // or less, is saved; anything else shows toast b8. For example, with now
                        // at 1000 and expire at 5000, a pick of 900 is rejected as past, 3000 is
                        // saved, and 5000 or later is rejected.
                        if (time <= System.currentTimeMillis()) {
                            uilib.components.ToastUtil.showToast(TodoAlarmPage.this.getActivity(), NorleZoPlugin.getInstance().getString(R.string.b7));
                        } else if (expireTime <= 0 || time < expireTime) {
                            // The new time goes onto the shared state first, so the alarm call,
                            // the saved status and the next picker opened from this card all use
                            // it.
                            reminderState.remindTime = time;
                            // getDetailLines must return at least three entries, since indexes 0,
                            // 1 and 2 are read below.
                            String[] detailLines = reminder.getDetailLines();
                            // An alarm id above zero is updated in place; zero or less adds a new
                            // alarm synchronously and stores its returned id on the state, so the
                            // next pick updates instead of adding again.
                            if (reminderState.alarmId > 0) {
                                ReminderRequests.updateReminder(reminderState.alarmId, detailLines[0], time, detailLines[1], detailLines[2], null, 0, true, true, 22609923, null);
                            } else {
                                reminderState.alarmId = ReminderRequests.addReminderSync(detailLines[0], time, detailLines[1], detailLines[2], null, 0, true, true, 22609923);
                            }
                            ReminderStatus reminderStatus = new ReminderStatus();
                            reminderStatus.id = reminderState.id;
                            reminderStatus.remindTime = reminderState.remindTime;
                            reminderStatus.alarmId = reminderState.alarmId;
                            reminderStatus.active = reminderState.active;
                            ToDoDao.updateToDo(reminderStatus);
                        } else {
                            uilib.components.ToastUtil.showToast(TodoAlarmPage.this.getActivity(), NorleZoPlugin.getInstance().getString(R.string.b8));
                        }
                    }

                    // Closing the picker without a choice leaves the state and the alarm
                    // unchanged.
                    @Override
                    public void cancel() {
                    }
                };
                this.timePicker = new DateTimePickerDialog(getActivity(), listener, currentTimeMillis, reminder.getExpireTime(), title, content);
                // The initial text is formatted with the same pattern the listener parses, so an
                // unchanged pick round-trips to the same minute, with seconds and milliseconds
                // dropped.
                this.timePicker.setInitialTime(DateUtil.formatLongWithPattern(initialTime, "yyyy年MM月dd日HH:mm"));
                this.timePicker.setOptions(true, true);
                this.timePicker.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses a still-showing picker before the base teardown, so its window is not left
        // attached after the activity goes away.
        if (this.timePicker != null && this.timePicker.isShowing()) {
            this.timePicker.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Builds the type 1 card from the parcel payload. Fetch code, name and address are set only
     * when non-empty; otherwise the layout's own text stays.
     */
    private void addExpressCard(final ReminderState reminderState) {
        ParcelInfo parcelInfo = ((ParcelReminder) reminderState.reminder).parcel;
        View card = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.a, null);
        QTextView titleView = (QTextView) NorleZoPlugin.findView(card, R.id.d);
        titleView.setText("快递待领取");
        QTextView fetchCodeView = (QTextView) NorleZoPlugin.findView(card, R.id.e);
        if (!TextUtils.isEmpty(parcelInfo.fetchCode)) {
            fetchCodeView.setText(parcelInfo.fetchCode);
        } else {
            // With no fetch code, both the code view and view f are hidden rather than left with
            // layout text.
            fetchCodeView.setVisibility(View.GONE);
            NorleZoPlugin.findView(card, R.id.f).setVisibility(View.GONE);
        }
        QTextView nameView = (QTextView) NorleZoPlugin.findView(card, R.id.g);
        if (!TextUtils.isEmpty(parcelInfo.name)) {
            nameView.setText(parcelInfo.name);
        }
        QTextView addressView = (QTextView) NorleZoPlugin.findView(card, R.id.h);
        if (!TextUtils.isEmpty(parcelInfo.address)) {
            addressView.setText(parcelInfo.address);
        }
        // Adds the card at full width and content height, with the same parameters used in every
        // builder.
        this.cardContainer.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (reminderState.active) {
            this.statusView.setText("待领取");
        } else {
            this.statusView.setText("已过期");
        }
        // A saved remind time is shown through format string a7. Without one, this card shows
        // plain string a4 instead of falling back to the notify time as the travel, train and
        // movie cards do.
        if (reminderState.remindTime > 0) {
            this.remindTimeView.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(reminderState.remindTime)));
        } else {
            this.remindTimeView.setText(NorleZoPlugin.getInstance().getString(R.string.a4));
        }
        // A tap opens the picker for this same state object, so a time saved there becomes the
        // starting point of the next tap.
        this.remindTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TodoAlarmPage.this.showTimePicker(reminderState);
            }
        });
    }

    /**
     * Builds the type 2 card from the flight payload. The title joins airline and flight number
     * with a space: with no airline it is a space followed by the number, and with neither it is
     * empty.
     */
    private void addTravelCard(final ReminderState reminderState) {
        FlightInfo flightInfo = ((FlightReminder) reminderState.reminder).flight;
        View card = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.b, null);
        QTextView titleView = (QTextView) NorleZoPlugin.findView(card, R.id.d);
        String title = !TextUtils.isEmpty(flightInfo.airline) ? "" + flightInfo.airline : "";
        if (!TextUtils.isEmpty(flightInfo.flightNumber)) {
            title = title + " " + flightInfo.flightNumber;
        }
        titleView.setText(title);
        QTextView departureCityView = (QTextView) NorleZoPlugin.findView(card, R.id.l);
        if (!TextUtils.isEmpty(flightInfo.departureCity)) {
            departureCityView.setText(flightInfo.departureCity);
        }
        QTextView departureAirportView = (QTextView) NorleZoPlugin.findView(card, R.id.m);
        if (!TextUtils.isEmpty(flightInfo.departureAirport)) {
            departureAirportView.setText(flightInfo.departureAirport);
        }
        QTextView destinationCityView = (QTextView) NorleZoPlugin.findView(card, R.id.o);
        if (!TextUtils.isEmpty(flightInfo.destinationCity)) {
            destinationCityView.setText(flightInfo.destinationCity);
        }
        QTextView destinationAirportView = (QTextView) NorleZoPlugin.findView(card, R.id.p);
        if (!TextUtils.isEmpty(flightInfo.destinationAirport)) {
            destinationAirportView.setText(flightInfo.destinationAirport);
        }
        QTextView departureDateView = (QTextView) NorleZoPlugin.findView(card, R.id.s);
        QTextView departureTimeView = (QTextView) NorleZoPlugin.findView(card, R.id.r);
        // Departure date and time are filled only for a positive timestamp, otherwise the layout
        // text stays; arrival views are hidden outright when the arrival time is not positive.
        if (flightInfo.departureTime > 0) {
            departureDateView.setText(DateUtil.formatMonthDay(flightInfo.departureTime));
            departureTimeView.setText(DateUtil.formatTimeOfDay(flightInfo.departureTime));
        }
        QTextView arrivalDateView = (QTextView) NorleZoPlugin.findView(card, R.id.v);
        QTextView arrivalTimeView = (QTextView) NorleZoPlugin.findView(card, R.id.u);
        if (flightInfo.arrivalTime > 0) {
            arrivalDateView.setText(DateUtil.formatMonthDay(flightInfo.arrivalTime));
            arrivalTimeView.setText(DateUtil.formatTimeOfDay(flightInfo.arrivalTime));
        } else {
            arrivalDateView.setVisibility(View.GONE);
            arrivalTimeView.setVisibility(View.GONE);
        }
        this.cardContainer.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (reminderState.active) {
            this.statusView.setText("已出票");
        } else {
            this.statusView.setText("已过期");
        }
        // Without a saved remind time, the reminder's notify time is shown through the same a7
        // format, so this view always shows a time.
        if (reminderState.remindTime > 0) {
            this.remindTimeView.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(reminderState.remindTime)));
        } else {
            this.remindTimeView.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(reminderState.reminder.getNotifyTime())));
        }
        this.remindTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TodoAlarmPage.this.showTimePicker(reminderState);
            }
        });
    }

    /**
     * Builds the type 9 card from the train payload. Each value view has a label view, and both
     * are set visible or gone together in every branch, so the result does not depend on the
     * layout's default visibility.
     */
    private void addTrainCard(final ReminderState reminderState) {
        TrainInfo trainInfo = ((TrainReminder) reminderState.reminder).trainInfo;
        View card = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.f, null);
        QTextView titleView = (QTextView) NorleZoPlugin.findView(card, R.id.d);
        QTextView stationValue = (QTextView) NorleZoPlugin.findView(card, R.id.ab);
        QTextView stationLabel = (QTextView) NorleZoPlugin.findView(card, R.id.ac);
        QTextView timeValue = (QTextView) NorleZoPlugin.findView(card, R.id.q);
        QTextView timeLabel = (QTextView) NorleZoPlugin.findView(card, R.id.ae);
        QTextView seatValue = (QTextView) NorleZoPlugin.findView(card, R.id.a6);
        QTextView seatLabel = (QTextView) NorleZoPlugin.findView(card, R.id.ad);
        // The fixed title gets the train number appended after a space when one is present.
        if (!TextUtils.isEmpty(trainInfo.trainNo)) {
            titleView.setText("火车待出发 " + trainInfo.trainNo);
        } else {
            titleView.setText("火车待出发");
        }
        if (!TextUtils.isEmpty(trainInfo.startStation)) {
            stationValue.setText(trainInfo.startStation);
            stationValue.setVisibility(View.VISIBLE);
            stationLabel.setVisibility(View.VISIBLE);
        } else {
            stationValue.setVisibility(View.GONE);
            stationLabel.setVisibility(View.GONE);
        }
        if (trainInfo.startTime > 0) {
            // The start time is shown as formatDateWeekday output and formatTimeOfDay output
            // joined by a space.
            timeValue.setText(DateUtil.formatDateWeekday(trainInfo.startTime) + " " + DateUtil.formatTimeOfDay(trainInfo.startTime));
            timeValue.setVisibility(View.VISIBLE);
            timeLabel.setVisibility(View.VISIBLE);
        } else {
            timeValue.setVisibility(View.GONE);
            timeLabel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(trainInfo.seatType)) {
            seatValue.setText(trainInfo.seatType);
            seatValue.setVisibility(View.VISIBLE);
            seatLabel.setVisibility(View.VISIBLE);
        } else {
            seatValue.setVisibility(View.GONE);
            seatLabel.setVisibility(View.GONE);
        }
        this.cardContainer.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (reminderState.active) {
            this.statusView.setText("已出票");
        } else {
            this.statusView.setText("已过期");
        }
        if (reminderState.remindTime > 0) {
            this.remindTimeView.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(reminderState.remindTime)));
        } else {
            this.remindTimeView.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(reminderState.reminder.getNotifyTime())));
        }
        this.remindTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TodoAlarmPage.this.showTimePicker(reminderState);
            }
        });
    }

    /**
     * Builds the type 13 card from the movie payload, titled by the movie name or, when that is
     * empty, by a fixed text.
     */
    private void addMovieCard(final ReminderState reminderState) {
        boolean showSeat = true;
        MovieInfo movieInfo = ((MovieReminder) reminderState.reminder).movie;
        View card = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.d, null);
        QTextView titleView = (QTextView) NorleZoPlugin.findView(card, R.id.d);
        QTextView orderNumberValue = (QTextView) NorleZoPlugin.findView(card, R.id.a0);
        QTextView orderNumberLabel = (QTextView) NorleZoPlugin.findView(card, R.id.a1);
        QTextView codeValue = (QTextView) NorleZoPlugin.findView(card, R.id.a2);
        QTextView codeLabel = (QTextView) NorleZoPlugin.findView(card, R.id.a3);
        QTextView timeValue = (QTextView) NorleZoPlugin.findView(card, R.id.q);
        QTextView timeLabel = (QTextView) NorleZoPlugin.findView(card, R.id.a4);
        QTextView addressView = (QTextView) NorleZoPlugin.findView(card, R.id.a5);
        QTextView seatView = (QTextView) NorleZoPlugin.findView(card, R.id.a6);
        if (!TextUtils.isEmpty(movieInfo.movieName)) {
            titleView.setText(movieInfo.movieName);
        } else {
            titleView.setText("电影购票成功");
        }
        // A ticket code takes precedence: the order-number pair is hidden, and the code pair shows
        // the ticket code, its label naming the platform in parentheses when one is known.
        if (!TextUtils.isEmpty(movieInfo.ticketCode)) {
            orderNumberValue.setVisibility(View.GONE);
            orderNumberLabel.setVisibility(View.GONE);
            codeValue.setText(movieInfo.ticketCode);
            codeValue.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(movieInfo.platformName)) {
                codeLabel.setText("兑换码 (" + movieInfo.platformName + ")");
            } else {
                codeLabel.setText("兑换码");
            }
            codeValue.setVisibility(View.VISIBLE);
            codeLabel.setVisibility(View.VISIBLE);
        } else {
            // Without a ticket code, the order-number pair shows the bill number, else the serial
            // number, else is hidden; the code pair then shows the auth code or is hidden. For
            // example, an empty billNo, a set serialNumber and an empty authCode leave only the
            // serial-number row.
            codeValue.setVisibility(View.VISIBLE);
            codeLabel.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(movieInfo.billNo)) {
                orderNumberValue.setText(movieInfo.billNo);
                orderNumberLabel.setText("订单号");
                orderNumberValue.setVisibility(View.VISIBLE);
                orderNumberLabel.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(movieInfo.serialNumber)) {
                orderNumberValue.setText(movieInfo.serialNumber);
                orderNumberLabel.setText("序列号");
                orderNumberValue.setVisibility(View.VISIBLE);
                orderNumberLabel.setVisibility(View.VISIBLE);
            } else {
                orderNumberValue.setVisibility(View.GONE);
                orderNumberLabel.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(movieInfo.authCode)) {
                codeValue.setText(movieInfo.authCode);
                codeLabel.setText("验证码");
                codeValue.setVisibility(View.VISIBLE);
                codeLabel.setVisibility(View.VISIBLE);
            } else {
                codeValue.setVisibility(View.GONE);
                codeLabel.setVisibility(View.GONE);
            }
        }
        if (movieInfo.startTime > 0) {
            timeValue.setText(DateUtil.formatDateTime(movieInfo.startTime));
            timeLabel.setText("放映时间");
            timeValue.setVisibility(View.VISIBLE);
            timeLabel.setVisibility(View.VISIBLE);
        } else {
            timeValue.setVisibility(View.GONE);
            timeLabel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(movieInfo.address)) {
            addressView.setText(movieInfo.address);
            addressView.setVisibility(View.VISIBLE);
        } else {
            addressView.setVisibility(View.GONE);
        }
        // showSeat becomes false only for an empty seat string, and the seat view's visibility
        // follows it.
        if (!TextUtils.isEmpty(movieInfo.seat)) {
            seatView.setText(movieInfo.seat);
        } else {
            showSeat = false;
        }
        if (showSeat) {
            seatView.setVisibility(View.VISIBLE);
        } else {
            seatView.setVisibility(View.GONE);
        }
        this.cardContainer.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (reminderState.active) {
            this.statusView.setText("已出票");
        } else {
            this.statusView.setText("已过期");
        }
        if (reminderState.remindTime > 0) {
            this.remindTimeView.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(reminderState.remindTime)));
        } else {
            this.remindTimeView.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(reminderState.reminder.getNotifyTime())));
        }
        this.remindTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TodoAlarmPage.this.showTimePicker(reminderState);
            }
        });
    }

    /**
     * Builds the type 4 card from the hotel payload.
     */
    private void addHotelCard(final ReminderState reminderState) {
        HotelInfo hotelInfo = ((HotelReminder) reminderState.reminder).hotel;
        View card = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.c, null);
        QTextView titleView = (QTextView) NorleZoPlugin.findView(card, R.id.d);
        QTextView nameValue = (QTextView) NorleZoPlugin.findView(card, R.id.w);
        QTextView nameLabel = (QTextView) NorleZoPlugin.findView(card, R.id.x);
        QTextView roomView = (QTextView) NorleZoPlugin.findView(card, R.id.y);
        QTextView checkInView = (QTextView) NorleZoPlugin.findView(card, R.id.z);
        if (!TextUtils.isEmpty(hotelInfo.hotelName)) {
            // The title shows the hotel name without its parenthesized suffix
            String shortName = hotelInfo.hotelName;
            if (hotelInfo.hotelName.contains("(") || hotelInfo.hotelName.contains("（")) {
                int fullWidthIndex = hotelInfo.hotelName.indexOf("（");
                // The cut is at the first full-width parenthesis, or at the ASCII one when there
                // is no full-width one or it sits at index 0. A name with a full-width one at
                // index 5 is cut to five characters; a name with only an ASCII one at index 3 is
                // cut to three; a name starting with a full-width one and holding no ASCII one
                // gets -1 and keeps its full text.
                int cutIndex = fullWidthIndex <= 0 ? hotelInfo.hotelName.indexOf("(") : fullWidthIndex;
                if (cutIndex >= 0) {
                    shortName = hotelInfo.hotelName.substring(0, cutIndex);
                }
            }
            titleView.setText(shortName);
            nameValue.setText(hotelInfo.hotelName);
            nameValue.setVisibility(View.VISIBLE);
        } else {
            nameValue.setVisibility(View.GONE);
        }
        // The label beside the name shows the locator when present, otherwise a fixed label text;
        // it is made visible in both cases.
        if (!TextUtils.isEmpty(hotelInfo.locator)) {
            nameLabel.setText(hotelInfo.locator);
            nameLabel.setVisibility(View.VISIBLE);
        } else {
            nameLabel.setText("酒店名称");
            nameLabel.setVisibility(View.VISIBLE);
        }
        // Room text joins room type and days with a space: with only days it starts with a space,
        // and with neither the row is hidden.
        String roomText = "";
        if (!TextUtils.isEmpty(hotelInfo.roomType)) {
            roomText = "" + hotelInfo.roomType;
        }
        if (!TextUtils.isEmpty(hotelInfo.days)) {
            roomText = roomText + " " + hotelInfo.days;
        }
        if (!TextUtils.isEmpty(roomText)) {
            roomView.setText(roomText);
            roomView.setVisibility(View.VISIBLE);
        } else {
            roomView.setVisibility(View.GONE);
        }
        String checkInText = "";
        // Check-in text stays empty, which hides its view, unless the check-in time is positive.
        if (hotelInfo.checkInTime > 0) {
            checkInText = DateUtil.formatDateWeekday(hotelInfo.checkInTime) + " " + DateUtil.formatTimeOfDay(hotelInfo.checkInTime);
        }
        if (!TextUtils.isEmpty(checkInText)) {
            checkInView.setText(checkInText);
            checkInView.setVisibility(View.VISIBLE);
        } else {
            checkInView.setVisibility(View.GONE);
        }
        // The inactive state uses a text of its own here rather than the expired text that the
        // other cards share.
        if (reminderState.active) {
            this.statusView.setText("待入住");
        } else {
            this.statusView.setText("已入住");
        }
        this.cardContainer.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Like the express card, shows string a4 rather than the notify time when no remind time
        // is saved.
        if (reminderState.remindTime > 0) {
            this.remindTimeView.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(reminderState.remindTime)));
        } else {
            this.remindTimeView.setText(NorleZoPlugin.getInstance().getString(R.string.a4));
        }
        this.remindTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TodoAlarmPage.this.showTimePicker(reminderState);
            }
        });
    }

    /**
     * Builds the type 14 card from the express payload. Company and tracking number each show with
     * a fixed label or hide together with it, and the title keeps the layout text when the name is
     * empty.
     */
    private void addLogisticsCard(final ReminderState reminderState) {
        ExpressInfo expressInfo = ((ExpressReminder) reminderState.reminder).express;
        View card = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.e, null);
        QTextView titleView = (QTextView) NorleZoPlugin.findView(card, R.id.d);
        QTextView companyValue = (QTextView) NorleZoPlugin.findView(card, R.id.a7);
        QTextView companyLabel = (QTextView) NorleZoPlugin.findView(card, R.id.a8);
        QTextView logisticsNumberValue = (QTextView) NorleZoPlugin.findView(card, R.id.a9);
        QTextView logisticsNumberLabel = (QTextView) NorleZoPlugin.findView(card, R.id.a_);
        if (!TextUtils.isEmpty(expressInfo.expressName)) {
            titleView.setText(expressInfo.expressName);
        }
        if (!TextUtils.isEmpty(expressInfo.company)) {
            companyValue.setText(expressInfo.company);
            companyLabel.setText("发货公司");
            companyValue.setVisibility(View.VISIBLE);
            companyLabel.setVisibility(View.VISIBLE);
        } else {
            companyValue.setVisibility(View.GONE);
            companyLabel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(expressInfo.trackingNo)) {
            logisticsNumberValue.setText(expressInfo.trackingNo);
            logisticsNumberLabel.setText("物流单号");
            logisticsNumberValue.setVisibility(View.VISIBLE);
            logisticsNumberLabel.setVisibility(View.VISIBLE);
        } else {
            logisticsNumberValue.setVisibility(View.GONE);
            logisticsNumberLabel.setVisibility(View.GONE);
        }
        this.cardContainer.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (reminderState.active) {
            this.statusView.setText("待领取");
        } else {
            this.statusView.setText("已过期");
        }
        // This card shows the fixed string a3 and disables the remind-time view without a click
        // listener, so no picker can be opened from it.
        this.remindTimeView.setText(NorleZoPlugin.getInstance().getString(R.string.a3));
        this.remindTimeView.setEnabled(false);
    }
}
