/*
 * Settings screen for hiding phone contacts, with a switch and a link to the blacklist screen.
 * onCreate finds the views and asks the presenter for the saved setting. onQueryMySettings sets
 * the switch and then listens for changes, sending each change to the presenter on a new thread.
 * When the presenter reports an update with the switch on, onUpdateMySettings asks for contacts
 * permission; if it is granted, it reads the phone's contacts and passes them to
 * presenter.updateContacts.
 */
package com.prilevio.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevio.R;
import com.prilevio.activity.my.presenter.ConcealContactsPresenter;
import com.prilevio.activity.my.view.ConcealContactsView;
import com.prilevio.base.IBaseActivity;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.ToastUtils;
import com.suke.widget.SwitchButton;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;
import java.util.Map;

public class ConcealContactsActivity extends IBaseActivity implements ConcealContactsView {

    private SwitchButton chkContact;
    private TextView tvTitle;
    private LinearLayout layoutBlackList, layoutReturn;
    private ConcealContactsPresenter presenter;

    @Override
    public int generateLayout() {
        return R.layout.activity_conceal_contact;
    }

    @Override
    public void onQueryMySettings(int screenContacts) {
        // A value of 1 means the setting is on; any other value, including 0, leaves the switch
        // off.
        if (screenContacts == 1) {
            chkContact.setChecked(true);
        } else {
            chkContact.setChecked(false);
        }
        // On the first call the listener is attached only after the state is set, so showing the
        // saved value does not itself send an update.
        chkContact.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.updateMySettings(isChecked);
                    }
                }).start();
            }
        });
    }

    @Override
    public void onUpdateMySettings(boolean isChecked) {
        // Turning the switch off sends nothing further here; only turning it on collects contacts.
        if (isChecked) {
            // Once contacts permission is granted, read the phone contacts and send them to the presenter
            AndPermission.with(activity)
                    .runtime()
                    .permission(Permission.Group.CONTACTS)
                    .rationale((context, permissions, executor) -> executor.execute())
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            ToastUtils.showShort(activity, "权限已关闭！");
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // Runs only after the contacts permission group is granted, since
                            // reading contacts needs it.
                            List<Map<String, Object>> list = CommonUtils.queryContactPhoneNumber(activity);
                            presenter.updateContacts(list);
                        }
                    }).start();
        }
    }

    @Override
    public void onUpdateContacts() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conceal_contact);
        chkContact = findViewById(R.id.chkContact);
        tvTitle = findViewById(R.id.tvTitle);
        layoutBlackList = findViewById(R.id.layoutBlackList);
        layoutReturn = findViewById(R.id.layoutReturn);
        tvTitle.setText(R.string.edit_conceal_contact);
        presenter = new ConcealContactsPresenter();
        presenter.setViewer(this);
        presenter.queryMySettings();

        // Opens BlackListActivity on top of this screen; the return button just finishes this one.
        layoutBlackList.setOnClickListener(v -> {
            Intent intent = new Intent(this.activity, BlackListActivity.class);
            this.startActivity(intent);
        });

        layoutReturn.setOnClickListener(v -> {
            finish();
        });
    }

}
