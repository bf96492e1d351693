package com.prilevio.base;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 不带界面的请求回调：整个返回json（含code、msg）解析成T，不按code抛异常，由onSuccess自己判断code
 */
public abstract class NJsonCallback<T> extends AbsCallback<T> {

    private Type type;

    public NJsonCallback() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        this.type = $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Exception {
        String responseJson = response.body().string();
        return new Gson().fromJson(responseJson, type);
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        // 失败时只记录日志
        if (response.getException() != null) {
            LogUtils.e(response.getException().getLocalizedMessage());
        }
    }
}
