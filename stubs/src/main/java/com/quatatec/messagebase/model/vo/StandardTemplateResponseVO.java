// Stand-in for the message base's SMS template (the real library is not available here).
package com.quatatec.messagebase.model.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class StandardTemplateResponseVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long sysBrandId;
    private String templateType;
    /** template code at the domestic SMS provider */
    private String templateCodeCn;
    /** template code at the international SMS provider */
    private String templateCodeIntl;
    /** text with placeholders such as @[会员姓名] */
    private String content;
}
