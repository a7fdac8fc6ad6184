/*
 * A page with a single button that switches the automatic-deletion setting in ScenePrefs.
 * Switching it off happens at once and restores the button's text and style. Switching it on goes
 * through a confirm dialog. The dialog updates the button, sends a "finish_activity_action"
 * broadcast, and starts a background task that stores the setting, removes the reminders of the
 * queried to-dos, clears the unread notice, deletes all NorleZo and to-do rows and reports an
 * action. A loading dialog stays up until that task ends.
 */
package norlezo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;

import java.util.ArrayList;
import java.util.Iterator;

import tcs.ActionReporter;
import tcs.ButtonModel;
import tcs.MainHandler;
import tcs.TaskService;

import uilib.components.ConfirmDialog;
import uilib.components.LoadingDialog;
import uilib.components.QButton;
import uilib.frame.BasePage;
import uilib.templates.ButtonTemplate;

public class TodoClosePage extends BasePage {
    private Handler mHandler;
    private ButtonTemplate template;

    public uilib.frame.BaseTemplate createContent() {
        ArrayList<ButtonModel> actions = new ArrayList();
        boolean isAutoDelete = ScenePrefs.getInstance().isAutoDeleteEnabled();
        NorleZoPlugin.getInstance().getString(R.string.ap);
        String buttonText;
        int style;
        // The label and style come from the stored setting: enabled gives R.string.aq with type
        // 19, disabled gives R.string.ap with type 17. The click handler and the dialog set the
        // same pairs, so the button stays in step with the preference.
        if (isAutoDelete) {
            buttonText = NorleZoPlugin.getInstance().getString(R.string.aq);
            style = 19;
        } else {
            buttonText = NorleZoPlugin.getInstance().getString(R.string.ap);
            style = 17;
        }
        ButtonModel toggleButton = new ButtonModel(buttonText, style);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the preference at click time rather than the value captured when the
                // button was built.
                if (!ScenePrefs.getInstance().isAutoDeleteEnabled()) {
                    TodoClosePage.this.showConfirmDialog();
                } else {
                    ScenePrefs.getInstance().setAutoDeleteEnabled(false);
                    String buttonText = NorleZoPlugin.getInstance().getString(R.string.ap);
                    // actions holds only this one button, so index 0 is the toggle.
                    QButton button = TodoClosePage.this.template.getButtonBar().getButton(0);
                    button.setText(buttonText);
                    button.setButtonByType(17);
                }
            }
        });
        actions.add(toggleButton);
        this.template = new ButtonTemplate(getActivity(), NorleZoPlugin.getInstance().getString(R.string.ai), actions);
        this.template.setBackButtonVisible(false);
        return this.template;
    }

    public TodoClosePage(Context context) {
        super(context, R.layout.a2);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by the background task in showConfirmDialog to dismiss the loading dialog on the
        // main looper.
        this.mHandler = new MainHandler(Looper.getMainLooper());
    }

    public void showConfirmDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(NorleZoPlugin.getInstance().getString(R.string.ag));
        dialog.setMessage(NorleZoPlugin.getInstance().getString(R.string.ah));
        dialog.setNegativeButton(NorleZoPlugin.getInstance().getString(R.string.aa), new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(NorleZoPlugin.getInstance().getString(R.string.a_), new View.OnClickListener() {
            public void onClick(View v) {
                // The button changes at once, while the preference itself is written inside the
                // background task.
                dialog.dismiss();
                final LoadingDialog progressDialog = new LoadingDialog(TodoClosePage.this.getActivity());
                progressDialog.show();
                String buttonText = NorleZoPlugin.getInstance().getString(R.string.aq);
                QButton button = TodoClosePage.this.template.getButtonBar().getButton(0);
                button.setText(buttonText);
                button.setButtonByType(19);
                TodoClosePage.this.getActivity().sendBroadcast(new Intent("finish_activity_action"));
                ((TaskService) PiNorleZo.getInstance().getPluginContext().getService(4)).addTask(new Runnable() {
                    public void run() {
                        ScenePrefs.getInstance().setAutoDeleteEnabled(true);
                        ArrayList<ReminderStatus> statuses = ToDoDao.queryToDos(true);
                        ArrayList<Integer> ids = new ArrayList();
                        Iterator statusIterator = statuses.iterator();
                        while (statusIterator.hasNext()) {
                            ids.add(Integer.valueOf(((ReminderStatus) statusIterator.next()).alarmId));
                        }
                        ReminderRequests.removeReminders(ids);
                        ReminderNotifier.cancelUnreadNotice();
                        NorleZoDao.deleteAll();
                        ToDoDao.deleteAll();
                        ActionReporter.report(PiNorleZo.getInstance().getPluginContext(), 264523, 4);
                        // The dialog is dismissed through the main-looper handler because this
                        // runnable runs on a TaskService thread.
                        TodoClosePage.this.mHandler.post(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }, "close to do");
            }
        });
        dialog.show();
    }
}
