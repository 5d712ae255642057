// Stand-in for the message base's single SMS (the real library is not available here).
package com.quatatec.messagebase.model.vo;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class StandardMessageVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long sysBrandId;
    private String memberName;
    private String phone;
    private String msgContent;
    private String scene;
    private String memberOnlineServiceStoreCode;
    private String templateCodeCn;
    private String templateCodeIntl;
    /** values of the template's placeholders */
    private Map<String, String> paramMap;
    private Long msgSysStoreId;
    private Integer msgTaskType;
    private String areaCode;
}
