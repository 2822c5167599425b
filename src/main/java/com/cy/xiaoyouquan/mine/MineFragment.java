/*
 * Builds the "mine" tab: a vertical list with one header row for the member's ids and marking,
 * then one row per MineItem, and a banner ad below it. The adapter is created with this fragment
 * as its MineItemListener, so every row click comes back to onItemClick. onItemClick chooses what
 * to do from the item's icon resource: start a page with the row title as extra, show a toast,
 * open chat support, or log out. A 500 ms lock drops repeat taps, and adapter positions are
 * shifted by one because position 0 is the header.
 */
package com.cy.xiaoyouquan.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.xiaoyouquan.R;
import com.cy.xiaoyouquan.ads2.AdDispatcher;
import com.cy.xiaoyouquan.adtype.AdPosition;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.util.ToastUtil;
import com.cy.xiaoyouquan.model.AdInfoDto;
import com.cy.xiaoyouquan.page.common.download.AppInstallChecker;
import com.cy.xiaoyouquan.page.mine.activity.MineAboutActivity;
import com.cy.xiaoyouquan.page.mine.activity.MineBillActivity;
import com.cy.xiaoyouquan.page.mine.activity.MineCashOutActivity;
import com.cy.xiaoyouquan.page.mine.activity.MineJoinActivity;
import com.cy.xiaoyouquan.util.AppActions;

import java.util.List;

public class MineFragment extends Fragment implements MineItemListener{


    private RecyclerView list;

    /**
     * Set to true when a click is accepted and cleared 500 ms later, so a second tap inside that
     * window does nothing.
     */
    private boolean clickLocked = false;

    @Override
    public void onItemClick(MineItem item) {
        if(!clickLocked){

            clickLocked = true;

            // new Handler() uses the calling thread's Looper, so the reset runs on the same main
            // thread that delivers clicks.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            },500);

            // Stays null for rows that act in place, such as the update toast, chat support and
            // logout, so nothing is started for them.
            Intent intent = null;


            // Rows are matched by icon resource, not title, so each icon used in
            // MineItem.buildItems must match a branch here or the tap does nothing.
            if(item.getIconRes() == R.drawable.order_icon_mywallet){
                intent = new Intent(getActivity(),MineCashOutActivity.class);
            }else if(item.getIconRes() == R.drawable.order_icon_mywallet_bill){
                intent = new Intent(getActivity(),MineBillActivity.class);
            }else if(item.getIconRes() == R.drawable.order_icon_myjoin){
                intent = new Intent(getActivity(),MineJoinActivity.class);
            }else if(item.getIconRes() == R.drawable.order_icon_myversion){
                ToastUtil.show(getContext(),"当前APP已经是最新版本");
            }else if(item.getIconRes() == R.drawable.order_icon_aboutus){
                intent = new Intent(getActivity(),MineAboutActivity.class);
            }else if(item.getIconRes() == R.drawable.order_icon_service){
                //APP客服
                if(AppInstallChecker.isInstalled(getContext(),"com.tencent.mobileqq")){
                    // If the member's getIsQq flag is set, a direct chat with getQq opens;
                    // otherwise the app joins the group from getQqGroup.
                    if(AppConfig.getLoginMember().getIsQq()){
                        AppActions.openQqChat(getContext(),AppConfig.getLoginMember().getQq());
                    }else{
                        AppActions.joinQqGroup(getContext(),AppConfig.getLoginMember().getQqGroup());
                    }
                }else{
                    ToastUtil.show(getContext(),"请先安装QQ客户端");
                }
            }else if(item.getIconRes() ==  R.drawable.order_icon_exit){
                AppActions.logout();
            }

            if(intent != null){
                // The row title goes along as the "actionBarTitle" extra; for example, the "提现"
                // row starts MineCashOutActivity with that title.
                intent.putExtra("actionBarTitle",item.getTitle());
                startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView=LayoutInflater.from(getActivity()).inflate(R.layout.mine_fragment_layout,container,false);
        list = contentView.findViewById(R.id.mine_item_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new MineAdapter(getContext(),this));

        FrameLayout banner = contentView.findViewById(R.id.mine_bottom_disc);
        //底部横幅
        AdInfoDto ad = AdInfoDto.map().get(AdPosition.mine_bottom_banner.getPositionId());
        AdDispatcher.showBannerAd(getActivity(),banner,ad,true);

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Inner class, so holders can reach the fragment's getContext().
     */
    private class MineAdapter extends RecyclerView.Adapter{

        /**
         * Built once for each adapter, so the list order is the row order below the header.
         */
        private List<MineItem> items = MineItem.buildItems();

        private MineItemListener listener;

        private Context context;

        public MineAdapter(Context context, MineItemListener listener){
            this.listener = listener;
            this.context = context;
        }


        @Override
        public int getItemCount() {
            // One extra row for the header, so the seven items from buildItems give eight rows.
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {

            // Only position 0 is the header (type 0); every later position is a menu row (type 1).
            if(position <= 0){
                return 0;
            }else{
                return 1;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Header holders are skipped because their text is set once in the HeaderViewHolder
            // constructor.
            if(holder instanceof ItemViewHolder){
                // Position 3, for example, gives p = 2, which is "我的邀请".
                int p = position - 1;
                if(p > -1){
                    MineItem item = items.get(p);
                    ((ItemViewHolder) holder).bind(item,listener);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            if(viewType == 0){
                return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.mine_item_layout_head,parent,false));
            }else{
                return  new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.mine_item_layout,parent,false));
            }
        }

        /**
         * Reads the login member only when constructed, so later changes to the member are not
         * shown by an existing holder.
         */
        private class HeaderViewHolder extends RecyclerView.ViewHolder{

            private TextView idText;
            private TextView inviterText;
            private TextView markingText;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                idText = itemView.findViewById(R.id.mine_id);
                inviterText = itemView.findViewById(R.id.mine_invite_person);
                markingText = itemView.findViewById(R.id.mine_marking);

                idText.setText("用户ID："+AppConfig.getLoginMember().getMemberId());
                // The inviter row is made visible only when getParentId() is non-null, and the
                // marking only when it is non-empty.
                if(AppConfig.getLoginMember().getParentId() != null){
                    inviterText.setText("邀请ID："+AppConfig.getLoginMember().getParentId());
                    itemView.findViewById(R.id.mine_invite_layout).setVisibility(View.VISIBLE);
                }
                if(!TextUtils.isEmpty(AppConfig.getLoginMember().getMarking())){
                    markingText.setText("推广信息："+AppConfig.getLoginMember().getMarking());
                    markingText.setVisibility(View.VISIBLE);
                }


            }
        }


        /**
         * Keeps the last bound item so that onClick reports the row's current item after the view
         * is reused.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private ImageView iconView;
            private TextView titleView;
            private ImageView arrowView;
            private LinearLayout rowLayout;

            private MineItemListener listener;
            private MineItem item;

            public ItemViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.mine_row_icon);
                titleView = itemView.findViewById(R.id.mine_row_title);
                arrowView = itemView.findViewById(R.id.mine_row_arrow);
                rowLayout = itemView.findViewById(R.id.mine_row_layout);
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void bind(MineItem item,MineItemListener listener){
                this.listener = listener;
                this.item = item;
                // setBackground(Drawable) needs API 16, which is why this method and
                // onBindViewHolder carry @RequiresApi.
                iconView.setBackground(getContext().getResources().getDrawable(item.getIconRes()));
                titleView.setText(item.getTitle());
                // The whole item, its row layout and its arrow all send taps to the same onClick.
                itemView.setOnClickListener(this);
                rowLayout.setOnClickListener(this);
                arrowView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        }


    }

}
