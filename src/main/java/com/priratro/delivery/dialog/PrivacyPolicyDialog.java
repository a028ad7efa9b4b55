/*
 * A dialog that cannot be cancelled and shows a welcome title and an HTML privacy text with
 * tappable links, plus agree and disagree buttons. onCreate strips the title and frame, sets the
 * layout, then looks up the views and wires the buttons, in that order. Agreeing stores the flag
 * through SpUtil and dismisses the dialog. If the context is an InitActivity, it then recreates
 * that activity so its startup runs again. Disagreeing finishes that activity and does nothing for
 * any other context.
 */
package com.priratro.delivery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priratro.delivery.R;
import com.priratro.delivery.utils.SpUtil;
import com.priratro.delivery.view.InitActivity;

import java.util.Objects;

/**
 * @description 隐私政策弹窗
 */
public class PrivacyPolicyDialog extends Dialog {

    /**
     * Kept so the button handlers can reach the hosting activity; both handlers act on it only
     * when it is an InitActivity.
     */
    private Context context;
    private Button btnAgree;
    private Button btnDisagree;

    public PrivacyPolicyDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set after requestWindowFeature, which Android requires to be called before content is
        // added, and before initViews, whose findViewById calls need this layout.
        setContentView(R.layout.dialog_privacy_policy);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);//  去边
        setCancelable(false);   //  点击外部无效

        initViews();
        setupListeners();
    }

    private void initViews() {
        btnAgree = findViewById(R.id.btn_agree);
        btnDisagree = findViewById(R.id.btn_disagree);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvContent = findViewById(R.id.tv_content);

        tvTitle.setText("欢迎使用 邮政同城骑手！");
        // Html.fromHtml turns the anchors and bold tags into spans. The \n in the text counts as
        // plain whitespace in HTML, so line breaks come only from the br tags.
        tvContent.setText(Html.fromHtml(PRIVACY_CONTENT));
        // Without this movement method, the link spans would show but not respond to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupListeners() {
        //  同意
        btnAgree.setOnClickListener(v -> {
            // 保存用户同意状态
            SpUtil.setKeyAgreed(true);
            // Dismissed before recreate, so the dialog window is closed before the activity is
            // torn down and rebuilt.
            this.dismiss();
            // 重新初始化主流程
            Context ctx = this.context;
            // With any other context, the agreement is saved and the dialog closes, but nothing
            // restarts.
            if (ctx instanceof InitActivity) {
                ((InitActivity) ctx).recreate();
            }
        });

        //  不同意并退出
        btnDisagree.setOnClickListener(v -> {
            Context ctx = this.context;
            // With any other context this button does nothing, and because the dialog cannot be
            // cancelled it stays on screen.
            if (ctx instanceof InitActivity) {
                ((InitActivity) ctx).finish();
            }
        });
    }

    // 隐私政策内容
    private final static String PRIVACY_CONTENT ="尊敬的用户，感谢您信任并使用邮政同城骑手APP！为保障您的权益，我们依据相关法律法规更新了\n" +
            "<a href=\"https://delivery.example/agreement/view/user_agreement.html\">《用户协议》</a>与<a href=\"https://delivery.example/agreement/view/privacy_agreement.html\">《隐私政策》</a>，请您在点击同意前仔细阅读并充分理解相关条款，特别是以加粗/颜色标识的重要条款。<br/>" +
            "为便于您理解，特作如下说明：<br/>" +
            "<b>1、为向您提供相关基本业务功能，我们将根据授权收集对应必要信息（如位置信息、设备信息等）；<br/>" +
            "2、涉及关键设备权限（如定位、相机等）时，我们将在对应功能触发时再次征得您的明确同意；<br/>" +
            "3、我们将不断完善技术和安全措施，全力保障您的个人信息安全；<br/>" +
            "4、未经您的同意，我们不会将您的信息用于您未授权的其他用途；<br/>" +
            "5、您可以查询、更正、删除个人信息，或注销您的账号。<br/>" +
            "</b>如您有任何疑问，可通过协议中的客服热线咨询。如您同意以上协议，请点击“同意”并开始使用服务！";
}
