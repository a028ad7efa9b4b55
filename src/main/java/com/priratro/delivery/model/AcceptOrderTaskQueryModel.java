/*
 * Fetches the details of one order task away from the main thread and hands the result to a view
 * on the main thread. taskQuery builds a request whose head names the gateway function and whose
 * body holds the task id. It posts the request through MyHttp, checks that the reply looks like
 * JSON, and parses it into TaskQueryRetData. Success and failure both reach the view through
 * getTaskSuccess; a failure carries code -1 and the exception message. onDestroy detaches the
 * view, so replies that arrive later are dropped.
 */
package com.priratro.delivery.model;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.priratro.delivery.bean.BaseParams;
import com.priratro.delivery.bean.TaskDetailQueryParam;
import com.priratro.delivery.bean.TaskQueryRetData;
import com.priratro.delivery.net.MyHttp;
import com.priratro.delivery.view.AcceptOrderTaskQueryView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

public class AcceptOrderTaskQueryModel {
    private final String TAG = AcceptOrderTaskQueryModel.class.getSimpleName();

    /**
     * Cleared by onDestroy; each callback checks it for null, so a reply arriving after teardown
     * is discarded.
     */
    private AcceptOrderTaskQueryView mAcceptOrderTaskQueryView;

    public AcceptOrderTaskQueryModel(AcceptOrderTaskQueryView acceptOrderTaskQueryView) {
        mAcceptOrderTaskQueryView = acceptOrderTaskQueryView;
    }

    public void onDestroy(){
        mAcceptOrderTaskQueryView = null;
    }

    /**
     * Only mainId goes into the request. msgId and msgType are not sent and are handed back
     * unchanged with the result.
     */
    public void taskQuery(final String msgId, final String mainId, final String msgType){
        Observable.create(new ObservableOnSubscribe<TaskQueryRetData>(){

            @Override
            public void subscribe(ObservableEmitter<TaskQueryRetData> emitter) throws Exception {
                TaskDetailQueryParam requestData = new TaskDetailQueryParam();

                BaseParams.HeadBean headBean = new BaseParams.HeadBean();
                headBean.setFuncCode("delivery/order/taskDetailsQuery");
                // The head carries the function code and a request type string, while the transfer
                // itself always goes through doPost.
                headBean.setRequestType("get");

                TaskDetailQueryParam.BodyBean bodyBean = new TaskDetailQueryParam.BodyBean();
                bodyBean.setId(mainId);

                requestData.setHead(headBean);
                requestData.setBody(bodyBean);

                // A blocking call, run on the io scheduler chosen below. Observable.create routes
                // any exception thrown in subscribe to onError.
                String json = MyHttp.getInstance().doPost("https://delivery.example/delivery-app-gateway/mobsrv_tst/pda/interface_invoke.action", requestData);
                // An empty reply, a reply that does not start with { or [, or a null parse result
                // ends in onError, which answers the view with a failed result.
                if (!TextUtils.isEmpty(json)) {
                    // 校验返回内容是否为JSON
                    if (json == null || !(json.trim().startsWith("{") || json.trim().startsWith("["))) {
                        Log.e(TAG, "Invalid JSON data: " + json);
                        throw new IOException("Invalid JSON data: " + json);
                    }
                    TaskQueryRetData parsed = JSON.parseObject(json, TaskQueryRetData.class);
                    // The emitter never signals completion, so one onNext or one onError ends the
                    // exchange and onComplete is not reached.
                    emitter.onNext(parsed);
                } else {
                    throw new IOException("Empty reply");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TaskQueryRetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(TaskQueryRetData taskQueryRetData) {
                        if (mAcceptOrderTaskQueryView != null) {
                            mAcceptOrderTaskQueryView.getTaskSuccess(taskQueryRetData, msgId, mainId, msgType);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (mAcceptOrderTaskQueryView != null) {
                            // Failure goes through the success callback with code -1, so the view
                            // must check the code. For example, an empty reply arrives as code -1
                            // with the message Empty reply.
                            TaskQueryRetData failed = new TaskQueryRetData();
                            failed.setCode(-1);
                            failed.setMessage(e.getMessage());
                            mAcceptOrderTaskQueryView.getTaskSuccess(failed, msgId, mainId, msgType);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
