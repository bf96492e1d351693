/*
 * Turns an OkGo HTTP response into T by reading a JSON envelope with code, msg and data fields. A
 * success code yields data parsed by Gson into the type captured at construction. The login and
 * business codes become their own exceptions, and any other code becomes a BaseException carrying
 * that code.
 */
package com.prilevio.base;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.lzy.okgo.callback.AbsCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.base.exception.BussinessException;
import com.prilevio.base.exception.UnLoginException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONObject;

/**
 *  说明: 请求响应数据处理器
 *  功能：<p>1.Json解析</p>
 *       <p>2.类型封装</p>
 **/
public abstract class JsonCallback <T> extends AbsCallback<T> {

    private Type type;

    public JsonCallback() {
        // T is read from the generic superclass, so the callback must be a subclass that fixes T:
        // for new CustomJsonCallback<User>(view){...} the anonymous class's superclass yields
        // User, while a non-generic superclass throws.
        this.type = getSuperclassTypeParameter(getClass());
    }

    @Override
    public T convertResponse(Response response) throws Exception {
        Gson gson = new Gson();
        String responseJson = response.body().string();
        JSONObject object = new JSONObject(responseJson);
        String status = object.getString("code");
        String detail = object.getString("msg");
        if (BaseException.UN_LOGIN.equals(status))
            throw new UnLoginException(detail);
        if (BaseException.BUSSINESS_ERROR.equals(status))
            throw  new BussinessException(detail);
        if (!BaseException.SUCCESS.equals(status))
            throw new BaseException(status,detail);
        return gson.fromJson(object.getString("data"),type);
    }

    private static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

}
