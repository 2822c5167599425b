/*
 * Shows the user's balance and a three-column grid of cash-out options, and runs a cash-out as a
 * chain of requests told apart by tag. Loading the info fills the balance, the saved payee fields
 * and the option list, and selects the first option; tapping an option replaces selectedProduct
 * through onResult. The confirm button sends a check request (tag 2). A code 2 refusal opens a
 * dialog naming the tasks still owed; a success checks the balance and opens the account input or
 * confirmation dialog. Continuing there posts the cash-out (tag 3), whose success reloads the
 * info, and rebinding (tag 4) goes through the same branch as loading.
 */
package com.cy.xiaoyouquan.page.mine.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.cy.xiaoyouquan.R;
import com.cy.xiaoyouquan.activity.MainActivity;
import com.cy.xiaoyouquan.ads2.AdDispatcher;
import com.cy.xiaoyouquan.adtype.AdPosition;
import com.cy.xiaoyouquan.callback.ResponseListener;
import com.cy.xiaoyouquan.callback.ResultCallback;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.net.HttpClient;
import com.cy.xiaoyouquan.net.UrlBuilder;
import com.cy.xiaoyouquan.model.AdInfoDto;
import com.cy.xiaoyouquan.model.Result;
import com.cy.xiaoyouquan.util.AppActions;
import com.cy.xiaoyouquan.util.ToastUtil;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 余额提现活动
 */
public class MineCashOutActivity extends AppCompatActivity implements ResponseListener, ResultCallback<JSONObject> {
    private Button confirmButton; // 确认按钮
    private TextView priceText; // 余额文本
    private TextView cashOutPriceText; // 提现金额文本
    private RecyclerView productList; // 商品列表
    private RefreshLayout refreshLayout; // 刷新布局
    /**
     * Starts null; it is set to the first option after each load with options and replaced on
     * every tap, and its id and price drive both the check request and the post.
     */
    private JSONObject selectedProduct; // 选择的商品
    /**
     * Boxed so that null means the info has not loaded yet; the confirm button does nothing while
     * it is null.
     */
    private Float balance; // 余额
    private String aliPayName; // 收款人
    private String aliPayAccount; // 支付宝账号
    /**
     * Shared by the confirm button and the confirmation dialog's continue button; each tap sets it
     * and a Handler clears it 1000 ms later, so repeat taps within a second are ignored.
     */
    private boolean clickLocked = false; // 是否锁定点击事件

    /**
     * 提交提现
     * @param configId      配置Id
     * @param params        参数
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void postCashOut(String configId, String params) {
        // The body is the JSON text built in showConfirmDialog, sent encrypted to the signed
        // config URL for the option id; tag 3 routes the reply to the success-toast branch of
        // onResponse.
        HttpClient.getInstance().postEncryptedWithCode(this,
                UrlBuilder.getSignedConfigUrl(configId, AppConfig.refreshCachedKey()), params,this, 3);
    }

    /**
     * 加载提现信息
     */
    private void loadCashOutInfo() {
        // No tag is passed here; onResponse treats a reply tagged 1 or 4 as cash-out info and
        // fills the balance, payee fields and option list from it.
        HttpClient.getInstance().request(this, UrlBuilder.fullUrl("/cyad/api/3aa8aea1e1cc4eed95a45a1b8df14586"), null, this);
    }

    /**
     * 提交提现
     */
    private void submitCashOut(String configId) {
        // Nothing is paid out by this request: on success the tag 2 branch opens the account
        // dialogs, and a code 2 failure opens the tasks dialog.
        HttpClient.getInstance().requestWithTag(this, UrlBuilder.getConfigUrl(configId), null, this, 2);
    }

    /**
     * 绑定支付宝账号信息
     */
    private void bindAccount() {
        // Tag 4 sends the reply through the same branch as loading the info, so the payee fields
        // and the option list are rebuilt from it.
        HttpClient.getInstance().requestWithTag(this, UrlBuilder.fullUrl("/cyad/api/83850bfebf7644e0b886f88b94e21946"), null, this,4);
    }

    /**
     * 显示还需完成任务的对话框
     * @param message      消息
     * @param isGame       是否为游戏任务
     */
    private void showTasksRequiredDialog(String message, boolean isGame) {
        AlertDialog.Builder dialogBuilder;
        AlertDialog dialog;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_mine_tasks_required_dialog, null);
        FrameLayout bannerAdPlace = dialogView.findViewById(R.id.place_banner_ad);
        AdDispatcher.showBannerAd(this, bannerAdPlace, AdInfoDto.map().get(AdPosition.mine_cash_out_gameTies.getPositionId()), true);
        TextView messageText = dialogView.findViewById(R.id.tv_message);
        messageText.setText(message);
        TextView priceText = dialogView.findViewById(R.id.tv_tasks_price);
        // Shows the price of the selected option, so selectedProduct must be set; the confirm
        // button only sends the check once it is.
        priceText.setText(AppActions.trimTrailingZeros(selectedProduct.getString("price")));
        dialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through its close or start buttons.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.show();
        dialogView.findViewById(R.id.btn_tasks_close).setOnClickListener(new View.OnClickListener() { // 关闭对话框
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() { // 开始
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The activity finishes first and the tab switch waits 50 ms on the main thread;
                // isGame picks the second tab, otherwise the home tab.
                finish();
                new Handler().postDelayed(new Runnable() { // 切换标签
                    public void run() {
                        if (MainActivity.instance != null) { // 需要判断空值 不然可能导致报错
                            if (isGame) {
                                MainActivity.instance.selectSecondTab();
                            } else {
                                MainActivity.instance.selectHomeTab();
                            }
                        }
                    }
                }, 50);
            }
        });
    }

    /**
     * 确认支付宝账号信息是否正确
     * @param dialog        输入对话框
     * @param payee         收款人
     * @param aliPayAccount 支付宝账号
     */
    private void showConfirmDialog(Dialog dialog, String payee, String aliPayAccount) {
        AlertDialog.Builder dialogBuilder;
        AlertDialog alertDialog;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_mine_cash_out_account_confirm_dialog, null);
        FrameLayout bannerAdPlace = dialogView.findViewById(R.id.place_banner_ad);
        AdDispatcher.showBannerAd(this, bannerAdPlace, AdInfoDto.map().get(AdPosition.mine_cash_out_account_confirm.getPositionId()), true);
        TextView nameText = dialogView.findViewById(R.id.tv_name);
        nameText.setText("收款人：" + payee);
        TextView accountText = dialogView.findViewById(R.id.tv_account);
        accountText.setText("支付宝账号：" + aliPayAccount);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.show();
        dialogView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() { // 关闭对话框
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        Button rebindButton = dialogView.findViewById(R.id.btn_rebind);
        // dialog is non-null only when the user typed the details into the input dialog, so
        // rebinding is offered only for details that came from the server.
        rebindButton.setVisibility(dialog != null ? View.GONE : View.VISIBLE);
        rebindButton.setOnClickListener(new View.OnClickListener() { // 重新绑定
            @Override
            public void onClick(View view) {
                // The tag 4 reply reloads the info, so the stored payee fields are replaced by
                // what that reply carries.
                bindAccount();
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() { // 继续
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // Uses the same lock as the confirm button, so a double tap within a second posts
                // only once.
                if (!clickLocked) {
                    clickLocked = true;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            clickLocked = false;
                        }
                    }, 1000);
                    // The body has two keys, name for the payee and ali for the account, and goes
                    // with the id of the option selected at tap time.
                    JSONObject postData = new JSONObject();
                    postData.put("name", payee);
                    postData.put("ali", aliPayAccount);
                    postCashOut(selectedProduct.getString("id"), postData.toJSONString());
                    alertDialog.dismiss();
                    if (dialog != null) { // 要关闭输入对话框
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 显示账户输入对话框
     */
    private void showAccountInputDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_mine_cash_out_account_input_dialog, null);
        FrameLayout bannerAdPlace = dialogView.findViewById(R.id.place_banner_ad);
        AdDispatcher.showBannerAd(this, bannerAdPlace, AdInfoDto.map().get(AdPosition.mine_cash_out_account_input.getPositionId()), true);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(dialogView);
        Dialog dialog = dialogBuilder.show();
        dialogView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() { // 关闭对话框
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        EditText nameEdit = dialogView.findViewById(R.id.et_name);
        EditText accountEdit = dialogView.findViewById(R.id.et_account);
        dialogView.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() { // 继续
            @Override
            public void onClick(View view) {
                String name = nameEdit.getText().toString();
                String account = accountEdit.getText().toString();
                // Both fields must be non-empty; otherwise only a toast shows and the input dialog
                // stays open.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(account)) {
                    ToastUtil.show(getBaseContext(), "请输入账号信息");
                } else {
                    // Passing this dialog lets the confirmation close it after posting and hides
                    // the rebind button.
                    showConfirmDialog(dialog, name, account);
                }
            }
        });
    }

    @Override
    public void onResult(JSONObject data) {
        // Called by ProductAdapter when an option is tapped; the next confirm uses this option's
        // id and price.
        selectedProduct = data;
    }

    @Override
    public void onResponse(String data, int tag) {
        Result.toData(data, new Result.ResultHandle() {
            @Override
            public void errorResult(String message, int code) {
                // Code 2 means tasks are still owed: a marker in the message tells which kind, and
                // the rest must parse as an integer, or Integer.valueOf throws
                // NumberFormatException. E.g. the game marker plus 3 shows 还需完成3个游戏任务. A code 2
                // message with neither marker shows nothing.
                if (code == 2) {
                    if (message.contains("_ad25ae8205dd4305a0e2bedaa0e1e97e")) { // 带此标记时提示游戏任务
                        int neededTimes = Integer.valueOf(message.replaceAll("_ad25ae8205dd4305a0e2bedaa0e1e97e", ""));
                        showTasksRequiredDialog("还需完成" + neededTimes + "个游戏任务", true);
                    } else if (message.contains("_aca912c300ed4c9b9fe4e17d1007a6af")) { // 带此标记时提示福利视频
                        int neededTimes = Integer.valueOf(message.replaceAll("_aca912c300ed4c9b9fe4e17d1007a6af", ""));
                        showTasksRequiredDialog("还需完成" + neededTimes + "个福利视频", false);
                    }
                } else {
                    ToastUtil.show(getBaseContext(), message);
                }
            }

            @Override
            public void successResult(Object data, int tag) {
                if(tag == 1 || tag == 4) { // 加载提现信息或绑定账号后的结果
                    JSONObject jsonData = (JSONObject) data;
                    aliPayName = jsonData.getString("aliPayName");
                    aliPayAccount = jsonData.getString("aliPayAccount");
                    // Read as a Float and shown through its toString, so the balance check below
                    // compares against this value.
                    balance = jsonData.getFloat("price");
                    priceText.setText(AppActions.trimTrailingZeros(balance.toString()));
                    cashOutPriceText.setText(AppActions.trimTrailingZeros(jsonData.getString("cashOutPrice")));
                    JSONArray products = jsonData.getJSONArray("configs");
                    // A missing or empty configs array leaves the earlier option list and
                    // selectedProduct in place.
                    if (products != null && products.size() > 0) {
                        // Matches the adapter's starting selectedPosition of 0, so the highlighted
                        // option and the submitted one agree.
                        selectedProduct = products.getJSONObject(0);
                        productList.setAdapter(new ProductAdapter(MineCashOutActivity.this, products, MineCashOutActivity.this));
                    }
                } else if (tag == 2) { // 提现
                    // E.g. an option price of 10 with a balance of 5.5 stops here with a long
                    // toast and opens no dialog.
                    if (selectedProduct.getFloat("price") > balance) {
                        ToastUtil.showWithDuration(MineCashOutActivity.this, "余额不足，请返回首页继续做任务", Toast.LENGTH_LONG);
                        return;
                    }
                    // Without saved details the user types them first; with saved ones the
                    // confirmation opens directly with a null dialog, which shows the rebind
                    // button.
                    if (TextUtils.isEmpty(aliPayName) || TextUtils.isEmpty(aliPayAccount)) {
                        showAccountInputDialog();
                    } else {
                        showConfirmDialog(null, aliPayName, aliPayAccount);
                    }
                } else if (tag == 3) {
                    ToastUtil.show(MineCashOutActivity.this, "提现成功，等待20秒后刷新查询");
                    // Reloads so the balance and options shown follow the cash-out.
                    loadCashOutInfo();
                }
            }
        }, tag);
    }

    @Override
    public void onErrorResponse(String message, int tag) {
        ToastUtil.show(getBaseContext(), message);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_cash_out);
        priceText = findViewById(R.id.tv_price);
        cashOutPriceText = findViewById(R.id.tv_cash_out_price);
        refreshLayout = findViewById(R.id.srl_container);
        refreshLayout.setRefreshHeader((RefreshHeader) findViewById(R.id.tv_header));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // finishRefresh ends the header animation after AppConfig.refreshDelay; the
                // reload's reply is applied whenever it arrives.
                refreshLayout.finishRefresh(AppConfig.refreshDelay);
                loadCashOutInfo();
            }
        });
        refreshLayout.setEnableLoadMore(false);
        productList = findViewById(R.id.rv_product_list);
        productList.setLayoutManager(new GridLayoutManager(this, 3));
        confirmButton = findViewById(R.id.btn_confirm_cash_out);
        confirmButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (!clickLocked) {
                    clickLocked = true;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            clickLocked = false;
                        }
                    }, 1000);
                    // Before a load has set both values the tap is ignored, though the one-second
                    // lock is still taken.
                    if (selectedProduct == null || balance == null) {
                        return;
                    }
                    submitCashOut(selectedProduct.getString("id"));
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineCashOutActivity.this.finish();
            }
        });
        // First load; every later step waits on this reply filling balance and selectedProduct.
        loadCashOutInfo();
    }

    /**
     * One option cell; product keeps the bound JSON so the adapter's click handler can pass it
     * back to the activity.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView priceText;  // 金额文本
        private TextView descriptionText;  // 描述文本
        public JSONObject product;  // 商品

        public ProductViewHolder(View itemView) {
            super(itemView);
            priceText = itemView.findViewById(R.id.tv_item_price);
            descriptionText = itemView.findViewById(R.id.tv_description);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void updateSelectedState(boolean isSelected) {
            // Padding is saved first because setBackground can replace it with the drawable's own
            // padding; restoring it keeps the cell the same size in both states.
            int paddingStart = itemView.getPaddingLeft();
            int paddingEnd = itemView.getPaddingRight();
            int paddingTop = itemView.getPaddingTop();
            int paddingBottom = itemView.getPaddingBottom();
            if (isSelected) {
                priceText.setTextColor(getResources().getColor(R.color.mainBlue));
                descriptionText.setTextColor(getResources().getColor(R.color.mainBlue));
                itemView.setBackground(getResources().getDrawable(R.drawable.icon_select_item_background_selected));
            } else {
                priceText.setTextColor(getResources().getColor(R.color.littleBlack));
                descriptionText.setTextColor(getResources().getColor(R.color.littleBlack));
                itemView.setBackground(getResources().getDrawable(R.drawable.icon_select_item_background));
            }
            itemView.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }

        /**
         * 绑定
         * @param product 商品
         */
        public void bind(JSONObject product) {
            this.product = product;
            if(product != null) {
                priceText.setText(AppActions.trimTrailingZeros(product.getString("price")) + "元");
                descriptionText.setText(product.getString("description") + "");
            }
        }

        /**
         * 设置点击事件监听器
         * @param l 监听器
         */
        public void setClickListener(View.OnClickListener l) {
            // One listener on the cell and both texts, so a tap anywhere on the cell selects it.
            itemView.setOnClickListener(l);
            priceText.setOnClickListener(l);
            descriptionText.setOnClickListener(l);
        }
    }

    private class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {
        private Context context;  // 上下文
        private JSONArray products;  // 商品列表
        private ResultCallback listener;  // 结果回调监听器
        /**
         * Starts at 0 to match the first option the activity selects after loading.
         */
        private Integer selectedPosition = 0;  // 选择位置

        public ProductAdapter(Context context, JSONArray products, ResultCallback listener) {
            this.context = context;
            this.products = products;
            this.listener = listener;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            JSONObject product = (JSONObject) products.get(position);
            holder.bind(product);
            if (selectedPosition != null) {
                holder.updateSelectedState(selectedPosition == position);
            }
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ProductViewHolder viewHolder = new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_mine_cash_out_product_item, parent, false));
            viewHolder.setClickListener((View v) -> {
                // The position is read at click time because holders are reused across rows;
                // notifyDataSetChanged then rebinds every cell, so only the new one is
                // highlighted.
                selectedPosition = viewHolder.getLayoutPosition();
                notifyDataSetChanged();  // 通知数据集改变
                if (listener != null) {  // 判断空值
                    listener.onResult(viewHolder.product);
                }
            });
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return products != null && products.size() > 0 ? products.size() : 0;
        }
    }
}
