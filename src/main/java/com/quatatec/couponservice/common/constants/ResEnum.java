/*
 * Response codes paired with Chinese messages for bad parameters, a wrong import template, missing
 * data and a duplicate label name. The codes are strings, not numbers.
 */
package com.quatatec.couponservice.common.constants;

public enum ResEnum {

    PARAM_NOT_RIGHT("100", "请求参数不正确"),
    //优惠券信息相关
    FILE_MODEL_FAIL("110", "导入文件模板不符合，请下载最新模板!"),

    //数据相关
    SYS_DATA_NOT_EXISTS("9900","数据不存在!"),
    //标签&标签组相关
    MEMEBER_LABEL_NAME_EXISTS("200", "标签名称已存在!");


    private String code;
    private String msg;

    ResEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }
}
