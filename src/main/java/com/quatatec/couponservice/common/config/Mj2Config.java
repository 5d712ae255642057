/*
 * Holds the company id read from the mj.sysCompanyId property and answers whether a given company
 * matches it, optionally also requiring a matching use channel.
 */
package com.quatatec.couponservice.common.config;

import com.quatatec.couponservice.common.constants.SystemConstants;

import lombok.Data;
import lombok.ToString;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
@Data
@ToString
public class Mj2Config {
    /**
     * The placeholder has no default, so startup fails if this property is missing.
     */
    @Value("${mj.sysCompanyId}")
    private Long mjSysCompanyId;

    /**
     * Returns true only when the company matches and the channel equals the offline or the
     * any-channel constant.
     */
    public boolean isSyncMj(long sysCompanyId, Byte useChannel) {
        if (mjSysCompanyId.equals(sysCompanyId) && (SystemConstants.USE_CHANNEL_OFFLINE.equals(useChannel) || SystemConstants.USE_CHANNEL_ANY.equals(useChannel))) {
            return true;
        }
        return false;
    }

    public boolean isSyncMj(long sysCompanyId) {
        if (mjSysCompanyId.equals(sysCompanyId)) {
            return true;
        }
        return false;
    }
}
