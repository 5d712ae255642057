package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.po.SysCodeValuePO;

import java.util.List;
import java.util.Map;

/**
 * Every lookup is keyed by group value, and getSysCodeValue also needs the code; getDictsBatch
 * takes all the groups in a single String argument.
 */
public interface DictService {

    /**
     * 获取数据字典
     *
     * @param groupValue
     * @return
     */
    List<SysCodeValuePO> getDicts(String groupValue);

    /**
     * 获取数据字典map
     *
     * @param groupValue
     * @return
     */
    Map<String, SysCodeValuePO> getDictMap(String groupValue);


    /**
     * 根据group和code字典值对象
     * @param groupValue
     * @param codeValue
     * @return
     */
    SysCodeValuePO getSysCodeValue(String groupValue,String codeValue);

    /**
     *  初始化数据字典
     */
    void init();

    /**
     * 获取数据字典,批量查询
     * @param groupValues
     * @return key=groupValue,values=groupValue下的字典列表
     */
    Map<String, List<SysCodeValuePO>> getDictsBatch(String groupValues);
}
