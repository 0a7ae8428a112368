/*
 * Integer status codes for a video compression task: zero through four mark progress stages from
 * idle to finished, and negative values mark a user cancel or a failure cause.
 */
package com.pridanex.cos;

public class CompressVideoStatus {
    public static final int STATUS_IDLE = 0;           //idle
    public static final int STATUS_PICK_VIDEO = 1;     //获取本地视频信息
    public static final int STATUS_RESAVE_VIDEO = 2;   //转码并保存到本地
    public static final int STATUS_COMPRESSING = 3;    //压缩中
    public static final int STATUS_FINISHED = 4;       //压缩完成

    /**
     * Cancel shares the negative range with the error codes, so a sign test alone cannot tell them
     * apart.
     */
    public static final int STATUS_USER_CANCEL = -1;       //用户中途取消
    public static final int ERROR_FILE_NOT_EXIST = -2;      //文件不存在
    public static final int ERROR_SIZE_TOO_LARGE = -3;      //文件过大
    public static final int WRONG_FILE_TYPE = -4;           //错误文件类型
    public static final int WRONG_FILE_PROP = -5;           //非法文件属性
    public static final int RESAVE_FILE_ERROR = -6;         //重写文件失败
    public static final int NO_PERMISSION = -7;             //权限不足
    public static final int UNKNOW_ERROR = -8;
}
