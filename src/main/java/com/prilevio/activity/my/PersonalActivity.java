/*
 * Shows a six-row personal settings list and sends each tapped row to the screen that edits it.
 * initData fills functionMaps from two parallel arrays before the adapter is created. The click
 * listener then uses the tapped position to choose the target screen, reusing the personals array
 * to pass that row's title resource. The return bar just closes the screen.
 */
package com.prilevio.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.adapter.FunctionItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalActivity extends BaseActivity {

    private ListView lvPersonal;
    private TextView tvTitle;
    private LinearLayout layoutReturn;

    /**
     * One map per list row, keyed "functionName" (a string resource id) and "functionRes" (an icon
     * resource id); initData fills it once.
     */
    private List<Map<String, Object>> functionMaps = new ArrayList<Map<String, Object>>();
    private FunctionItemAdapter functionItemAdapter;
    /**
     * Parallel to personals: entry i is the icon for row i, so both arrays must keep the same
     * order.
     */
    private int[] resIds = {R.mipmap.ic_my_head, R.mipmap.ic_hobby, R.mipmap.ic_birthdy, R.mipmap.ic_sex, R.mipmap.ic_address, R.mipmap.ic_bind_phone};

    private int[] personals = {R.string.personal_head, R.string.personal_hobby, R.string.personal_birthday, R.string.personal_sex, R.string.personal_address, R.string.personal_bind_phone};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        lvPersonal = (ListView) findViewById(R.id.lvPersonal);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        layoutReturn = (LinearLayout) findViewById(R.id.layoutReturn);

        tvTitle.setText(getResources().getString(R.string.setting_personal));

        // Must run before the adapter is built so that the list starts with all six rows.
        initData();
        FunctionItemAdapter functionItemAdapter = new FunctionItemAdapter(activity, functionMaps);
        lvPersonal.setAdapter(functionItemAdapter);
        lvPersonal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent;
                // Rows 0 and 1 have their own screens, and every other row shares
                // SettingDetailsActivity with the row's title as an int string resource id; for
                // example, tapping row 3 sends R.string.personal_sex as the "title" extra.
                if (i == 0) {
                    intent = new Intent(activity, HeadActivity.class);
                } else if (i == 1) {
                    intent = new Intent(activity, TagActivity.class);
                } else {
                    intent = new Intent(activity, SettingDetailsActivity.class);
                    intent.putExtra("title", personals[i]);
                }
                startActivity(intent);
            }
        });
        layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        Map<String, Object> map;
        // The row count comes from personals, so resIds must be at least as long or resIds[i]
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < personals.length; i++) {
            map = new HashMap<String, Object>();
            map.put("functionName", personals[i]);
            map.put("functionRes", resIds[i]);
            functionMaps.add(map);
        }
    }
}
