// Stand-in for the centre service's staff view (the real facade library is not available here).
package com.quatatec.centerstageservice.models.vo;

import java.io.Serializable;

import com.quatatec.centerstageservice.models.po.SysStaffPo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class StaffVo extends SysStaffPo implements Serializable {

    private static final long serialVersionUID = 1L;
}
