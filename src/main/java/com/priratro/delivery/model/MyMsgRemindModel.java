/*
 * Fetches message reminders on an io thread and passes the parsed bean to a view on the main
 * thread. getMsg posts a request with only head fields and an empty body. An empty reply, a reply
 * that does not start with { or [, or a null parse result ends the stream without emitting
 * anything, so the view hears nothing. Exceptions reach onError, which only prints them. onDestroy
 * detaches the view so that late replies are ignored.
 */
package com.priratro.delivery.model;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.priratro.delivery.bean.BaseParams;
import com.priratro.delivery.bean.MyMsgRemindBean;
import com.priratro.delivery.net.MyHttp;
import com.priratro.delivery.view.MyMsgRemindView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;

public class MyMsgRemindModel {

    private static final String TAG = MyMsgRemindModel.class.getSimpleName();

    /**
     * Cleared by onDestroy and checked for null before each delivery.
     */
    private MyMsgRemindView mMyMsgRemindView;

    public MyMsgRemindModel(MyMsgRemindView myMsgRemindView) {

        this.mMyMsgRemindView = myMsgRemindView;
    }

    public void onDestroy() {
        mMyMsgRemindView = null;
    }


    /**
     * 获取消息提醒
     */
    public void getMsg() {

        Observable.create((ObservableOnSubscribe<MyMsgRemindBean>) emitter -> {
            try {

                BaseParams requestData = new BaseParams();

                BaseParams.HeadBean headBean = new BaseParams.HeadBean();
                headBean.setFuncCode("delivery/my/msgRemind");
                headBean.setRequestType("post");

                requestData.setHead(headBean);
                // An empty map as the body, so the request carries only the head fields.
                requestData.setBody(new HashMap());

                Log.d(TAG, "getMsg baseUrl: https://delivery.example/delivery-app-gateway/mobsrv_tst/pda/interface_invoke.action");
                String json = MyHttp.getInstance().doPost("https://delivery.example/delivery-app-gateway/mobsrv_tst/pda/interface_invoke.action", requestData);
                // An empty reply falls through without emitting, so neither the view nor onError
                // is told about it.
                if (!TextUtils.isEmpty(json)) {
                    // 校验返回内容是否为JSON
                    if (json == null || !(json.trim().startsWith("{") || json.trim().startsWith("["))) {
                        Log.e("MyMsgRemindModel", "Invalid JSON data: " + json);
                        // Returning here leaves the stream silent, with no onNext, onError or
                        // onComplete.
                        return;
                    }
                    MyMsgRemindBean parsed = JSON.parseObject(json, MyMsgRemindBean.class);
                    // RxJava 2 treats a null passed to onNext as an error, so a null parse result
                    // is dropped here instead.
                    if(parsed != null){
                        Log.d(TAG, "getMsg: "+parsed.getCode());
                        emitter.onNext(parsed);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "错误-getMsg: " + e.getMessage());
                // Only IOException is caught here. Other exceptions, such as a parse failure,
                // escape the lambda, and Observable.create sends them to onError as well.
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MyMsgRemindBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MyMsgRemindBean myMsgRemindBean) {
                        if (mMyMsgRemindView != null) {
                            mMyMsgRemindView.getMsgSuccess(myMsgRemindBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors end in a stack trace only; the view is never informed of a failed
                        // fetch.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
