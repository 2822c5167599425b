package com.cy.xiaoyouquan.model;

import com.alibaba.fastjson.JSON;

public class Result <T> {
    private T data;
    private String message;
    /**
     * An unset status reads 0, which gives errorResult with the default message below.
     */
    private int status;
    public final static int STATUS_SUCCESS = 1;

    /**
     * Status 1 gives successResult; -11 gives errorResult with the server message; a null result,
     * a null parse or any other status gives errorResult with the default message.
     */
    public static void toData(String result, Result.ResultHandle callBack, int requestCode) {
        String error_msg = "返回值有误";
        if (result != null) {
            Result res = JSON.parseObject(result,
                    Result.class);
            if (res == null) {
                callBack.errorResult(error_msg, requestCode);
                return;
            }
            if (res.getStatus() == Result.STATUS_SUCCESS) {
                callBack.successResult(res.getData(), requestCode);
                return;
            }
            switch (res.getStatus()) {
                case -11:
                    //通用错误信息提示
                    error_msg = res.getMessage();
                    break;
                default:

                    break;
            }
        }

        callBack.errorResult(error_msg, requestCode);
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    //用于包装回调的返回值
    public interface ResultHandle {
        /**
         * 调用成功时调用
         */
        void successResult(Object obj, int requestCode);

        /**
         * 调用错误的时候调用
         */
        void errorResult(String msg, int requestCode);
    }

}
