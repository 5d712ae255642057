// Stand-in for the members facade's member search document (the real facade library is not available here).
package com.quatatec.members.facade.es.pojo;

import java.io.Serializable;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;

import lombok.Data;

/**
 * A member as it is indexed for search.
 */
@Data
@Document(indexName = "members_info", type = "members_info")
public class MembersInfoSearchPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private Long mbrMemberId;
    private String memberCode;
    private Long sysCompanyId;
    private Long brandId;
    private String name;
    private String phone;
    private String cardNo;
    private String offlineCardNo;
    private String erpId;
    private String levelName;
    private Long serviceStoreId;
    private String serviceStoreCode;
    private String serviceGuideCode;
}
