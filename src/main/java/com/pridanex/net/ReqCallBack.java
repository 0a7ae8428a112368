package com.pridanex.net;

/**
 * The default body is empty, so implementers override only what they need.
 */
public interface ReqCallBack {
    /**
     *
     * @param rspData 返回格式化后的json
     * @param rspStrData 返回原始字符值
     */
     default void onResp(RspData rspData,String rspStrData){

     }
}
