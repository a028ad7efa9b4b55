/*
 * Marks one message as read by posting its id together with a function code on an io thread. The
 * reply is parsed into BaseRetData, but the subscriber's onNext ignores it, and errors are only
 * printed. No view or callback is held, so the caller gets no signal of success or failure. An
 * empty reply, or one that does not start with { or [, ends the stream without emitting.
 */
package com.priratro.delivery.model;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.priratro.delivery.bean.BaseParams;
import com.priratro.delivery.bean.BaseRetData;
import com.priratro.delivery.bean.UpdateMsgRemindParam;
import com.priratro.delivery.net.MyHttp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UpdateMsgRemindModel {

    private static final String TAG = UpdateMsgRemindModel.class.getSimpleName();

    /**
     * Returns at once; the request runs in the background, and nothing reports whether the status
     * changed.
     */
    public void update(String msgId) {
        Observable.create(new ObservableOnSubscribe<BaseRetData>() {
            @Override
            public void subscribe(ObservableEmitter<BaseRetData> emitter) throws Exception {

                UpdateMsgRemindParam requestData = new UpdateMsgRemindParam();

                BaseParams.HeadBean headBean = new BaseParams.HeadBean();
                headBean.setFuncCode("delivery/my/updateMsgReadStatus");
                headBean.setRequestType("get");

                UpdateMsgRemindParam.BodyBean bodyBean = new UpdateMsgRemindParam.BodyBean();
                bodyBean.setId(msgId);

                requestData.setHead(headBean);
                requestData.setBody(bodyBean);

                // Runs on the io scheduler. Any exception thrown here, including one from parsing,
                // is routed by Observable.create to onError.
                String json = MyHttp.getInstance().doPost("https://delivery.example/delivery-app-gateway/mobsrv_tst/pda/interface_invoke.action", requestData);
                if (!TextUtils.isEmpty(json)) {
                    // 校验返回内容是否为JSON
                    if (json == null || !(json.trim().startsWith("{") || json.trim().startsWith("["))) {
                        Log.e(TAG, "Invalid JSON data: " + json);
                        // Returning here ends the exchange silently, with nothing emitted and no
                        // error raised.
                        return;
                    }
                    BaseRetData parsed = JSON.parseObject(json, BaseRetData.class);
                    // The parsed reply is emitted only to reach the empty onNext below, where it
                    // is dropped.
                    emitter.onNext(parsed);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseRetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseRetData baseRetData) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
