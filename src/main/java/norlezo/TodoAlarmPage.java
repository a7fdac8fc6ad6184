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
    private DateTimePickerDialog timePicker;
    private final String datePattern;
    private LinearLayout cardContainer;
    private QTextView statusView;
    private QTextView remindTimeView;
    private Handler mHandler;

    public TodoAlarmPage(Context context) {
        super(context, R.layout.a3);
        this.datePattern = "yyyy年MM月dd日HH:mm";
    }

    public uilib.frame.TitleBar createTitleBar() {
        return new uilib.templates.TitleBarTemplate(getActivity(), NorleZoPlugin.getInstance().getString(R.string.b4));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PiNorleZo.getInstance().addActivity(new WeakReference(this));
        this.cardContainer = (LinearLayout) NorleZoPlugin.findView(this, R.id.d2);
        this.statusView = (QTextView) NorleZoPlugin.findView(this, R.id.d3);
        this.remindTimeView = (QTextView) NorleZoPlugin.findView(this, R.id.d4);
        this.mHandler = new MainHandler(Looper.getMainLooper());
        final int intExtra = getActivity().getIntent().getIntExtra("alarm_id", -1);
        reportJumpFromPlugin();
        if (intExtra < 0) {
            getActivity().finish();
        } else {
            ((ThreadPoolService) NorleZoEnv.getPluginContext().getService(4)).addTask(new Runnable() {
                @Override
                public void run() {
                    ReminderState reminderState = null;
                    if (intExtra >= 0) {
                        reminderState = ToDoDao.getToDoByAlarmId(intExtra);
                    }
                    if (reminderState == null) {
                        TodoAlarmPage.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TodoAlarmPage.this.getActivity().finish();
                            }
                        });
                    } else {
                        final ReminderState loadedState = reminderState;
                        TodoAlarmPage.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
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
        int intExtra;
        Intent intent = getActivity().getIntent();
        if (intent != null && (intExtra = intent.getIntExtra("jump_to_other_plugin_from_key", -1)) != -1) {
            StatReporter.report(PiNorleZo.getInstance().getPluginContext(), 264525, String.valueOf(intExtra), 4);
        }
    }

    public void showTimePicker(final ReminderState reminderState) {
        if (reminderState != null && (this.timePicker == null || !this.timePicker.isShowing())) {
            final Reminder reminder = reminderState.reminder;
            if (reminder != null) {
                String string = NorleZoPlugin.getInstance().getString(R.string.av);
                String title = reminder.getTitle();
                long initialTime = reminderState.lastTime;
                if (initialTime <= 0) {
                    initialTime = reminder.getNotifyTime();
                }
                long currentTimeMillis = System.currentTimeMillis();
                DateTimePickerDialog.OnTimeSelectedListener listener = new DateTimePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(String str) {
                        long parseWithPattern = DateUtil.parseWithPattern(str, "yyyy年MM月dd日HH:mm");
                        long expireTime = reminder.getExpireTime();
                        if (parseWithPattern <= System.currentTimeMillis()) {
                            uilib.components.ToastUtil.showToast(TodoAlarmPage.this.getActivity(), NorleZoPlugin.getInstance().getString(R.string.b7));
                        } else if (expireTime <= 0 || parseWithPattern < expireTime) {
                            reminderState.lastTime = parseWithPattern;
                            String[] detailLines = reminder.getDetailLines();
                            if (reminderState.status > 0) {
                                ReminderRequests.updateReminder(reminderState.status, detailLines[0], parseWithPattern, detailLines[1], detailLines[2], null, 0, true, true, 22609923, null);
                            } else {
                                int addReminderSync = ReminderRequests.addReminderSync(detailLines[0], parseWithPattern, detailLines[1], detailLines[2], null, 0, true, true, 22609923);
                                reminderState.status = addReminderSync;
                            }
                            ReminderStatus reminderStatus = new ReminderStatus();
                            reminderStatus.id = reminderState.id;
                            reminderStatus.lastTime = reminderState.lastTime;
                            reminderStatus.status = reminderState.status;
                            reminderStatus.active = reminderState.active;
                            ToDoDao.updateToDo(reminderStatus);
                        } else {
                            uilib.components.ToastUtil.showToast(TodoAlarmPage.this.getActivity(), NorleZoPlugin.getInstance().getString(R.string.b8));
                        }
                    }

                    @Override
                    public void cancel() {
                    }
                };
                this.timePicker = new DateTimePickerDialog(getActivity(), listener, currentTimeMillis, reminder.getExpireTime(), string, title);
                this.timePicker.setInitialTime(DateUtil.formatLongWithPattern(initialTime, "yyyy年MM月dd日HH:mm"));
                this.timePicker.setOptions(true, true);
                this.timePicker.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (this.timePicker != null && this.timePicker.isShowing()) {
            this.timePicker.dismiss();
        }
        super.onDestroy();
    }

    private void addExpressCard(final ReminderState reminderState) {
        ParcelInfo parcelInfo = ((ParcelReminder) reminderState.reminder).parcel;
        View inflate = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.a, null);
        QTextView qTextView = (QTextView) NorleZoPlugin.findView(inflate, R.id.d);
        qTextView.setText("快递待领取");
        QTextView qTextView2 = (QTextView) NorleZoPlugin.findView(inflate, R.id.e);
        if (!TextUtils.isEmpty(parcelInfo.fetchCode)) {
            qTextView2.setText(parcelInfo.fetchCode);
        } else {
            qTextView2.setVisibility(8);
            NorleZoPlugin.findView(inflate, R.id.f).setVisibility(8);
        }
        QTextView qTextView3 = (QTextView) NorleZoPlugin.findView(inflate, R.id.g);
        if (!TextUtils.isEmpty(parcelInfo.name)) {
            qTextView3.setText(parcelInfo.name);
        }
        QTextView qTextView4 = (QTextView) NorleZoPlugin.findView(inflate, R.id.h);
        if (!TextUtils.isEmpty(parcelInfo.address)) {
            qTextView4.setText(parcelInfo.address);
        }
        this.cardContainer.addView(inflate, new LinearLayout.LayoutParams(-1, -2));
        if (reminderState.active) {
            this.statusView.setText("待领取");
        } else {
            this.statusView.setText("已过期");
        }
        if (reminderState.lastTime > 0) {
            this.remindTimeView.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(reminderState.lastTime)));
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

    private void addTravelCard(final ReminderState reminderState) {
        FlightInfo flightInfo = ((FlightReminder) reminderState.reminder).flight;
        View inflate = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.b, null);
        QTextView qTextView = (QTextView) NorleZoPlugin.findView(inflate, R.id.d);
        String str = !TextUtils.isEmpty(flightInfo.airline) ? "" + flightInfo.airline : "";
        if (!TextUtils.isEmpty(flightInfo.flightNumber)) {
            str = str + " " + flightInfo.flightNumber;
        }
        qTextView.setText(str);
        QTextView qTextView2 = (QTextView) NorleZoPlugin.findView(inflate, R.id.l);
        if (!TextUtils.isEmpty(flightInfo.departureCity)) {
            qTextView2.setText(flightInfo.departureCity);
        }
        QTextView qTextView3 = (QTextView) NorleZoPlugin.findView(inflate, R.id.m);
        if (!TextUtils.isEmpty(flightInfo.departureAirport)) {
            qTextView3.setText(flightInfo.departureAirport);
        }
        QTextView qTextView4 = (QTextView) NorleZoPlugin.findView(inflate, R.id.o);
        if (!TextUtils.isEmpty(flightInfo.destinationCity)) {
            qTextView4.setText(flightInfo.destinationCity);
        }
        QTextView qTextView5 = (QTextView) NorleZoPlugin.findView(inflate, R.id.p);
        if (!TextUtils.isEmpty(flightInfo.destinationAirport)) {
            qTextView5.setText(flightInfo.destinationAirport);
        }
        QTextView qTextView6 = (QTextView) NorleZoPlugin.findView(inflate, R.id.s);
        QTextView qTextView7 = (QTextView) NorleZoPlugin.findView(inflate, R.id.r);
        if (flightInfo.departureTime > 0) {
            qTextView6.setText(DateUtil.formatMonthDay(flightInfo.departureTime));
            qTextView7.setText(DateUtil.formatTimeOfDay(flightInfo.departureTime));
        }
        QTextView qTextView8 = (QTextView) NorleZoPlugin.findView(inflate, R.id.v);
        QTextView qTextView9 = (QTextView) NorleZoPlugin.findView(inflate, R.id.u);
        if (flightInfo.arrivalTime > 0) {
            qTextView8.setText(DateUtil.formatMonthDay(flightInfo.arrivalTime));
            qTextView9.setText(DateUtil.formatTimeOfDay(flightInfo.arrivalTime));
        } else {
            qTextView8.setVisibility(8);
            qTextView9.setVisibility(8);
        }
        this.cardContainer.addView(inflate, new LinearLayout.LayoutParams(-1, -2));
        if (reminderState.active) {
            this.statusView.setText("已出票");
        } else {
            this.statusView.setText("已过期");
        }
        if (reminderState.lastTime > 0) {
            this.remindTimeView.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(reminderState.lastTime)));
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

    private void addTrainCard(final ReminderState reminderState) {
        TrainInfo trainInfo = ((TrainReminder) reminderState.reminder).trainInfo;
        View inflate = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.f, null);
        QTextView qTextView = (QTextView) NorleZoPlugin.findView(inflate, R.id.d);
        QTextView qTextView2 = (QTextView) NorleZoPlugin.findView(inflate, R.id.ab);
        QTextView qTextView3 = (QTextView) NorleZoPlugin.findView(inflate, R.id.ac);
        QTextView qTextView4 = (QTextView) NorleZoPlugin.findView(inflate, R.id.q);
        QTextView qTextView5 = (QTextView) NorleZoPlugin.findView(inflate, R.id.ae);
        QTextView qTextView6 = (QTextView) NorleZoPlugin.findView(inflate, R.id.a6);
        QTextView qTextView7 = (QTextView) NorleZoPlugin.findView(inflate, R.id.ad);
        if (!TextUtils.isEmpty(trainInfo.trainNo)) {
            qTextView.setText("火车待出发 " + trainInfo.trainNo);
        } else {
            qTextView.setText("火车待出发");
        }
        if (!TextUtils.isEmpty(trainInfo.startStation)) {
            qTextView2.setText(trainInfo.startStation);
            qTextView2.setVisibility(0);
            qTextView3.setVisibility(0);
        } else {
            qTextView2.setVisibility(8);
            qTextView3.setVisibility(8);
        }
        if (trainInfo.startTime > 0) {
            qTextView4.setText(DateUtil.formatDateWeekday(trainInfo.startTime) + " " + DateUtil.formatTimeOfDay(trainInfo.startTime));
            qTextView4.setVisibility(0);
            qTextView5.setVisibility(0);
        } else {
            qTextView4.setVisibility(8);
            qTextView5.setVisibility(8);
        }
        if (!TextUtils.isEmpty(trainInfo.seatType)) {
            qTextView6.setText(trainInfo.seatType);
            qTextView6.setVisibility(0);
            qTextView7.setVisibility(0);
        } else {
            qTextView6.setVisibility(8);
            qTextView7.setVisibility(8);
        }
        this.cardContainer.addView(inflate, new LinearLayout.LayoutParams(-1, -2));
        if (reminderState.active) {
            this.statusView.setText("已出票");
        } else {
            this.statusView.setText("已过期");
        }
        if (reminderState.lastTime > 0) {
            this.remindTimeView.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(reminderState.lastTime)));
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

    private void addMovieCard(final ReminderState reminderState) {
        boolean showSeat = true;
        MovieInfo movieInfo = ((MovieReminder) reminderState.reminder).movie;
        View inflate = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.d, null);
        QTextView qTextView = (QTextView) NorleZoPlugin.findView(inflate, R.id.d);
        QTextView qTextView2 = (QTextView) NorleZoPlugin.findView(inflate, R.id.a0);
        QTextView qTextView3 = (QTextView) NorleZoPlugin.findView(inflate, R.id.a1);
        QTextView qTextView4 = (QTextView) NorleZoPlugin.findView(inflate, R.id.a2);
        QTextView qTextView5 = (QTextView) NorleZoPlugin.findView(inflate, R.id.a3);
        QTextView qTextView6 = (QTextView) NorleZoPlugin.findView(inflate, R.id.q);
        QTextView qTextView7 = (QTextView) NorleZoPlugin.findView(inflate, R.id.a4);
        QTextView qTextView8 = (QTextView) NorleZoPlugin.findView(inflate, R.id.a5);
        QTextView qTextView9 = (QTextView) NorleZoPlugin.findView(inflate, R.id.a6);
        if (!TextUtils.isEmpty(movieInfo.movieName)) {
            qTextView.setText(movieInfo.movieName);
        } else {
            qTextView.setText("电影购票成功");
        }
        if (!TextUtils.isEmpty(movieInfo.ticketCode)) {
            qTextView2.setVisibility(8);
            qTextView3.setVisibility(8);
            qTextView4.setText(movieInfo.ticketCode);
            qTextView4.setVisibility(0);
            if (!TextUtils.isEmpty(movieInfo.platformName)) {
                qTextView5.setText("兑换码 (" + movieInfo.platformName + ")");
            } else {
                qTextView5.setText("兑换码");
            }
            qTextView4.setVisibility(0);
            qTextView5.setVisibility(0);
        } else {
            qTextView4.setVisibility(0);
            qTextView5.setVisibility(0);
            if (!TextUtils.isEmpty(movieInfo.billNo)) {
                qTextView2.setText(movieInfo.billNo);
                qTextView3.setText("订单号");
                qTextView2.setVisibility(0);
                qTextView3.setVisibility(0);
            } else if (!TextUtils.isEmpty(movieInfo.serialNumber)) {
                qTextView2.setText(movieInfo.serialNumber);
                qTextView3.setText("序列号");
                qTextView2.setVisibility(0);
                qTextView3.setVisibility(0);
            } else {
                qTextView2.setVisibility(8);
                qTextView3.setVisibility(8);
            }
            if (!TextUtils.isEmpty(movieInfo.authCode)) {
                qTextView4.setText(movieInfo.authCode);
                qTextView5.setText("验证码");
                qTextView4.setVisibility(0);
                qTextView5.setVisibility(0);
            } else {
                qTextView4.setVisibility(8);
                qTextView5.setVisibility(8);
            }
        }
        if (movieInfo.startTime > 0) {
            qTextView6.setText(DateUtil.formatDateTime(movieInfo.startTime));
            qTextView7.setText("放映时间");
            qTextView6.setVisibility(0);
            qTextView7.setVisibility(0);
        } else {
            qTextView6.setVisibility(8);
            qTextView7.setVisibility(8);
        }
        if (!TextUtils.isEmpty(movieInfo.address)) {
            qTextView8.setText(movieInfo.address);
            qTextView8.setVisibility(0);
        } else {
            qTextView8.setVisibility(8);
        }
        if (!TextUtils.isEmpty(movieInfo.seat)) {
            qTextView9.setText(movieInfo.seat);
        } else {
            showSeat = false;
        }
        if (showSeat) {
            qTextView9.setVisibility(0);
        } else {
            qTextView9.setVisibility(8);
        }
        this.cardContainer.addView(inflate, new LinearLayout.LayoutParams(-1, -2));
        if (reminderState.active) {
            this.statusView.setText("已出票");
        } else {
            this.statusView.setText("已过期");
        }
        if (reminderState.lastTime > 0) {
            this.remindTimeView.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(reminderState.lastTime)));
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

    private void addHotelCard(final ReminderState reminderState) {
        HotelInfo hotelInfo = ((HotelReminder) reminderState.reminder).hotel;
        View inflate = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.c, null);
        QTextView qTextView = (QTextView) NorleZoPlugin.findView(inflate, R.id.d);
        QTextView qTextView2 = (QTextView) NorleZoPlugin.findView(inflate, R.id.w);
        QTextView qTextView3 = (QTextView) NorleZoPlugin.findView(inflate, R.id.x);
        QTextView qTextView4 = (QTextView) NorleZoPlugin.findView(inflate, R.id.y);
        QTextView qTextView5 = (QTextView) NorleZoPlugin.findView(inflate, R.id.z);
        if (!TextUtils.isEmpty(hotelInfo.hotelName)) {
            // The title shows the hotel name without its parenthesized suffix
            String shortName = hotelInfo.hotelName;
            if (hotelInfo.hotelName.contains("(") || hotelInfo.hotelName.contains("（")) {
                int indexOf = hotelInfo.hotelName.indexOf("（");
                int cutIndex = indexOf <= 0 ? hotelInfo.hotelName.indexOf("(") : indexOf;
                if (cutIndex >= 0) {
                    shortName = hotelInfo.hotelName.substring(0, cutIndex);
                }
            }
            qTextView.setText(shortName);
            qTextView2.setText(hotelInfo.hotelName);
            qTextView2.setVisibility(0);
        } else {
            qTextView2.setVisibility(8);
        }
        if (!TextUtils.isEmpty(hotelInfo.locator)) {
            qTextView3.setText(hotelInfo.locator);
            qTextView3.setVisibility(0);
        } else {
            qTextView3.setText("酒店名称");
            qTextView3.setVisibility(0);
        }
        String str = "";
        if (!TextUtils.isEmpty(hotelInfo.roomType)) {
            str = "" + hotelInfo.roomType;
        }
        if (!TextUtils.isEmpty(hotelInfo.days)) {
            str = str + " " + hotelInfo.days;
        }
        if (!TextUtils.isEmpty(str)) {
            qTextView4.setText(str);
            qTextView4.setVisibility(0);
        } else {
            qTextView4.setVisibility(8);
        }
        String str2 = "";
        if (hotelInfo.checkInTime > 0) {
            str2 = DateUtil.formatDateWeekday(hotelInfo.checkInTime) + " " + DateUtil.formatTimeOfDay(hotelInfo.checkInTime);
        }
        if (!TextUtils.isEmpty(str2)) {
            qTextView5.setText(str2);
            qTextView5.setVisibility(0);
        } else {
            qTextView5.setVisibility(8);
        }
        if (reminderState.active) {
            this.statusView.setText("待入住");
        } else {
            this.statusView.setText("已入住");
        }
        this.cardContainer.addView(inflate, new LinearLayout.LayoutParams(-1, -2));
        if (reminderState.lastTime > 0) {
            this.remindTimeView.setText(String.format(NorleZoPlugin.getInstance().getString(R.string.a7), DateUtil.formatSmart(reminderState.lastTime)));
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

    private void addLogisticsCard(final ReminderState reminderState) {
        ExpressInfo expressInfo = ((ExpressReminder) reminderState.reminder).express;
        View inflate = NorleZoPlugin.getInstance().inflate(getActivity(), R.layout.e, null);
        QTextView titleView = (QTextView) NorleZoPlugin.findView(inflate, R.id.d);
        QTextView qTextView = (QTextView) NorleZoPlugin.findView(inflate, R.id.a7);
        QTextView qTextView2 = (QTextView) NorleZoPlugin.findView(inflate, R.id.a8);
        QTextView qTextView3 = (QTextView) NorleZoPlugin.findView(inflate, R.id.a9);
        QTextView qTextView4 = (QTextView) NorleZoPlugin.findView(inflate, R.id.a_);
        if (!TextUtils.isEmpty(expressInfo.expressName)) {
            titleView.setText(expressInfo.expressName);
        }
        if (!TextUtils.isEmpty(expressInfo.company)) {
            qTextView.setText(expressInfo.company);
            qTextView2.setText("发货公司");
            qTextView.setVisibility(0);
            qTextView2.setVisibility(0);
        } else {
            qTextView.setVisibility(8);
            qTextView2.setVisibility(8);
        }
        if (!TextUtils.isEmpty(expressInfo.trackingNo)) {
            qTextView3.setText(expressInfo.trackingNo);
            qTextView4.setText("物流单号");
            qTextView3.setVisibility(0);
            qTextView4.setVisibility(0);
        } else {
            qTextView3.setVisibility(8);
            qTextView4.setVisibility(8);
        }
        this.cardContainer.addView(inflate, new LinearLayout.LayoutParams(-1, -2));
        if (reminderState.active) {
            this.statusView.setText("待领取");
        } else {
            this.statusView.setText("已过期");
        }
        this.remindTimeView.setText(NorleZoPlugin.getInstance().getString(R.string.a3));
        this.remindTimeView.setEnabled(false);
    }
}
