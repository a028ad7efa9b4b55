/*
 * Shows a bottom dialog for a delivery task notification. It fills its header and recipient list
 * from a serialized task record passed in the argument bundle, and marks the notification as read
 * when the view is built. The message type string chooses the controls: type 01 offers the accept
 * button and slide confirmation, while 02 and 04 hide them and 04 also swaps the icon. Finishing
 * the slide sends an accept request on an IO thread and handles the reply on the main thread. The
 * host learns of the dialog closing through a single listener that always receives true.
 */
package com.priratro.delivery.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.priratro.delivery.R;
import com.priratro.delivery.adapter.PageTaskAddressAdapter;
import com.priratro.delivery.bean.AcceptOrderData;
import com.priratro.delivery.bean.AcceptOrderParam;
import com.priratro.delivery.bean.BaseParams;
import com.priratro.delivery.bean.TaskQueryRetData;
import com.priratro.delivery.model.UpdateMsgRemindModel;
import com.priratro.delivery.net.MyHttp;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The back key and outside touches cannot close this dialog, so the ways it closes in the shown
 * code are the close icon and a successful accept.
 */
public class AcceptOrderDialogFragment extends DialogFragment {
    private static final String TAG = AcceptOrderDialogFragment.class.getSimpleName();
    private View mRootView;
    // dialogfragment参数：消息类型（02拒单，01接单，04转单），消息ID（用于设置消息已读），任务单主ID（用于接单）
    private static final String TAG_MSG_TYPE = "TAG_MSG_TYPE";
    private static final String TAG_MSG_ID = "MSG_ID";
    private static final String TAG_ID = "MAIN_ID";
    /**
     * The task record is stored with putSerializable, so TaskQueryRetData must be Serializable for
     * the bundle to hold it.
     */
    private static final String TAG_DATA = "MAIN_DATA";

    private String mMsgType;
    private String mMsgId;
    private String mMainId;
    // 任务单详情数据
    private TaskQueryRetData mTaskQueryRetData;
    /**
     * onCreateView reads these four values back and uses the task record and its result without
     * null checks, so the dialog must be built through this factory with a non-null record.
     */
    public static AcceptOrderDialogFragment newInstance(String msgType, String msgId, String mainId, TaskQueryRetData taskQueryRetData) {
        Bundle args = new Bundle();
        args.putString(TAG_MSG_TYPE, msgType);
        args.putString(TAG_MSG_ID, msgId);
        args.putString(TAG_ID, mainId);
        args.putSerializable(TAG_DATA, taskQueryRetData);
        AcceptOrderDialogFragment fragment = new AcceptOrderDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //标题相关
    private TextView main_id_tv,mail_number_tv,delivery_time_liness_tv,get_distances_tv,get_address_tv,get_tv;
    //图标和关闭按钮
    private ImageView ivIcon,delete_iv;
    //接单的滑动确认
    private SlideView slideview;
    //收件人列表
    private RecyclerView rv_send_address_list;
    // 接单、拒单回调
    private OnConfirmClickListener onConfirmClickListener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置为底部显示
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() returns null when the fragment is not shown as a dialog, and then there are
        // no window behaviours to set.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        //设置点击窗口外不允许消失
        dialog.setCanceledOnTouchOutside(false);
        //设置点击返回键回退时窗口不消失
        dialog.setCancelable(false);
        // Returning true consumes the back key press so it never reaches the dialog; every other
        // key returns false and keeps its default handling.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            //设置不被返回键退出
            return keyCode == KeyEvent.KEYCODE_BACK;
        });



    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused if onCreateView runs again on this
        // instance, but the lookups, listeners and adapter below are still set up again each time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.window_accept_order, container, false);
        }

        main_id_tv = mRootView.findViewById(R.id.main_id_tv);
        ivIcon = mRootView.findViewById(R.id.icon_iv);
        delete_iv= mRootView.findViewById(R.id.delete_iv);
        mail_number_tv = mRootView.findViewById(R.id.mail_number_tv);
        delivery_time_liness_tv = mRootView.findViewById(R.id.delivery_time_liness_tv);
        get_distances_tv = mRootView.findViewById(R.id.get_distances_tv);
        get_address_tv = mRootView.findViewById(R.id.get_address_tv);
        mail_number_tv= mRootView.findViewById(R.id.mail_number_tv);
        get_tv= mRootView.findViewById(R.id.get_tv);
        slideview= mRootView.findViewById(R.id.slideview);
        //收件地址列表
        rv_send_address_list= mRootView.findViewById(R.id.rv_send_address_list);
        rv_send_address_list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty so the adapter can be attached before the arguments are read; it is filled
        // further down and the adapter is then notified.
        List<TaskQueryRetData.ResultDTO.ReceiverListDTO> list=new ArrayList<>();
        PageTaskAddressAdapter adapter=new PageTaskAddressAdapter(R.layout.item_order_address,list);
        rv_send_address_list.setAdapter(adapter);






        //删除事件
        delete_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a rejection notice (02) the listener is told before dismissing; dismiss()
                // then goes through onDismiss, which notifies it again with the same value.
                if("02".equals(mMsgType)){
                    if (onConfirmClickListener != null) {
                        onConfirmClickListener.onItemClick(true);
                    }
                }
                dismiss();
            }
        });
        //点击接单事件接口
        get_tv.setOnClickListener(view -> {
            // INVISIBLE rather than GONE keeps the button's space in the layout while the slider
            // is shown.
            get_tv.setVisibility(View.INVISIBLE);
            slideview.setVisibility(View.VISIBLE);
        });
        //滑动确认事件
        slideview.addSlideListener(() -> {
            //调用接单事件
            acceptOrder(mMainId);
        });

        // 判断是处理那种通知(拒单：02、接单：01、转单：04)
        mMsgType = getArguments().getString(TAG_MSG_TYPE);
        mMsgId = getArguments().getString(TAG_MSG_ID);
        // The slide listener reads mMainId only when a slide finishes, so assigning it here, after
        // the listener is attached, still reaches acceptOrder.
        mMainId = getArguments().getString(TAG_ID);
        mTaskQueryRetData = (TaskQueryRetData)getArguments().getSerializable(TAG_DATA);


        // The mail count is the size of the receiver list; for example, three receivers display
        // 邮件个数：3.
        main_id_tv.setText("任务单号："+mTaskQueryRetData.getResult().getJobOrderNo());
        mail_number_tv.setText("邮件个数："+mTaskQueryRetData.getResult().getReceiverList().size());
        get_address_tv.setText(mTaskQueryRetData.getResult().getSenderAddr());
        //更新收件人信息
        list.clear();
        list.addAll(mTaskQueryRetData.getResult().getReceiverList());
        adapter.notifyDataSetChanged();
        //更改已读状态
        new UpdateMsgRemindModel().update(mMsgId);


        // Types other than 01, 02 and 04 change nothing here, so the button, slider and icon keep
        // the layout's own defaults.
        if("01".equals(mMsgType)){ // 接单
            // 显示接单按钮和滑动确认
            get_tv.setVisibility(View.VISIBLE);
            slideview.setVisibility(View.VISIBLE);
        }else if("02".equals(mMsgType) ||"04".equals(mMsgType)){ // 拒单、转单
            // 隐藏接单按钮和滑动确认
            get_tv.setVisibility(View.GONE);
            slideview.setVisibility(View.GONE);
            if(mMsgType.equals("04")){//转单显示
                ivIcon.setImageResource(R.mipmap.transfer_order);
            }
        }






        return mRootView;
    }

    /**
     * 发起接单请求
     *
     * @param mainId 任务单主ID
     */
    private void acceptOrder(String mainId) {
        // The request is built and sent inside the Observable so the blocking post runs on the IO
        // scheduler; RxJava passes any exception thrown in this lambda, for example from parsing,
        // to onError.
        Observable.create((ObservableOnSubscribe<AcceptOrderData>) emitter -> {

            AcceptOrderParam param = new AcceptOrderParam();
            BaseParams.HeadBean headBean = new BaseParams.HeadBean();
            // The function code in the head selects the accept-order operation at the gateway, and
            // the main ID in the body names the task.
            headBean.setFuncCode("delivery/order/acceptOrder");
            headBean.setRequestType("get");
            AcceptOrderParam.BodyBean bodyBean = new AcceptOrderParam.BodyBean();
            bodyBean.setMainId(mainId);
            param.setHead(headBean);
            param.setBody(bodyBean);
            String json = MyHttp.getInstance().doPost("https://gateway.example/delivery-app-gateway/mobsrv_tst/pda/interface_invoke.action", param);
            // Only a non-empty response that starts with "{" or "[" is parsed. Any other response
            // ends in onError, which resets the slider and shows the failure.
            if (!TextUtils.isEmpty(json)) {
                //对json进行判空校验
                if (json != null && (json.trim().startsWith("{") || json.trim().startsWith("["))) {
                    emitter.onNext(JSON.parseObject(json, AcceptOrderData.class));
                } else {
                    Log.e(TAG, "Invalid JSON data: " + json);
                    // The exception message is what onError shows to the user in its toast.
                    emitter.onError(new IOException("接单失败"));
                }
            } else {
                emitter.onError(new IOException("接单失败"));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AcceptOrderData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(AcceptOrderData acceptOrderData) {
                        // Only code 200 counts as accepted; any other code, or a null result,
                        // leaves the dialog open with the slider reset so the user can slide
                        // again.
                        if(acceptOrderData!=null){
                            Log.d(TAG, "滑动抢单结果码: " + acceptOrderData.getCode());
                            if(200 == acceptOrderData.getCode()) {
                                if(getActivity() != null) {
                                    Toast.makeText(getActivity(), acceptOrderData.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                // dismiss() after the host has saved its state would throw
                                // IllegalStateException, so the dialog is closed only while
                                // attached and before state is saved.
                                if (isAdded() && !isStateSaved()) {
                                    dismiss();
                                }

                            }
                        }
                        // The reset runs for every reply, including after a successful accept, so
                        // the slider does not stay in its completed position.
                        if(slideview != null) {
                            slideview.reset();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the slider goes back to its start so the accept can be
                        // retried.
                        if(slideview != null) {
                            slideview.reset();
                        }
                        if(getActivity() != null) {
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 设置接、拒单回调
     *
     * @param onConfirmClickListener 回调
     */
    public void setOnItemClickListener(OnConfirmClickListener onConfirmClickListener) {
        // Only one listener is kept, and a later call replaces the earlier one; passing null turns
        // off every callback, since each call site checks for null.
        this.onConfirmClickListener = onConfirmClickListener;
    }


    public interface OnConfirmClickListener {
        /**
         * Every call in the shown code passes true.
         */
        void onItemClick(Boolean mode);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on each dismissal, including the close icon and a successful accept, so the host is
        // notified whichever way the dialog closes.
        if (onConfirmClickListener != null) {
            onConfirmClickListener.onItemClick(true);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Cancelling is turned off in onViewCreated, but if a cancel does arrive the listener is
        // notified with true, as in onDismiss.
        super.onCancel(dialog);
        if (onConfirmClickListener != null) {
            onConfirmClickListener.onItemClick(true);
        }
    }


}
