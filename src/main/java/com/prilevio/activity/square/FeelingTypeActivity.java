/*
 * Shows the feelings for one keyword. It reads a keyword and a numeric type from the launching
 * intent, puts the keyword after a '#' in the title, and hosts a FeelingFragment built from both
 * in the layoutFeeling container. The return button just finishes the activity.
 */
package com.prilevio.activity.square;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilevio.R;
import com.prilevio.base.IBaseActivity;
import com.prilevio.fragment.FeelingFragment;

public class FeelingTypeActivity extends IBaseActivity {

        private int type;
        private String keyWords;
        @BindView(R.id.tvTitle) TextView tvTitle;
        @BindView(R.id.layoutReturn) LinearLayout layoutReturn;

    @Override
    public int generateLayout() {
        return R.layout.activity_feeling_type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields must be bound before the title and return button are touched below.
        ButterKnife.bind(this);
        // type defaults to 3 when the caller passes none
        type = getIntent().getIntExtra("type",3);
        keyWords = getIntent().getStringExtra("keyWords");
               tvTitle.setText("#"+keyWords);
           // Runs only after both extras are read, since the fragment is built from them.
           setFeelingFragment();
        layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });

    }

    private void setFeelingFragment(){
        FeelingFragment fragment = FeelingFragment.newInstance(keyWords,type);
        // replace swaps out whatever fragment the container already holds.
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutFeeling,fragment).commit();
    }
}
