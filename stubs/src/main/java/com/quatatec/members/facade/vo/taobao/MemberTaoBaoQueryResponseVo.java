// Stand-in for the members facade's Taobao binding answer (the real facade library is not available here).
package com.quatatec.members.facade.vo.taobao;

import java.io.Serializable;

import lombok.Data;

@Data
public class MemberTaoBaoQueryResponseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String memberCode;
    private String taobaoName;
}
