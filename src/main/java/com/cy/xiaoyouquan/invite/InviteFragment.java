/*
 * Shows the invite screen: a description, a top banner ad, a QR code for the user's invite link,
 * and a share button that saves the QR image and copies the link to the clipboard. The link and
 * its QR bitmap are kept in the static fields AppConfig.token and AppConfig.bitmapCache. If a link
 * is already cached, onCreateView shows it at once. Otherwise it sends a request with this
 * fragment as listener, and onResponse builds the link, encodes the QR code, caches both and then
 * shows them. qrImage and shareButton must be assigned before either path reaches showQrCode.
 */
package com.cy.xiaoyouquan.invite;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cy.xiaoyouquan.R;
import com.cy.xiaoyouquan.ads2.AdDispatcher;
import com.cy.xiaoyouquan.adtype.AdPosition;
import com.cy.xiaoyouquan.callback.ResponseListener;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.net.UrlBuilder;
import com.cy.xiaoyouquan.net.HttpClient;
import com.cy.xiaoyouquan.util.AppActions;
import com.cy.xiaoyouquan.util.QrCode;
import com.cy.xiaoyouquan.util.ToastUtil;
import com.cy.xiaoyouquan.model.AdInfoDto;
import com.cy.xiaoyouquan.model.Result;

@SuppressLint("ValidFragment")
public class InviteFragment extends Fragment implements ResponseListener {

    /**
     * Assigned in onCreateView; showQrCode puts the bitmap here, and onResponse reads the logo
     * drawable through its resources.
     */
    private ImageView qrImage;

    private Button shareButton;

    public InviteFragment() {

    }

    private void loadBanner(View contentView){

        FrameLayout banner = contentView.findViewById(R.id.invite_disc);
        AdInfoDto ad = AdInfoDto.map().get(AdPosition.join_top_banner.getPositionId());
        AdDispatcher.showBannerAd(getActivity(),banner,ad,true);
    }

    /**
     * Shows the bitmap and makes the share button save that bitmap and put the link on the
     * clipboard; calling it again replaces the earlier click listener.
     */
    private void showQrCode(final String link , final Bitmap bitmap){


        qrImage.setImageBitmap(bitmap);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is the current time in milliseconds, so each tap saves the image
                // under a new name.
                AppActions.saveImage(getContext(),System.currentTimeMillis()+"",bitmap);
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                clipboard.setPrimaryClip(ClipData.newPlainText("simple text", link));
                ToastUtil.showWithDuration(getContext(),"保存二维码成功，并且复制了分享链接，快去分享吧！",Toast.LENGTH_LONG);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View contentView=LayoutInflater.from(getActivity()).inflate(R.layout.invite_fragment_layout,container,false);

        TextView desc = contentView.findViewById(R.id.invite_desc);
        desc.setText(Html.fromHtml("　　邀请好友成为你的伙伴后，好友每完成一阶段游戏，你都能获得奖励，上不封顶。<font color='#FF5231'>（仅限邀请新用户，邀请老用户无法获得奖励）</font>"));

        loadBanner(contentView);

        //我的邀请码
        qrImage = contentView.findViewById(R.id.invite_qr_code);
        shareButton = contentView.findViewById(R.id.invite_share_btn);

        LinearLayout pageInfo = contentView.findViewById(R.id.my_invite_desc);

        // A non-null token is taken to mean bitmapCache was filled too, since successResult sets
        // both together.
        if(AppConfig.token != null){
            showQrCode(AppConfig.token,AppConfig.bitmapCache);
        }else{
            //获取二维码
            HttpClient.getInstance().request(getActivity(), UrlBuilder.fullUrl("/cyad/api/08cf7d99b5ca48c0a0f4eab916e35ff6"),null,this);
        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResponse(String res, int order) {

        // Result.toData parses the response and calls successResult or errorResult, passing order
        // through.
        Result.toData(res, new Result.ResultHandle() {
                    @Override
                    public void successResult(Object data, int order) {
                        //生成二维码
                        Drawable logo = qrImage.getResources().getDrawable(R.drawable.annotation_logo);
                        // The invite link is built from the logged-in member's id plus the
                        // returned data as a string.
                        AppConfig.token = UrlBuilder.buildInviteLink(AppConfig.getLoginMember().getMemberId(),data.toString());
                        // Encodes a 200 by 200 QR code with the logo placed on it; the cast needs
                        // the logo resource to be a BitmapDrawable.
                        AppConfig.bitmapCache = QrCode.encodeQrCode(AppConfig.token, 200, 200, ((BitmapDrawable)logo).getBitmap());
                        showQrCode(AppConfig.token, AppConfig.bitmapCache);
                    }

                    @Override
                    public void errorResult(String msg, int order) {
                        ToastUtil.show(getContext(),msg);
                    }
                },order);
    }

    @Override
    public void onErrorResponse(String errMessage, int order) {
        // A failed request only shows a toast, so the QR image and share button stay unset.
        ToastUtil.show(getContext(),errMessage);
    }


}
