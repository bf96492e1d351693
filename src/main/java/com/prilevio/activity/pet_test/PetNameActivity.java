/*
 * Names the picked pet and adopts it. The extras come from PetAdoptActivity. Confirming a
 * non-empty name first posts it to the name-count check, and adoptPet runs only when that check
 * reports no duplicate. A successful adoption writes the returned user to shared preferences,
 * switches from the background track to the success sound, opens MainActivity and closes the
 * earlier screens. Both requests build their body from the shared static OkHttpUtils.reqMap.
 */
package com.prilevio.activity.pet_test;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.models.ResModel;
import com.prilevio.models.User;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GlideUtils;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.SPUtils;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.UIUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PetNameActivity extends BaseActivity {

    private TextView btnConfirm;
    private EditText edName;
    private ImageView imgPetHead;
    private int petSex;
    private SPUtils spUtils;
    private String petSpecies;
    private String petSpecieName;
    private User user = new User();
    private String petImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.immersionStyle(activity);
        setContentView(R.layout.activity_pet_title);
        btnConfirm = (TextView) findViewById(R.id.btnConfirm);
        edName = (EditText) findViewById(R.id.edName);
        imgPetHead = (ImageView) findViewById(R.id.imgPetHead);
        // All extras are set by the confirm button of PetAdoptActivity; petSex falls back to 0 if
        // missing.
        user = (User) getIntent().getSerializableExtra("user");
        petSex = getIntent().getIntExtra("petSex",0);
        petSpecies =  getIntent().getStringExtra("petSpecies");
        petSpecieName = getIntent().getStringExtra("petSpecieName");
        petImage =  getIntent().getStringExtra("petImage");
        GlideUtils.loadNormal(activity,petImage,imgPetHead);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name never reaches the server; the prompt names the species picked on
                // the previous screen.
                if (!CommonUtils.isNullOrEmpty(edName.getText().toString())) {
                    countName();
                } else {
                    ToastUtils.showShort(activity, "请为你的" + petSpecieName + "起个名字吧！");
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        BGMUtils.restart();
    }
    private void countName() {
        // reqMap is a static map shared through OkHttpUtils, so petName stays in it and is sent
        // again by adoptPet along with any other keys the map already holds.
        OkHttpUtils.reqMap.put("petName", edName.getText().toString());
        String reqJson = JSONObject.toJSONString(OkHttpUtils.reqMap);
        final Call call = OkHttpUtils.requestPost(activity,RequestUrls.COUNT_NAME,reqJson);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                final ResModel resModel = ResModel.init(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Codes other than 10000 do nothing here, so the user sees no response and
                        // can press confirm again.
                        if(resModel.getCode() == 10000){
                            JSONObject dataObj = (JSONObject) resModel.getData();
                            boolean isRepeat = dataObj.getBoolean("isRepeat");
                            // A repeated name stops the flow with a toast; only a false isRepeat
                            // goes on to adoption, so the two requests always run in this order.
                            if(isRepeat){
                                ToastUtils.showShort(activity,"已有相同名字的宠物，请更换一个吧！");
                            }else{
                                adoptPet();
                            }
                        }
                    }
                });
            }
        });
    }
    /**
     * 领养宠物
     */
    private void adoptPet() {
        // Adds the pet and profile fields on top of the petName already in reqMap; sex, birthday
        // and hobby come from the User passed through the earlier screens.
        OkHttpUtils.reqMap.put("petSex", petSex);
        OkHttpUtils.reqMap.put("petSpecies",petSpecies);
        OkHttpUtils.reqMap.put("sex", user.getSex());
        OkHttpUtils.reqMap.put("birthday",user.getBirthday());
        // The background colour is fixed for every new pet.
        OkHttpUtils.reqMap.put("backgroundColor", "#aeaeae");
        OkHttpUtils.reqMap.put("hobby", user.getHobby());
        OkHttpUtils.reqMap.put("petName", edName.getText().toString());
        String reqJson = JSONObject.toJSONString(OkHttpUtils.reqMap);
        final Call call = OkHttpUtils.requestPost(activity,RequestUrls.ADOPT_PET,reqJson);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showNetError(activity);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The catch covers reading and parsing the body only; the posted runnable runs
                // later on the UI thread, outside this try.
                try{
                    String result = response.body().string();
                    final ResModel resModel = ResModel.init(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(resModel.getCode() == 10000){
                                JSONObject dataObj = (JSONObject) resModel.getData();
                                // The adopted user is read from data.user and marked with
                                // needRegistered false before being written as JSON under USER_KEY
                                // in the preferences file named by SP_FILE_NAME.
                                User u = JSONObject.toJavaObject(dataObj.getJSONObject("user"), User.class);
                                u.setNeedRegistered(false);
                                String userJson = JSONObject.toJSONString(u);
                                spUtils = new SPUtils(getApplicationContext(), Constant.SP_FILE_NAME);
                                spUtils.put(Constant.USER_KEY,userJson);
                                // The background track is stopped first so the success sound,
                                // started with flag false, is not mixed with it.
                                BGMUtils.stop();
                                BGMUtils.playRawRing(activity,Constant.AUDIO_PET_SUCCESS,false);
                                ToastUtils.showShort(activity,"领宠成功！即将进入宠遇的世界");
                                Intent intent = new Intent(PetNameActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                                // Closes the earlier screens of the flow through activityManager,
                                // naming each one by string after this one has finished.
                                activityManager.exitSpecifyOne("LoginActivity");
                                activityManager.exitSpecifyOne("PetHintActivity");
                                activityManager.exitSpecifyOne("PetAdoptActivity");
                            }else{
                                ToastUtils.showShort(activity,"领宠失败！");
                            }
                        }
                    });
                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(activity,"领宠失败！");
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Confirming the quit tip broadcasts CONFLICT_LOGIN and finishes; cancelling only
                // closes the dialog, and returning false keeps super from handling back.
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
        return false;
    }
}
