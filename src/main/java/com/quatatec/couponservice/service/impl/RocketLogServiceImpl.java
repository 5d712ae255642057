/*
 * Writes RocketLogPO records through RocketLogPOMapper, stamping createDate on insert and
 * updateDate on each update before delegating to the mapper's selective insert or update.
 */
package com.quatatec.couponservice.service.impl;

import com.quatatec.couponfacade.models.po.RocketLogPO;
import com.quatatec.couponfacade.models.po.RocketLogPOExample;
import com.quatatec.couponservice.mappers.RocketLogPOMapper;
import com.quatatec.couponservice.service.RocketLogService;
import com.quatatec.utils.responseinfo.ResponseData;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RocketLogServiceImpl implements RocketLogService {
    private static final Logger logger = LoggerFactory.getLogger(RocketLogServiceImpl.class);
    @Autowired
    private RocketLogPOMapper rocketLogPoMapper;

    @Override
    public ResponseData<Long> insert(RocketLogPO rocketLogPo){
        logger.info("enter RocketLogServiceImpl insert method");
        ResponseData<Long> result = new ResponseData<>();
        rocketLogPo.setCreateDate(new Date());
        // The selective insert writes only the PO's non-null fields.
        rocketLogPoMapper.insertSelective(rocketLogPo);
        // The returned id is whatever rocketLogId the PO holds after the insert call.
        result.setData(rocketLogPo.getRocketLogId());
        return result;
    }

    @Override
    public ResponseData<Object> update(RocketLogPO rocketLogPo){
        logger.info("enter RocketLogServiceImpl update method");
        rocketLogPo.setUpdateDate(new Date());
        // Only non-null fields are written, so fields left null in the PO keep their stored
        // values.
        rocketLogPoMapper.updateByPrimaryKeySelective(rocketLogPo);
        return new ResponseData<>();
    }

    @Override
    public ResponseData<Object> update(RocketLogPO po, RocketLogPOExample example){
        logger.info("enter RocketLogServiceImpl update method");
        po.setUpdateDate(new Date());
        // Applies the PO's non-null fields to every row matching the example criteria, not just
        // one row by primary key.
        rocketLogPoMapper.updateByExampleSelective(po, example);
        return new ResponseData<>();
    }
}
