/*
 * Counts are boxed Long and null until set; Lombok's builder and constructors can fill both at
 * once.
 */
package com.quatatec.couponfacade.models.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 导购送券统计：已领取与未领取张数。
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StaffSendCouponCountResponseVO {

    private Long countReceived;

    private Long countUnreceived;
}
