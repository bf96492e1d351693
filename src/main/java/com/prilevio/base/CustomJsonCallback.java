/*
 * Ties an OkGo request's life cycle to an IBaseView: the view shows a loading dialog on start and
 * hides it on finish. Failures are sorted into a network message, a login redirect or a business
 * error for the subclass's _onError, and responses that succeed go straight to _onSuccess. With a
 * null view no UI is touched and errors never reach _onError.
 */
package com.prilevio.base;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.prilevio.R;
import com.prilevio.base.exception.BaseException;
import com.prilevio.base.exception.BussinessException;
import com.prilevio.base.exception.UnLoginException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

/**
 * 功能：数据请求回调
 **/
public abstract class CustomJsonCallback<T> extends JsonCallback<T> {

    private Context context;
    private IBaseView mView;

    public CustomJsonCallback(IBaseView iBaseView) {
        this.mView = iBaseView;
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        if (mView != null) {
            Throwable e = response.getException();
            LogUtils.e(e.getLocalizedMessage());
            // Order matters: network and runtime failures all become the generic network message,
            // while UnLoginException and BussinessException extend the checked Exception, so they
            // pass this test and reach their own branches.
            if (e instanceof SocketTimeoutException || e instanceof TimeoutException
                    || e instanceof IOException || e instanceof RuntimeException) {
                _onError(null, mView.getContext().getString(R.string.net_error));
            } else if (e instanceof UnLoginException) {
                // A login failure does not call _onError; goLogin shows the message and handles
                // the redirect.
                mView.goLogin();
            } else if (e instanceof BussinessException) {
                _onError((BussinessException) e, e.getLocalizedMessage());
            } else {
                _onError(null, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onSuccess(Response<T> response) {
        _onSuccess(response);
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        if (mView != null) {
            mView.showLoadingDialog();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (mView != null) {
            mView.dismissLoadingDialog();
        }
    }

    public abstract void _onSuccess(Response<T> response);

    public abstract void _onError(BaseException e, String msg);
}
