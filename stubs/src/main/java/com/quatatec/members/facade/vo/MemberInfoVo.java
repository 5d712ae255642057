// Stand-in for the members facade's member search row (the real facade library is not available here).
package com.quatatec.members.facade.vo;

import java.io.Serializable;

public class MemberInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;
}
