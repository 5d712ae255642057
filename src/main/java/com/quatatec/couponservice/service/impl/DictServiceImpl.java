/*
 * Keeps the code-value dictionary in memory so lookups never touch the database after loading.
 * init() reads the valid rows ordered by group and sort, groups them and publishes one read-only
 * snapshot through the volatile field. getDicts is the single lookup that getDictMap,
 * getSysCodeValue and getDictsBatch all build on. Until init() has run, every lookup gives an
 * empty result or null.
 */
package com.quatatec.couponservice.service.impl;

import com.quatatec.couponfacade.models.po.SysCodeValuePO;
import com.quatatec.couponfacade.models.po.SysCodeValuePOExample;
import com.quatatec.couponservice.mappers.SysCodeValuePOMapper;
import com.quatatec.couponservice.service.DictService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据字典：init() 把 t_sys_code_value 的有效行按 groupValue 分组放进内存，查询都从这份缓存回答。
 */
@Service
public class DictServiceImpl implements DictService {
    private static final Logger log = LoggerFactory.getLogger(DictServiceImpl.class);

    @Autowired
    private SysCodeValuePOMapper sysCodeValuePOMapper;

    /**
     * groupValue -> 该组字典（按 sort 排序）；init() 整体替换，读取时不加锁。
     */
    private volatile Map<String, List<SysCodeValuePO>> cache = Collections.emptyMap();

    @Override
    public void init() {
        SysCodeValuePOExample example = new SysCodeValuePOExample();
        example.createCriteria().andValidEqualTo(Boolean.TRUE);
        // The database returns rows already grouped and in sort order. The LinkedHashMap keeps
        // groups in first-seen order and each ArrayList keeps its rows in sort order, so no
        // sorting is needed here.
        example.setOrderByClause("group_value, sort");
        List<SysCodeValuePO> rows = sysCodeValuePOMapper.selectByExample(example);
        Map<String, List<SysCodeValuePO>> groups = new LinkedHashMap<>();
        if (rows != null) {
            for (SysCodeValuePO row : rows) {
                // Rows without a group are dropped. They would otherwise sit under a null key that
                // getDicts never reads, because it answers empty for a null group.
                if (row == null || row.getGroupValue() == null) {
                    continue;
                }
                groups.computeIfAbsent(row.getGroupValue(), k -> new ArrayList<>()).add(row);
            }
        }
        // The snapshot is fully built and wrapped before the single volatile write. A concurrent
        // reader therefore sees either the old map or the complete new one, and callers cannot
        // alter the lists they get.
        Map<String, List<SysCodeValuePO>> frozen = new LinkedHashMap<>();
        groups.forEach((group, list) -> frozen.put(group, Collections.unmodifiableList(list)));
        cache = Collections.unmodifiableMap(frozen);
        // The row count includes any rows that were skipped for having no group.
        log.info("数据字典加载完成: {} 组, {} 条", frozen.size(), rows == null ? 0 : rows.size());
    }

    @Override
    public List<SysCodeValuePO> getDicts(String groupValue) {
        if (groupValue == null) {
            return Collections.emptyList();
        }
        // An unknown group gives an empty list, never null, so callers can iterate without checks.
        return cache.getOrDefault(groupValue, Collections.emptyList());
    }

    @Override
    public Map<String, SysCodeValuePO> getDictMap(String groupValue) {
        Map<String, SysCodeValuePO> map = new LinkedHashMap<>();
        for (SysCodeValuePO po : getDicts(groupValue)) {
            // When two rows share a code, the first one in sort order wins. For example, code "A"
            // with sort 1 and code "A" with sort 2 keep the sort-1 row. getSysCodeValue picks the
            // same row.
            map.putIfAbsent(po.getCodeValue(), po);
        }
        return map;
    }

    @Override
    public SysCodeValuePO getSysCodeValue(String groupValue, String codeValue) {
        // Linear scan over the group's rows; the first match in sort order is returned.
        if (codeValue == null) {
            return null;
        }
        for (SysCodeValuePO po : getDicts(groupValue)) {
            if (codeValue.equals(po.getCodeValue())) {
                return po;
            }
        }
        return null;
    }

    @Override
    public Map<String, List<SysCodeValuePO>> getDictsBatch(String groupValues) {
        Map<String, List<SysCodeValuePO>> result = new LinkedHashMap<>();
        if (StringUtils.isBlank(groupValues)) {
            return result;
        }
        // For example, " a, ,b,a" yields the keys "a" and "b". Blank pieces are skipped, a
        // repeated group collapses into one entry, and an unknown group maps to an empty list.
        for (String group : groupValues.split(",")) {
            String key = group.trim();
            if (!key.isEmpty()) {
                result.put(key, getDicts(key));
            }
        }
        return result;
    }
}
