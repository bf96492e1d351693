/*
 * Runs the pet-pick step of the adoption flow. It reads the user, the test answer and the pet sex
 * from the intent, keeps a loading dialog up for two seconds and then posts the answer to the
 * species query. A successful reply fills dict and the fields derived from it, and the confirm
 * button passes those fields to PetNameActivity. The change-pet button asks the same query again
 * with an empty answer. The server reply is parsed on the OkHttp callback thread, while all view
 * updates go through runOnUiThread.
 */
package com.prilevio.activity.pet_test;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.models.Dict;
import com.prilevio.models.ResModel;
import com.prilevio.models.User;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GlideUtils;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.UIUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PetAdoptActivity extends BaseActivity {

    private TextView tvPetInfo,tvPetSpecie ,tvChangePet, btnConfirm ,tvTip;
    private ImageView imgPetHead;
    /**
     * Starts as the intent extra (0 when missing) and is replaced by each successful pick; 0 maps
     * to "雌性" and any other value to "雄性".
     */
    private int petSex;
    private String petSexStr;
    /**
     * 宠物名称
     */
    private String petSpecieName;
    /**
     * Built only after a pick succeeds, so it stays null until then and the text view is given
     * null.
     */
    private SpannableString petInfo;
    private User user = new User();
    private Dict dict;
    /**
     * Starts as the test answer from the intent and is replaced by the picked dict name, so
     * confirm sends the server's name as "petSpecies".
     */
    private String petAnswer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.immersionStyle(activity);
        setContentView(R.layout.activity_pet_adopt);
        activityManager.addActivity(this);

        user = (User) getIntent().getSerializableExtra("user");
        petAnswer = getIntent().getStringExtra("answer");
        petSex = getIntent().getIntExtra("petSex",0);
        petSexStr = (petSex == 0 ? "雌性" : "雄性");
        initView();
        showLoadingDialog(activity,"正在为您挑选宠物...");
        // The first pick starts two seconds after creation while the loading dialog shown above
        // stays up; only the request callbacks dismiss it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPetInfo(petAnswer);
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BGMUtils.restart();
    }

    private void initView(){
        tvPetInfo = (TextView) findViewById(R.id.tvPetInfo);
        tvPetSpecie = (TextView) findViewById(R.id.tvPetSpecie);
        tvChangePet = (TextView) findViewById(R.id.tvChangePet);
        btnConfirm = (TextView) findViewById(R.id.btnConfirm);
        imgPetHead = (ImageView) findViewById(R.id.imgPetHead);
        tvTip = (TextView) findViewById(R.id.tvTip);
        tvChangePet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty answer asks for a pick that is not tied to the test result, and the
                // result line below is then hidden.
                getPetInfo("");
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to adopt until a pick has come back.
                if (dict == null) {
                    return;
                }
                Intent intent = new Intent(activity,PetNameActivity.class);
                intent.putExtra("petSex",petSex);
                intent.putExtra("petSpecies",petAnswer);
                intent.putExtra("petSpecieName",petSpecieName);
                intent.putExtra("user",user);
                intent.putExtra("petImage",dict.getPetImg());
                startActivity(intent);
            }
        });
    }

    /**
     * 挑选宠物
     * @param answer
     */
    private void getPetInfo(final String answer){
        // Sends {"dictName": answer} as JSON; answer is final so the failure tip can repeat
        // exactly this request.
        Map<String,String> map = new HashMap<>();
        map.put("dictName",answer);
        String reqJson = JSONObject.toJSONString(map);
        final Call call = OkHttpUtils.requestPost(activity,RequestUrls.QUERY_PET_SPECIES,reqJson);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Confirming the tip asks for the same pick again.
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    showTipDialog(activity, R.string.net_error, (dialog, which) -> getPetInfo(answer), null);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                ResModel resModel = ResModel.init(result);
                // Only code 10000 parses data; any other code keeps dict and the derived fields
                // from the previous pick, or null before the first one, and the server message is
                // shown.
                if (resModel.getCode() == 10000) {
                    JSONObject dataObj = (JSONObject) resModel.getData();
                    dict = JSONObject.parseObject(dataObj.toJSONString(),Dict.class);
                    // The derived fields change only when the pick carries a non-empty dictValue;
                    // otherwise dict is replaced but name, sex and text keep their old values.
                    if(dict != null && !CommonUtils.isNullOrEmpty(dict.getDictValue())){
                        petSpecieName = dict.getDictValue();
                        petSex = dict.getPetSex();
                        petSexStr = petSex == 0 ? "雌性" : "雄性";
                        petAnswer = dict.getDictName();
                        petInfo = new SpannableString("获得"+petSexStr+dict.getDictValue()+"一只");
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#5dd7c9"));
                        // Colours everything between "获得" and "一只": with "雄性" and a two-character
                        // name the text is 8 long, so the span runs from 2 to 6 and covers sex
                        // plus name.
                        petInfo.setSpan(colorSpan,2,petInfo.length()-2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (resModel.getCode() != 10000) {
                            ToastUtils.showShort(activity, resModel.getMsg());
                        }
                        if(dict != null){
                            GlideUtils.loadNormal(activity, dict.getPetImg(),imgPetHead);
                        }
                        // Uses the requested answer rather than the picked name, so after a
                        // change-pet request the line is hidden.
                        if(!CommonUtils.isNullOrEmpty(answer)){
                            tvPetSpecie.setVisibility(View.VISIBLE);
                            tvPetSpecie.setText("您的测试结果为" + answer);
                        }else{
                            tvPetSpecie.setVisibility(View.GONE);
                        }
                        tvTip.setText("恭喜！");
                        tvPetInfo.setText(petInfo);
                    }
                });
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back only shows the quit tip: confirming broadcasts CONFLICT_LOGIN and finishes,
                // while the empty negative callback just lets the dialog close.
                showTipDialog(activity, R.string.quit_tip, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        BroadcastCenter.sendBroadcastMsg(activity,"", Constant.CONFLICT_LOGIN);
                        finish();
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                });
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Returning false for back keeps super from handling the key, so the screen stays until
        // the user confirms.
        return false;
    }
}
