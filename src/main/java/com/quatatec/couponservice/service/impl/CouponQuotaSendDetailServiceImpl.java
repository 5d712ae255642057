/*
 * Serves records of coupons that staff send to members: a paged admin list, a background Excel
 * export, a paged list for one staff member, and that staff member's received and unreceived
 * counts. Each query builds a MyBatis example from the request. Store and staff sets, resolved
 * from cached selection keys and organization codes through remote services, can narrow that
 * example. The rows found are then enriched in batch with member details from the member service
 * and coupon status from the coupon entity table. The export counts matching rows, registers a
 * file task, then starts two threads that share one streaming Excel writer, which gets its rows
 * from exportList located by reflection.
 */
package com.quatatec.couponservice.service.impl;

import com.beust.jcommander.internal.Lists;
import com.quatatec.centerstageservice.models.po.FileTaskPo;
import com.quatatec.centerstageservice.models.po.SysStaffPo;
import com.quatatec.centerstageservice.models.po.SysStorePo;
import com.quatatec.centerstageservice.models.vo.OnlineOrgStoreInfoRequestVo;
import com.quatatec.centerstageservice.models.vo.OnlineOrgStoreInfoResponseVo;
import com.quatatec.centerstageservice.models.vo.StaffConditionVo;
import com.quatatec.centerstageservice.models.vo.StaffVo;
import com.quatatec.centerstageservice.rpc.FileTaskServiceRpc;
import com.quatatec.centerstageservice.rpc.StaffServiceRpc;
import com.quatatec.centerstageservice.rpc.StoreServiceRpc;
import com.quatatec.centerstageservice.rpc.SysCacheServiceRpc;
import com.quatatec.centerstageservice.rpc.SysOnlineOrgServcieRpc;
import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOExample;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.po.CouponQuotaSendDetailPO;
import com.quatatec.couponfacade.models.po.CouponQuotaSendDetailPOExample;
import com.quatatec.couponfacade.models.vo.CouponQuotaSendDetailListRequestVO;
import com.quatatec.couponfacade.models.vo.CouponQuotaSendDetailListResponseVO;
import com.quatatec.couponfacade.models.vo.StaffSendCouponCountResponseVO;
import com.quatatec.couponfacade.models.vo.StaffSendCouponListRequestVO;
import com.quatatec.couponfacade.models.vo.StaffSendCouponListResponseVO;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.utils.ExportExcelUtil;
import com.quatatec.couponservice.common.utils.ResponseUtil;
import com.quatatec.couponservice.common.utils.StreamingExportExcelUtil;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.mappers.CouponEntityPOMapper;
import com.quatatec.couponservice.mappers.CouponQuotaSendDetailPOMapper;
import com.quatatec.couponservice.service.CouponQuotaSendDetailService;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.models.query.CouponMemberPo;
import com.quatatec.members.facade.service.api.MemberInfoApiService;
import com.quatatec.utils.commonutils.DateUtils;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.utils.tokens.SysAccountPO;
import com.quatatec.wechatenterprise.service.entity.vo.EsMbrFriendsResponseVO;
import com.quatatec.wechatenterprise.service.entity.vo.EsMbrFriendsVO;
import com.quatatec.wechatenterprise.service.rpc.EsMbrFriendsApiService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ReflectionUtils;

/**
 * Registered as a Spring bean under the default name couponQuotaSendDetailServiceImpl. The export
 * passes that same name as a plain string to the streaming writer, so renaming the class or giving
 * the bean an explicit name changes what the writer must look up.
 */
@Service
public class CouponQuotaSendDetailServiceImpl implements CouponQuotaSendDetailService {

    /**
     * Every public method logs its input and output as JSON at info level, including whole result
     * pages and export lists.
     */
    private static Logger logger= LoggerFactory.getLogger(CouponQuotaSendDetailServiceImpl.class);

    /**
     * Reads the send-detail table, the only source of the rows that are listed, exported and
     * counted here; every query adds valid = true.
     */
    @Autowired
    private CouponQuotaSendDetailPOMapper couponQuotaSendDetailPOMapper;
    /**
     * Used only by pageListByStaffCode, which loads full coupon definitions, BLOB columns
     * included, to attach to each row.
     */
    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPOMapper;
    /**
     * Turns a selection key into a list of ids; the same call resolves both store keys and staff
     * keys.
     */
    @Autowired
    private SysCacheServiceRpc sysCacheServiceRpc;
    /**
     * Gives staff codes for a list of staff ids, and a single staff record for a staff code, whose
     * id becomes the guide id in friend lookups.
     */
    @Autowired
    private StaffServiceRpc staffServiceRpc;
    /**
     * Turns store ids into store records, whose online codes become the store filter.
     */
    @Autowired
    private StoreServiceRpc storeServiceRpc;
    /**
     * Answers one batch request per page or export with member details for a list of member codes
     * and a brand.
     */
    @Autowired
    private MemberInfoApiService memberInfoApiService;
    /**
     * Gives the live coupon entities for a list of coupon codes; their status decides the
     * displayed coupon status.
     */
    @Autowired
    private CouponEntityPOMapper couponEntityPOMapper;
    /**
     * Lists the stores under organization codes, which become the organization store filter.
     */
    @Autowired
    private SysOnlineOrgServcieRpc sysOnlineOrgServcieRpc;


    /**
     * Registers the export's file task, and is handed to the second export thread together with
     * that task.
     */
    @Autowired
    private FileTaskServiceRpc fileTaskServiceRpc;

    /**
     * Looks up enterprise WeChat friend data for rows that have an external user id but no member
     * code.
     */
    @Autowired
    private EsMbrFriendsApiService esMbrFriendsApiService;


    /**
     * @param reqVO CouponQuotaSendDetailListRequestVO 实体
     * @return pageInfoResponseData
     */
    @Override
    public ResponseData<PageInfo<CouponQuotaSendDetailListResponseVO>> pageList(CouponQuotaSendDetailListRequestVO reqVO) {
        logger.info("[CouponQuotaSendDetailPOMapper-pageList-input-]:{}", JacksonUtil.bean2Json(reqVO));
        ResponseData<PageInfo<CouponQuotaSendDetailListResponseVO>> responseData = new ResponseData<>();
        //组织门店
        String onlineOrgCodes = reqVO.getOnlineOrgCodes();
        Long sysCompanyId = reqVO.getSysCompanyId();

        CouponQuotaSendDetailPOExample example = new CouponQuotaSendDetailPOExample();
        Long sysBrandId = reqVO.getSysBrandId();
        // Every query begins with valid = TRUE. Company and brand conditions are added only when
        // present, so a request without them spans all companies or brands. All conditions on one
        // Criteria are ANDed.
        CouponQuotaSendDetailPOExample.Criteria criteria = example.createCriteria()
                .andValidEqualTo(Boolean.TRUE);

        if (reqVO.getSysCompanyId() != null) {
            criteria.andSysCompanyIdEqualTo(sysCompanyId);
        }
        if (reqVO.getSysBrandId() != null) {
            criteria.andSysBrandIdEqualTo(sysBrandId);
        }
        //查询企微发券
        criteria.andCouponChannelSourceEqualTo(1);
        if (StringUtils.isNotBlank(reqVO.getCouponName())) {
            // Substring match with a wildcard on both sides, so a name of "gift" also matches
            // "spring gift card". The input is not escaped, so % or _ typed by the user also act
            // as SQL wildcards.
            criteria.andCouponNameLike("%" + reqVO.getCouponName() + "%");
        }
        // The time range filters create_date with both ends inclusive, while the page is ordered
        // by send_time.
        if (reqVO.getSendTimeStart() != null) {
            criteria.andCreateDateGreaterThanOrEqualTo(reqVO.getSendTimeStart());
        }
        if (reqVO.getSendTimeEnd() != null) {
            criteria.andCreateDateLessThanOrEqualTo(reqVO.getSendTimeEnd());
        }
        // isReceived 1 selects send status 3 (received); any other non-null value selects 2 (not
        // received); null adds no status condition, so both appear.
        if (null!=reqVO.getIsReceived()) {
            if(reqVO.getIsReceived()==1){
                criteria.andSendStatusEqualTo(3);
            }else {
                criteria.andSendStatusEqualTo(2);
            }
        }

        // Starts empty so that, without a store key, only the organization codes (if any) narrow
        // the stores.
        List<String> sysStoreOnlineCodeList = Lists.newArrayList();
        // 查询选中的门店列表
        if (StringUtils.isNotBlank(reqVO.getSelectedStoreKey())) {
            // listStoreCode returns an empty list on any failed lookup, which then behaves exactly
            // like no store selection.
            sysStoreOnlineCodeList = listStoreCode(reqVO.getSelectedStoreKey(),sysCompanyId);
        }
        // 根据选中的组织查询门店列表
        if (StringUtils.isNotBlank(onlineOrgCodes)) {
            // When both a store selection and organization codes are given, only stores in both
            // count. For example, selected [A, B] and organization stores [B, C] give IN (B). An
            // empty intersection returns an empty page before any record query runs.
            List<String> orgSysStoreOnlineCodeList = listSysStoreOnlineCode(onlineOrgCodes, sysCompanyId, reqVO.getSysBrandId());
            if (CollectionUtils.isNotEmpty(sysStoreOnlineCodeList)) {
                List<String> interStoreCodeList = sysStoreOnlineCodeList.stream().filter(orgSysStoreOnlineCodeList::contains).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(interStoreCodeList)) {
                    return ResponseUtil.success(new PageInfo<>(new ArrayList<>()));
                }
                criteria.andSysStoreOnlineCodeIn(interStoreCodeList);
            } else {
                // With no selected stores, the organization's store codes are used as they are.
                criteria.andSysStoreOnlineCodeIn(orgSysStoreOnlineCodeList);
            }
        }else{
            // 没有传递组织时，就单独设置门店
            if (CollectionUtils.isNotEmpty(sysStoreOnlineCodeList)) {
                criteria.andSysStoreOnlineCodeIn(sysStoreOnlineCodeList);
            }
        }
        // 查询选中的员工列表
        if (StringUtils.isNotBlank(reqVO.getSelectedStaffKey())) {
            // An empty staff list adds no staff condition, so a key that resolves to no staff
            // leaves the results unfiltered by staff.
            List<String> staffCodeList = listStaffCode(reqVO.getSelectedStaffKey(), sysCompanyId);
            if (CollectionUtils.isNotEmpty(staffCodeList)) {
                criteria.andStaffCodeIn(staffCodeList);
            }
        }
        example.setOrderByClause("send_time DESC");
        // PageHelper pages only the next query run on this thread, so startPage must stay directly
        // before selectByExample. The member and coupon lookups below are therefore not paged. The
        // returned list also carries the total and page numbers that PageInfo reads.
        PageHelper.startPage(reqVO.getPageNo(), reqVO.getPageSize());
        List<CouponQuotaSendDetailPO> poList = couponQuotaSendDetailPOMapper.selectByExample(example);
        // An empty page returns at once and skips the member and coupon lookups.
        if (CollectionUtils.isEmpty(poList)){
            return ResponseUtil.success(new PageInfo<>(new ArrayList<>()));
        }
        // 查询会员信息
        Map<String, MemberInfoModel> memberInfoModelMap = new HashMap<>();
        // Each record's value is used whole as one lookup key further down. A value only finds a member
        // if it equals a single member code.
        List<String> memberCodeList = poList.stream()
                .filter(item -> StringUtils.isNotBlank(item.getMemberCodeList()))
                .map(CouponQuotaSendDetailPO::getMemberCodeList).collect(Collectors.toList());
        // One batch call to the member service covers the whole page instead of one call per row;
        // the request brand is sent with the codes.
        if (CollectionUtils.isNotEmpty(memberCodeList)) {
            CouponMemberPo couponMemberPo = new CouponMemberPo();
            couponMemberPo.setMemberCodeList(memberCodeList);
            couponMemberPo.setBrandId(reqVO.getSysBrandId());
            logger.info("[CouponQuotaSendDetailServiceImpl-exportList-info-],memberListReq:{}",JacksonUtil.bean2Json(couponMemberPo));
            ResponseData<List<MemberInfoModel>> memberListRes = memberInfoApiService.getMemberInfoByCodeList(couponMemberPo);
            logger.info("[CouponQuotaSendDetailServiceImpl-exportList-info-],memberListRes:{}",JacksonUtil.bean2Json(memberListRes));
            // A null, failed or empty member response leaves the map empty. Rows then keep their
            // blank member fields instead of failing the request.
            if (memberListRes != null && memberListRes.getCode() ==SysResponseEnum.SUCCESS.getCode()
                    && CollectionUtils.isNotEmpty(memberListRes.getData())){
                // If the service returns the same member code twice, the merge function keeps the
                // first model.
                memberInfoModelMap = memberListRes.getData().stream().collect(Collectors.toMap(MemberInfoModel::getMemberCode, Function.identity(), (o1, o2) -> o1));
            }
        }
        //查询优惠券信息
        List<String> couponCodeList = poList.stream().map(CouponQuotaSendDetailPO::getCouponCode).collect(Collectors.toList());
        // One query loads the coupon entities for every code on the page, to read each coupon's
        // current status.
        List<CouponEntityPO> couponEntityPOList = couponEntityPOMapper.findByCouponCodeList(couponCodeList);
        Map<String, CouponEntityPO> couponPOMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(couponEntityPOList)){
            // Duplicate coupon codes keep the first entity, as with members.
            couponPOMap = couponEntityPOList.stream().collect(Collectors.toMap(CouponEntityPO::getCouponCode, Function.identity(), (o1, o2) -> o1));
        }
        // Built from the PageHelper result so it keeps the total and page counts. Copying every
        // property except list moves those numbers onto the response page, whose list is then
        // filled with the mapped rows.
        PageInfo<CouponQuotaSendDetailPO> poPageInfo = new PageInfo<>(poList);
        PageInfo<CouponQuotaSendDetailListResponseVO> voPageInfo = new PageInfo<>();
        BeanUtils.copyProperties(poPageInfo, voPageInfo, "list");
        // Copied into locals that are never reassigned, because the lambda below cannot capture
        // the reassigned map variables.
        Map<String, MemberInfoModel> memberMap = memberInfoModelMap;
        Map<String, CouponEntityPO> couponMap = couponPOMap;
        List<CouponQuotaSendDetailListResponseVO> voList = poList.stream()
            .map(item -> {
                // Member fields start as empty strings, so rows without a member match carry ""
                // rather than null.
                CouponQuotaSendDetailListResponseVO vo = CouponQuotaSendDetailListResponseVO.builder()
                        .sysCompanyId(item.getSysCompanyId())
                        .sysBrandId(item.getSysBrandId())
                        .storeName(item.getStoreName())
                        .sysStoreOnlineCode(item.getSysStoreOnlineCode())
                        .staffName(item.getStaffName())
                        .staffCode(item.getStaffCode())
                        .couponName(item.getCouponName())
                        .couponCode(item.getCouponCode())
                        .couponMoney(item.getMoney())
                        .memberCode("")
                        .memberName("")
                        .memberPhone("")
                        .memberCardNo("")
                        .sendTime(item.getSendTime())
                        .receiveTime(item.getReceiveTime())
                        .build();
                // With isReceived 0 the status is 19, pending receipt; any other non-null value
                // except 1 leaves it unset. With isReceived null or 1, the coupon entity decides.
                // Status 25 (expired) and 30 (redeemed) are copied, any other value or a null
                // status gives 20 (pending use), and a coupon with no entity row gets no status.
                if(reqVO.getIsReceived()!=null && reqVO.getIsReceived()!=1){
                    if(reqVO.getIsReceived() == 0){
                        //未领取
                        vo.setCouponStatue(19);
                    }
                }else{
                    CouponEntityPO couponEntityPO = couponMap.get(item.getCouponCode());
                    if (couponEntityPO!=null){
                        if (couponEntityPO.getCouponStatus()!=null && (couponEntityPO.getCouponStatus()==25||couponEntityPO.getCouponStatus()==30)){
                            //已过期/已核销
                            vo.setCouponStatue((int)couponEntityPO.getCouponStatus());
                        }else{
                            //待使用
                            vo.setCouponStatue(20);
                        }
                    }
                }

                // Coupons from any channel other than 1 always count as received; for channel 1
                // only send status 3 does. This query is fixed to channel 1, so here only the
                // second and third branches can apply.
                if (!Objects.equals(item.getCouponChannelSource(),1)){
                    //非企微发券，送券用户领取
                    vo.setIsReceived(1);
                }else if (Objects.equals(item.getSendStatus(),3)){
                    //已领取
                    vo.setIsReceived(1);
                }else {
                    //未领取
                    vo.setIsReceived(0);
                }


                // The stored value is used whole as the map key. Each setter repeats the lookup,
                // and a miss blanks all four member fields.
                String memberCode = item.getMemberCodeList();
                if (StringUtils.isNotBlank(memberCode)){
                    vo.setMemberCode(memberMap.get(memberCode) == null ? "" : memberMap.get(memberCode).getMemberCode());
                    vo.setMemberName(memberMap.get(memberCode) == null ? "" : memberMap.get(memberCode).getName());
                    vo.setMemberPhone(memberMap.get(memberCode) == null ? "" : memberMap.get(memberCode).getPhone());
                    vo.setMemberCardNo(memberMap.get(memberCode) == null ? "" : memberMap.get(memberCode).getCardNo());
                }
                return vo;
            }).collect(Collectors.toList());
        // Only the content is replaced; the page counts stay those of the record query.
        voPageInfo.setList(voList);

        responseData.setData(voPageInfo);
        logger.info("[CouponQuotaSendDetailServiceImpl-pageList-output-]:{}",JacksonUtil.bean2Json(responseData));
        return responseData;
    }

    @Override
    public ResponseData exportSendCouponList(CouponQuotaSendDetailListRequestVO reqVO , SysAccountPO sysAccountPO ) {
        // The code and success message are set only after the try block. The catch path returns
        // with only the message "导出异常" (export error) set.
        ResponseData responseData = new ResponseData();
        try {
            //组织门店
            String onlineOrgCodes = reqVO.getOnlineOrgCodes();
            Long sysCompanyId = reqVO.getSysCompanyId();

            // The channel, name, time and receive-status filters all come from getCriteria. The
            // store and staff narrowing below mirrors pageList.
            CouponQuotaSendDetailPOExample example = new CouponQuotaSendDetailPOExample();
            // getCriteria takes the channel from the request instead of fixing it to 1 as pageList
            // does.
            CouponQuotaSendDetailPOExample.Criteria criteria = getCriteria(reqVO, example);

            List<String> sysStoreOnlineCodeList = Lists.newArrayList();
            // 查询选中的门店列表
            if (StringUtils.isNotBlank(reqVO.getSelectedStoreKey())) {
                sysStoreOnlineCodeList = listStoreCode(reqVO.getSelectedStoreKey(),sysCompanyId);
            }
            // 根据选中的组织查询门店列表
            if (StringUtils.isNotBlank(onlineOrgCodes)) {
                List<String> orgSysStoreOnlineCodeList = listSysStoreOnlineCode(onlineOrgCodes, sysCompanyId, reqVO.getSysBrandId());
                // Same intersection rule as pageList. An empty intersection returns success
                // without creating a file task or starting any thread.
                if (CollectionUtils.isNotEmpty(sysStoreOnlineCodeList)) {
                    List<String> interStoreCodeList = sysStoreOnlineCodeList.stream().filter(orgSysStoreOnlineCodeList::contains).collect(Collectors.toList());
                    if (CollectionUtils.isEmpty(interStoreCodeList)) {
                        return ResponseUtil.success();
                    }
                    criteria.andSysStoreOnlineCodeIn(interStoreCodeList);
                } else {
                    criteria.andSysStoreOnlineCodeIn(orgSysStoreOnlineCodeList);
                }
            }else{
                // 没有传递组织时，就单独设置门店
                if (CollectionUtils.isNotEmpty(sysStoreOnlineCodeList)) {
                    criteria.andSysStoreOnlineCodeIn(sysStoreOnlineCodeList);
                }
            }
            // 查询选中的员工列表
            if (StringUtils.isNotBlank(reqVO.getSelectedStaffKey())) {
                List<String> staffCodeList = listStaffCode(reqVO.getSelectedStaffKey(), sysCompanyId);
                if (CollectionUtils.isNotEmpty(staffCodeList)) {
                    criteria.andStaffCodeIn(staffCodeList);
                }
            }
            // The count uses this example, while the exported rows come from exportList, which
            // rebuilds its filters from the same request. Any filter added here but not there, or
            // the reverse, makes the recorded count differ from the rows written.
            int count = couponQuotaSendDetailPOMapper.countByExample(example);
            // The task id is the UUID's hash written in decimal with the minus sign removed, so a
            // hash of -1234567 becomes task id 1234567.
            Long taskId = (long) Integer.parseInt(String.valueOf(UUID.randomUUID().hashCode()).replaceAll("-", ""));
            FileTaskPo fileTaskPo = new FileTaskPo();
            fileTaskPo.setTaskId(taskId);
            fileTaskPo.setFileId(String.valueOf(taskId));
            // This field holds the row count followed by 条 (rows), so 350 matching records give
            // "350条".
            fileTaskPo.setTaskTypeCode(count + "条");
            fileTaskPo.setTaskName("企微导购侧边栏送券分析导出");
            // Without an account, the task is saved with no brand and no creator.
            if (sysAccountPO != null) {
                fileTaskPo.setSysBrandId(sysAccountPO.getBrandId());
                fileTaskPo.setCreateUserId(sysAccountPO.getSysAccountId());
                fileTaskPo.setCreateUserName(sysAccountPO.getName());
            }
            fileTaskPo.setCreateDate(new Date());
            // New tasks start with file status 0. This same object is later handed to
            // exportAndUpdateTask in the second thread.
            fileTaskPo.setFileStatus((long) 0);
            fileTaskPo.setFileType("EXPORT");
            fileTaskPo.setValid(true);
            // The task is registered before either thread starts, and its id is reused below as
            // the writer's process id.
            fileTaskServiceRpc.addFileTask(fileTaskPo);

            // One writer, sized by the row count, is shared by both threads started below.
            StreamingExportExcelUtil<CouponQuotaSendDetailListResponseVO> exportExcelUtil =
                    new StreamingExportExcelUtil<CouponQuotaSendDetailListResponseVO>(new Long(count));

            // The first thread fills the writer. The method returns success once both threads are
            // started, so any failure after this point is only logged and never reaches the
            // caller.
            new Thread(() -> {
                try {
                    exportExcelUtil.setExportProcessId(taskId);
                    // exportList is found by name and by its parameter types (request, Long,
                    // Long). Renaming it or changing its parameters makes findMethod return null.
                    Method method = ReflectionUtils.findMethod(getClass(), "exportList", CouponQuotaSendDetailListRequestVO.class,Long.class,Long.class);
                    // The bean name, the exportList method and reqVO are handed to the writer; the
                    // lambda turns each model into one sheet row.
                    exportExcelUtil.read(
                            "couponQuotaSendDetailServiceImpl",
                            method
                            ,(model, row) -> {
                                // Row 0 gets the ten column headers. Every later row fills the
                                // same ten columns from the model in the same order, so a header
                                // and its value must be changed together.
                                if (row.getRowNum() == 0) {
                                    Cell cell0 = row.createCell(0);
                                    cell0.setCellValue("店铺名称");
                                    Cell cell1 = row.createCell(1);
                                    cell1.setCellValue("店铺编号");
                                    Cell cell2 = row.createCell(2);
                                    cell2.setCellValue("导购编号");
                                    Cell cell3 = row.createCell(3);
                                    cell3.setCellValue("导购名称");
                                    Cell cell4 = row.createCell(4);
                                    cell4.setCellValue("优惠券名称");
                                    Cell cell5 = row.createCell(5);
                                    cell5.setCellValue("券面额");
                                    Cell cell6 = row.createCell(6);
                                    cell6.setCellValue("赠送时间");
                                    Cell cell7 = row.createCell(7);
                                    cell7.setCellValue("赠送会员");
                                    Cell cell8 = row.createCell(8);
                                    cell8.setCellValue("领取时间");
                                    Cell cell9 = row.createCell(9);
                                    cell9.setCellValue("券状态");

                                } else {
                                    Cell cell0 = row.createCell(0);
                                    cell0.setCellValue(model.getStoreName());
                                    Cell cell1 = row.createCell(1);
                                    cell1.setCellValue(model.getSysStoreOnlineCode());
                                    Cell cell2 = row.createCell(2);
                                    cell2.setCellValue(model.getStaffCode());
                                    Cell cell3 = row.createCell(3);
                                    cell3.setCellValue(model.getStaffName());
                                    Cell cell4 = row.createCell(4);
                                    cell4.setCellValue(model.getCouponName());
                                    Cell cell5 = row.createCell(5);
                                    // A null money value or a null time becomes an empty cell;
                                    // times are formatted with DateUtils.dateFormatTime.
                                    cell5.setCellValue(model.getCouponMoney()==null?"":String.valueOf(model.getCouponMoney()));
                                    Cell cell6 = row.createCell(6);
                                    cell6.setCellValue(model.getSendTime()==null?"":DateUtils.dateFormatTime(model.getSendTime()));
                                    Cell cell7 = row.createCell(7);
                                    // Only the member name is written. The member code, phone and
                                    // card number that exportList fills are not exported.
                                    cell7.setCellValue(model.getMemberName());
                                    Cell cell8 = row.createCell(8);
                                    cell8.setCellValue(model.getReceiveTime()==null?"":DateUtils.dateFormatTime(model.getReceiveTime()));
                                    Cell cell9 = row.createCell(9);
                                    String couponStatusDesc = "";
                                    // Status 19 is written as pending receipt, 20 as pending use,
                                    // 25 as expired and 30 as redeemed. A null status or any other
                                    // code gives an empty cell.
                                    if (model.getCouponStatue()!=null){
                                        if (model.getCouponStatue() == 19){
                                            couponStatusDesc = "待领取";
                                        } else if (model.getCouponStatue() == 20){
                                            couponStatusDesc = "待使用";
                                        } else if (model.getCouponStatue() == 25){
                                            couponStatusDesc = "已过期";
                                        } else if (model.getCouponStatue() == 30){
                                            couponStatusDesc = "已核销";
                                        }
                                    }

                                    cell9.setCellValue(couponStatusDesc);
                                }
                            },
                            reqVO
                    );
                } catch (Exception e1) {
                    logger.info("[CouponQuotaSendDetailServiceImpl-exportSendCouponList-error-] thread exception:{}", ExceptionUtils.getStackTrace(e1));
                }
            }).start();

            // The second thread runs the shared writer into a file named after the task, plus "_"
            // and a yyyyMMddHHmmss timestamp taken when the thread runs. The SimpleDateFormat is
            // created inside the thread, so no formatter is shared between threads.
            new Thread(() -> {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                ExportExcelUtil.exportAndUpdateTask(fileTaskPo,exportExcelUtil,fileTaskServiceRpc,"企微导购侧边栏送券分析导出"+"_"+format.format(new Date()));
            }).start();
        } catch (Exception e) {
            // Only failures before the threads start reach this block: store or staff resolution,
            // counting, or task registration.
            logger.info("[CouponQuotaSendDetailServiceImpl-exportSendCouponList-error-] export exception:{}", ExceptionUtils.getStackTrace(e));
            responseData.setMessage("导出异常");
            return responseData;
        }
        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
        return responseData;
    }


    @Override
    public ResponseData<PageInfo<StaffSendCouponListResponseVO>> pageListByStaffCode(StaffSendCouponListRequestVO reqVO) {
        logger.info("[CouponQuotaSendDetailPOMapper-pageListByStaffCode-input-]:{}", JacksonUtil.bean2Json(reqVO));
        ResponseData<PageInfo<StaffSendCouponListResponseVO>> responseData = new ResponseData<>();
        Long sysCompanyId = reqVO.getSysCompanyId();
        Long sysBrandId = reqVO.getSysBrandId();
        String staffCode = reqVO.getStaffCode();

        CouponQuotaSendDetailPOExample example = new CouponQuotaSendDetailPOExample();
        // Filters are valid = TRUE, then company, brand and channel when present, and an exact
        // staff code when it is not blank.
        CouponQuotaSendDetailPOExample.Criteria criteria = example.createCriteria()
                .andValidEqualTo(Boolean.TRUE);

        if (reqVO.getSysCompanyId() != null) {
            criteria.andSysCompanyIdEqualTo(sysCompanyId);
        }
        if (reqVO.getSysBrandId() != null) {
            criteria.andSysBrandIdEqualTo(sysBrandId);
        }
        if (reqVO.getCouponChannelSource() != null) {
            criteria.andCouponChannelSourceEqualTo(reqVO.getCouponChannelSource());
        }
        if (StringUtils.isNotBlank(reqVO.getStaffCode())) {
            criteria.andStaffCodeEqualTo(staffCode);
        }
        //是否领取
        if(reqVO.getIsReceived()!=null && reqVO.getIsReceived()!=1){
            //未领取
            criteria.andSendStatusEqualTo(2);
            // Unreceived rows (status 2) are ordered by send time. The else branch runs when
            // isReceived is null or 1: it selects received rows (status 3) ordered by receive
            // time. A request without isReceived therefore lists received coupons only.
            example.setOrderByClause("send_time DESC");
        }else{
            //已领取
            criteria.andSendStatusEqualTo(3);
            example.setOrderByClause("receive_time DESC");
        }

        // As in pageList, startPage must directly precede the record query, and the lookups after
        // it are not paged.
        PageHelper.startPage(reqVO.getPageNo(), reqVO.getPageSize());
        List<CouponQuotaSendDetailPO> poList = couponQuotaSendDetailPOMapper.selectByExample(example);
        // An empty page returns before the member, coupon, staff and definition lookups.
        if (CollectionUtils.isEmpty(poList)){
            return ResponseUtil.success(new PageInfo<>(new ArrayList<>()));
        }
        // 查询会员信息
        Map<String, MemberInfoModel> memberInfoModelMap = new HashMap<>();
        List<String> memberCodeList = poList.stream()
                .filter(item -> StringUtils.isNotBlank(item.getMemberCodeList()))
                .map(CouponQuotaSendDetailPO::getMemberCodeList).collect(Collectors.toList());
        // Batch member lookup for the page. A null, failed or empty response leaves the map empty.
        if (CollectionUtils.isNotEmpty(memberCodeList)) {
            CouponMemberPo couponMemberPo = new CouponMemberPo();
            couponMemberPo.setMemberCodeList(memberCodeList);
            couponMemberPo.setBrandId(reqVO.getSysBrandId());
            logger.info("[CouponQuotaSendDetailServiceImpl-pageListByStaffCode-info-],memberListReq:{}",JacksonUtil.bean2Json(couponMemberPo));
            ResponseData<List<MemberInfoModel>> memberListRes = memberInfoApiService.getMemberInfoByCodeList(couponMemberPo);
            logger.info("[CouponQuotaSendDetailServiceImpl-pageListByStaffCode-info-],memberListRes:{}",JacksonUtil.bean2Json(memberListRes));
            if (memberListRes != null && memberListRes.getCode() ==SysResponseEnum.SUCCESS.getCode()
                    && CollectionUtils.isNotEmpty(memberListRes.getData())){
                memberInfoModelMap = memberListRes.getData().stream().collect(Collectors.toMap(MemberInfoModel::getMemberCode, Function.identity(), (o1, o2) -> o1));
            }
        }
        //查询优惠券信息
        List<String> couponCodeList = poList.stream().map(CouponQuotaSendDetailPO::getCouponCode).collect(Collectors.toList());
        // Coupon entities supply the status for received rows, as in pageList.
        List<CouponEntityPO> couponEntityPOList = couponEntityPOMapper.findByCouponCodeList(couponCodeList);
        Map<String, CouponEntityPO> couponPOMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(couponEntityPOList)){
            couponPOMap = couponEntityPOList.stream().collect(Collectors.toMap(CouponEntityPO::getCouponCode, Function.identity(), (o1, o2) -> o1));
        }
        //查询导购ID
        ResponseData<SysStaffPo> staffPoRes = staffServiceRpc.getStaffInfoByCode(staffCode, sysCompanyId);
        // The staff record for the request's staff code and company is read once per page. If the
        // lookup fails, the value is null and the friend lookups below send a null guide id.
        SysStaffPo sysStaffPO;
        if (staffPoRes != null && staffPoRes.getCode() ==SysResponseEnum.SUCCESS.getCode()
                && staffPoRes.getData()!=null){
            sysStaffPO = staffPoRes.getData();
        } else {
            // Assigned exactly once in each branch so it stays effectively final and the mapping
            // lambda can read it.
            sysStaffPO = null;
        }
        PageInfo<CouponQuotaSendDetailPO> poPageInfo = new PageInfo<>(poList);
        PageInfo<StaffSendCouponListResponseVO> voPageInfo = new PageInfo<>();
        BeanUtils.copyProperties(poPageInfo, voPageInfo, "list");
        Map<String, MemberInfoModel> memberMap = memberInfoModelMap;
        Map<String, CouponEntityPO> couponMap = couponPOMap;
        // 获取券定义的id集合
        Set<Long> couponDefinitionIdList = poList.stream().map(CouponQuotaSendDetailPO::getCouponDefinitionId).collect(Collectors.toSet());
        CouponDefinitionPOExample couponDefinitionPOExample = new CouponDefinitionPOExample();
        couponDefinitionPOExample.createCriteria()
                .andCouponDefinitionIdIn(new ArrayList<>(couponDefinitionIdList));
        // 批量查询优惠券定义及其详情
        List<CouponDefinitionPOWithBLOBs> couponDefListByIds = couponDefinitionPOMapper.selectByExampleWithBLOBs(couponDefinitionPOExample);
        logger.info("[CouponQuotaSendDetailServiceImpl-pageListByStaffCode-info-],couponDefListByIds:{}",JacksonUtil.list2Json(couponDefListByIds));
        // Keyed by definition id; a row whose definition was not returned gets none attached.
        Map<Long, CouponDefinitionPOWithBLOBs> couponDefinitionMap = couponDefListByIds.stream().collect(Collectors.toMap(CouponDefinitionPO::getCouponDefinitionId, Function.identity()));
        List<StaffSendCouponListResponseVO> voList = poList.stream()
                .map(item -> {
                    // Only company, brand, coupon name, money, send time and blank member fields
                    // are copied; store and staff fields are not part of this response.
                    StaffSendCouponListResponseVO vo = StaffSendCouponListResponseVO.builder()
                            .sysCompanyId(item.getSysCompanyId())
                            .sysBrandId(item.getSysBrandId())
                            .couponName(item.getCouponName())
                            .couponMoney(item.getMoney())
                            .sendTime(item.getSendTime())
                            .memberCode("")
                            .memberName("")
                            .build();
                    // Same status rule as pageList: 19 for isReceived 0, and for null or 1 the
                    // entity's 25 or 30, otherwise 20.
                    if(reqVO.getIsReceived()!=null && reqVO.getIsReceived()!=1){
                        if(reqVO.getIsReceived() == 0){
                            //未领取
                            vo.setCouponStatue(19);
                        }
                    }else{
                        CouponEntityPO couponEntityPO = couponMap.get(item.getCouponCode());
                        if (couponEntityPO!=null){
                            if (couponEntityPO.getCouponStatus()!=null && (couponEntityPO.getCouponStatus()==25||couponEntityPO.getCouponStatus()==30)){
                                //已过期/已核销
                                vo.setCouponStatue((int)couponEntityPO.getCouponStatus());
                            }else{
                                //待使用
                                vo.setCouponStatue(20);
                            }
                        }
                    }
                    // For a row with a member code the service returned, the display name falls
                    // back from the member comment to the name, then the phone, then the card
                    // number. A blank comment with a non-blank name therefore shows the name. A
                    // code the service did not return keeps the empty code and name and skips the
                    // friend lookup.
                    String memberCode = item.getMemberCodeList();
                    if (StringUtils.isNotBlank(memberCode)){
                        MemberInfoModel model = memberMap.get(memberCode);
                        if (model!=null){
                            vo.setMemberCode(memberCode);

                            String name = "";
                            if (StringUtils.isNotBlank(model.getMemberComment())){
                                name = model.getMemberComment();
                            } else if (StringUtils.isNotBlank(model.getName())){
                                name = model.getName();
                            } else if (StringUtils.isNotBlank(model.getPhone())){
                                name = model.getPhone();
                            } else if (StringUtils.isNotBlank(model.getCardNo())){
                                name = model.getCardNo();
                            }

                            vo.setMemberName(name);
                        }
                    }else if (StringUtils.isNotBlank(item.getExternalUserId())){

                        //调用wechant-enterprise的查询外部联系人ID
                        EsMbrFriendsVO friendsVo = new EsMbrFriendsVO();
                        // Only rows with no member code but an external user id reach this branch.
                        // The call runs inside the mapping, once per such row, so a page with n of
                        // them makes n remote calls. A failed call leaves the friend id and
                        // external name unset.
                        friendsVo.setSysCompanyId(sysCompanyId);
                        friendsVo.setBrandId(sysBrandId);
                        friendsVo.setExternalUserId(item.getExternalUserId());
                        friendsVo.setGuideId(sysStaffPO!=null?sysStaffPO.getSysStaffId():null);
                        ResponseData<EsMbrFriendsResponseVO> friendRes = esMbrFriendsApiService.getWxQyFriendsModel(friendsVo);
                        if (null != friendRes && friendRes.getCode() == SysResponseEnum.SUCCESS.getCode()
                                && null != friendRes.getData()){
                            vo.setEsMbrFriendsId(friendRes.getData().getEsMbrFriendsId());
                            vo.setExternalName(friendRes.getData().getExternalName());
                        }

                    }

                    // Attaches the full definition, BLOBs included, when the batch query found the
                    // row's definition id.
                    if (couponDefinitionMap.get(item.getCouponDefinitionId())!=null){
                        vo.setCouponDefinitionPO(couponDefinitionMap.get(item.getCouponDefinitionId()));
                    }
                    return vo;
                }).collect(Collectors.toList());
        voPageInfo.setList(voList);

        responseData.setData(voPageInfo);
        logger.info("[CouponQuotaSendDetailServiceImpl-pageListByStaffCode-output-]:{}",JacksonUtil.bean2Json(responseData));
        return responseData;
    }

    @Override
    public ResponseData<StaffSendCouponCountResponseVO> countSendCoupon(StaffSendCouponListRequestVO reqVO) {
        logger.info("[CouponQuotaSendDetailPOMapper-countSendCoupon-input-]:{}", JacksonUtil.bean2Json(reqVO));
        ResponseData<StaffSendCouponCountResponseVO> responseData = new ResponseData<>();

        // Each count gets its own example, because a criteria belongs to the example that created
        // it. Reusing one example would AND status 3 with status 2 and match nothing.
        CouponQuotaSendDetailPOExample receivedExample = new CouponQuotaSendDetailPOExample();
        // The staff-request overload of getCriteria sets no send status, so each count adds its
        // own status right after building the base criteria.
        CouponQuotaSendDetailPOExample.Criteria receivedCriteria = getCriteria(reqVO, receivedExample);
        receivedCriteria.andSendStatusEqualTo(3);
        int countReceived = couponQuotaSendDetailPOMapper.countByExample(receivedExample);

        CouponQuotaSendDetailPOExample unreceivedExample = new CouponQuotaSendDetailPOExample();
        CouponQuotaSendDetailPOExample.Criteria unreceivedCriteria = getCriteria(reqVO, unreceivedExample);
        unreceivedCriteria.andSendStatusEqualTo(2);
        int countUnreceived = couponQuotaSendDetailPOMapper.countByExample(unreceivedExample);
        // The int counts are widened to long for the response.
        StaffSendCouponCountResponseVO vo = StaffSendCouponCountResponseVO.builder()
                .countReceived((long)countReceived)
                .countUnreceived((long)countUnreceived)
                .build();
        responseData.setData(vo);
        logger.info("[CouponQuotaSendDetailPOMapper-countSendCoupon-output-]:{}", JacksonUtil.bean2Json(reqVO));
        return responseData;
    }

    // 导出专用
    public List<CouponQuotaSendDetailListResponseVO> exportList(CouponQuotaSendDetailListRequestVO reqVO , Long limit, Long to) {
        // Called by the export writer through reflection. It builds the same filters as
        // exportSendCouponList, but no PageHelper page is started, so one query loads every
        // matching row and all of them are enriched in memory before returning.
        logger.info("[CouponQuotaSendDetailPOMapper-exportList-input-]:{}", JacksonUtil.bean2Json(reqVO));
        //组织门店
        String onlineOrgCodes = reqVO.getOnlineOrgCodes();
        Long sysCompanyId = reqVO.getSysCompanyId();

        CouponQuotaSendDetailPOExample example = new CouponQuotaSendDetailPOExample();
        CouponQuotaSendDetailPOExample.Criteria criteria = getCriteria(reqVO, example);

        List<String> sysStoreOnlineCodeList = Lists.newArrayList();
        // 查询选中的门店列表
        if (StringUtils.isNotBlank(reqVO.getSelectedStoreKey())) {
            sysStoreOnlineCodeList = listStoreCode(reqVO.getSelectedStoreKey(),sysCompanyId);
        }
        // 根据选中的组织查询门店列表
        if (StringUtils.isNotBlank(onlineOrgCodes)) {
            List<String> orgSysStoreOnlineCodeList = listSysStoreOnlineCode(onlineOrgCodes, sysCompanyId, reqVO.getSysBrandId());
            if (CollectionUtils.isNotEmpty(sysStoreOnlineCodeList)) {
                List<String> interStoreCodeList = sysStoreOnlineCodeList.stream().filter(orgSysStoreOnlineCodeList::contains).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(interStoreCodeList)) {
                    // An empty store intersection exports no rows and skips the record query.
                    return new ArrayList<>();
                }
                criteria.andSysStoreOnlineCodeIn(interStoreCodeList);
            } else {
                criteria.andSysStoreOnlineCodeIn(orgSysStoreOnlineCodeList);
            }
        }else{
            // 没有传递组织时，就单独设置门店
            if (CollectionUtils.isNotEmpty(sysStoreOnlineCodeList)) {
                criteria.andSysStoreOnlineCodeIn(sysStoreOnlineCodeList);
            }
        }
        // 查询选中的员工列表
        if (StringUtils.isNotBlank(reqVO.getSelectedStaffKey())) {
            List<String> staffCodeList = listStaffCode(reqVO.getSelectedStaffKey(), sysCompanyId);
            if (CollectionUtils.isNotEmpty(staffCodeList)) {
                criteria.andStaffCodeIn(staffCodeList);
            }
        }
        example.setOrderByClause("send_time DESC");
        List<CouponQuotaSendDetailPO> poList = couponQuotaSendDetailPOMapper.selectByExample(example);
        if (CollectionUtils.isEmpty(poList)){
            return new ArrayList<>();
        }
        // 查询会员信息
        Map<String, MemberInfoModel> memberInfoModelMap = new HashMap<>();
        List<String> memberCodeList = poList.stream()
                .filter(item -> StringUtils.isNotBlank(item.getMemberCodeList()))
                .map(CouponQuotaSendDetailPO::getMemberCodeList).collect(Collectors.toList());
        // One member lookup covers every exported row, so its size grows with the export.
        if (CollectionUtils.isNotEmpty(memberCodeList)) {
            CouponMemberPo couponMemberPo = new CouponMemberPo();
            couponMemberPo.setMemberCodeList(memberCodeList);
            couponMemberPo.setBrandId(reqVO.getSysBrandId());
            logger.info("[CouponQuotaSendDetailServiceImpl-exportList-info-],memberListReq:{}",JacksonUtil.bean2Json(couponMemberPo));
            ResponseData<List<MemberInfoModel>> memberListRes = memberInfoApiService.getMemberInfoByCodeList(couponMemberPo);
            logger.info("[CouponQuotaSendDetailServiceImpl-exportList-info-],memberListRes:{}",JacksonUtil.bean2Json(memberListRes));
            if (memberListRes != null && memberListRes.getCode() ==SysResponseEnum.SUCCESS.getCode()
                    && CollectionUtils.isNotEmpty(memberListRes.getData())){
                memberInfoModelMap = memberListRes.getData().stream().collect(Collectors.toMap(MemberInfoModel::getMemberCode, Function.identity(), (o1, o2) -> o1));
            }
        }
        //查询优惠券信息
        List<String> couponCodeList = poList.stream().map(CouponQuotaSendDetailPO::getCouponCode).collect(Collectors.toList());
        List<CouponEntityPO> couponEntityPOList = couponEntityPOMapper.findByCouponCodeList(couponCodeList);
        Map<String, CouponEntityPO> couponPOMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(couponEntityPOList)){
            couponPOMap = couponEntityPOList.stream().collect(Collectors.toMap(CouponEntityPO::getCouponCode, Function.identity(), (o1, o2) -> o1));
        }
        Map<String, MemberInfoModel> memberMap = memberInfoModelMap;
        Map<String, CouponEntityPO> couponMap = couponPOMap;
        List<CouponQuotaSendDetailListResponseVO> voList = poList.stream()
                .map(item -> {
                    CouponQuotaSendDetailListResponseVO vo = CouponQuotaSendDetailListResponseVO.builder()
                            .sysCompanyId(item.getSysCompanyId())
                            .sysBrandId(item.getSysBrandId())
                            .storeName(item.getStoreName())
                            .sysStoreOnlineCode(item.getSysStoreOnlineCode())
                            .staffName(item.getStaffName())
                            .staffCode(item.getStaffCode())
                            .couponName(item.getCouponName())
                            .couponCode(item.getCouponCode())
                            .couponMoney(item.getMoney())
                            .memberCode("")
                            .memberName("")
                            .memberPhone("")
                            .memberCardNo("")
                            .sendTime(item.getSendTime())
                            .receiveTime(item.getReceiveTime())
                            .build();
                    // Same status rule as pageList, so the writer's status column shows 19, 20,
                    // 25, 30 or nothing.
                    if(reqVO.getIsReceived()!=null && reqVO.getIsReceived()!=1){
                        if(reqVO.getIsReceived() == 0){
                            //未领取
                            vo.setCouponStatue(19);
                        }
                    }else{
                        CouponEntityPO couponEntityPO = couponMap.get(item.getCouponCode());
                        if (couponEntityPO!=null){
                            if (couponEntityPO.getCouponStatus()!=null && (couponEntityPO.getCouponStatus()==25||couponEntityPO.getCouponStatus()==30)){
                                //已过期/已核销
                                vo.setCouponStatue((int)couponEntityPO.getCouponStatus());
                            }else{
                                //待使用
                                vo.setCouponStatue(20);
                            }
                        }
                    }
                    // A member code the service did not return blanks all four member fields, as
                    // in pageList.
                    String memberCode = item.getMemberCodeList();
                    if (StringUtils.isNotBlank(memberCode)){
                        vo.setMemberCode(memberMap.get(memberCode) == null ? "" : memberMap.get(memberCode).getMemberCode());
                        vo.setMemberName(memberMap.get(memberCode) == null ? "" : memberMap.get(memberCode).getName());
                        vo.setMemberPhone(memberMap.get(memberCode) == null ? "" : memberMap.get(memberCode).getPhone());
                        vo.setMemberCardNo(memberMap.get(memberCode) == null ? "" : memberMap.get(memberCode).getCardNo());
                    }
                    return vo;
                }).collect(Collectors.toList());
        // Logs the entire export list as JSON.
        logger.info("[CouponQuotaSendDetailServiceImpl-exportList-output-]:{}",JacksonUtil.bean2Json(voList));
        return voList;
    }

    /**
     * 通过selectedStaffKey获取员工编码
     * @param selectedStaffKey 员工key
     * @param sysCompanyId 企业id
     * @return 员工编码集合
     */
    private List<String> listStaffCode(String selectedStaffKey, Long sysCompanyId) {
        // Resolves the key through the cache service to staff ids, then to staff codes. An empty
        // id list, or a null, failed or empty staff response, returns an empty list, which callers
        // treat as no staff filter.
        List<String> staffCodeList = Lists.newArrayList();
        List<Long> staffIdList = sysCacheServiceRpc.getSelectEdIdList(selectedStaffKey).getData();
        if (CollectionUtils.isNotEmpty(staffIdList)) {
            StaffConditionVo staffConditionVo = new StaffConditionVo();
            staffConditionVo.setSysCompanyId(sysCompanyId);
            staffConditionVo.setSysStaffIds(staffIdList);
            ResponseData<List<StaffVo>> staffVOResponse = staffServiceRpc.getEmpInfoByCondition(staffConditionVo);
            if (staffVOResponse != null && staffVOResponse.getCode() == SysResponseEnum.SUCCESS.getCode()
                    && CollectionUtils.isNotEmpty(staffVOResponse.getData())) {
                // One code per staff record; repeated codes are kept as they are.
                staffCodeList = staffVOResponse.getData().stream().map(SysStaffPo::getStaffCode).collect(Collectors.toList());
            }
        }
        return staffCodeList;
    }

    /**
     * 通过selectedStoreKey获取店铺编码
     * @param selectedStoreKey 店铺key
     * @param sysCompanyId 企业id
     * @return 店铺编码集合
     */
    private List<String> listStoreCode(String selectedStoreKey, Long sysCompanyId) {
        List<String> storeCodeList = Lists.newArrayList();
        // Store ids come from the same cache call as staff ids.
        List<Long> sysStoredIdList = sysCacheServiceRpc.getSelectEdIdList(selectedStoreKey).getData();
        if (CollectionUtils.isNotEmpty(sysStoredIdList)){
            // The ids are sent as one comma-joined string, so [3, 7, 9] is sent as "3,7,9".
            String sysStoreIdListStr = sysStoredIdList.stream().map(Object::toString).collect(Collectors.joining(","));
            ResponseData<List<SysStorePo>> storePOResponse = storeServiceRpc.getIdStoreListsNew(sysStoreIdListStr);
            if (storePOResponse != null && storePOResponse.getCode() == SysResponseEnum.SUCCESS.getCode()
                    && CollectionUtils.isNotEmpty(storePOResponse.getData())) {
                // Only the online store codes are kept, because the send-detail records are
                // filtered by online code.
                storeCodeList = storePOResponse.getData().stream().map(SysStorePo::getSysStoreOnlineCode).collect(Collectors.toList());
            }
        }
        return storeCodeList;
    }

    public List<String> listSysStoreOnlineCode(String onlineOrgCodes, Long sysCompanyId, Long sysBrandId) {
        List<String> sysStoreOnlineCodeList = Lists.newArrayList();
        // A missing company, missing brand or blank organization codes return an empty list
        // without a remote call.
        if (sysCompanyId == null || sysBrandId == null || StringUtils.isBlank(onlineOrgCodes)) {
            return sysStoreOnlineCodeList;
        }
        OnlineOrgStoreInfoRequestVo requestVo = new OnlineOrgStoreInfoRequestVo();
        requestVo.setSysCompanyId(sysCompanyId);
        requestVo.setBrandId(sysBrandId);
        requestVo.setOnlineOrgCode(onlineOrgCodes);
        // Asks for the first page of at most 10000 stores, so only stores on that page enter the
        // filter.
        requestVo.setPageNum(1);
        requestVo.setPageSize(10000);
        ResponseData<com.quatatec.utils.responseinfo.PageInfo<OnlineOrgStoreInfoResponseVo>> result = sysOnlineOrgServcieRpc.getStoreListByOnlineOrgCodes(requestVo);
        logger.info("[CouponQuotaSendDetailServiceImpl-ListSysStoreIdByOnlineOrgCodes-info-],result:{}", JacksonUtil.bean2Json(result));
        // A null or failed response, or an empty store list, returns an empty list.
        if (result == null || result.getCode() != SysResponseEnum.SUCCESS.getCode() || CollectionUtils.isEmpty(result.getData().getList())) {
            return sysStoreOnlineCodeList;
        }
        List<OnlineOrgStoreInfoResponseVo> storeList = result.getData().getList();
        // The online codes keep the order the organization service returned.
        sysStoreOnlineCodeList = storeList.stream().map(OnlineOrgStoreInfoResponseVo::getSysStoreOnlineCode).collect(Collectors.toList());
        return sysStoreOnlineCodeList;
    }

    /**
     * Sets status 2 for any non-null isReceived other than 1, status 3 for 1, and none when it is
     * null, as pageList does. Callers must not add their own status condition.
     */
    private CouponQuotaSendDetailPOExample.Criteria getCriteria(CouponQuotaSendDetailListRequestVO reqVO, CouponQuotaSendDetailPOExample example) {
        Long sysCompanyId = reqVO.getSysCompanyId();
        Long sysBrandId = reqVO.getSysBrandId();
        CouponQuotaSendDetailPOExample.Criteria criteria = example.createCriteria()
                .andValidEqualTo(Boolean.TRUE);

        if (reqVO.getSysCompanyId() != null) {
            criteria.andSysCompanyIdEqualTo(sysCompanyId);
        }
        if (reqVO.getSysBrandId() != null) {
            criteria.andSysBrandIdEqualTo(sysBrandId);
        }
        // The channel is matched only when the request gives one; otherwise records of every
        // channel are included.
        if (reqVO.getCouponChannelSource() != null) {
            criteria.andCouponChannelSourceEqualTo(reqVO.getCouponChannelSource());
        }
        if (StringUtils.isNotBlank(reqVO.getCouponName())) {
            criteria.andCouponNameLike("%" + reqVO.getCouponName() + "%");
        }
        // Like pageList, the send-time range is applied to create_date with inclusive ends.
        if (reqVO.getSendTimeStart() != null) {
            criteria.andCreateDateGreaterThanOrEqualTo(reqVO.getSendTimeStart());
        }
        if (reqVO.getSendTimeEnd() != null) {
            criteria.andCreateDateLessThanOrEqualTo(reqVO.getSendTimeEnd());
        }
        if (reqVO.getIsReceived()!=null && reqVO.getIsReceived()!=1) {
            criteria.andSendStatusEqualTo(2);
        } else if (reqVO.getIsReceived()!=null) {
            criteria.andSendStatusEqualTo(3);
        }
        return criteria;
    }


    /**
     * Builds the base criteria for the per-staff counts. It keeps only valid records, adds
     * company, brand and channel when given and an exact staff code when not blank, and sets no
     * send status, which countSendCoupon adds for each of its two counts.
     */
    private CouponQuotaSendDetailPOExample.Criteria getCriteria(StaffSendCouponListRequestVO reqVO, CouponQuotaSendDetailPOExample example) {
        Long sysCompanyId = reqVO.getSysCompanyId();
        Long sysBrandId = reqVO.getSysBrandId();
        String staffCode = reqVO.getStaffCode();
        CouponQuotaSendDetailPOExample.Criteria criteria = example.createCriteria()
                .andValidEqualTo(Boolean.TRUE);

        if (reqVO.getSysCompanyId() != null) {
            criteria.andSysCompanyIdEqualTo(sysCompanyId);
        }
        if (reqVO.getSysBrandId() != null) {
            criteria.andSysBrandIdEqualTo(sysBrandId);
        }
        if (reqVO.getCouponChannelSource() != null) {
            criteria.andCouponChannelSourceEqualTo(reqVO.getCouponChannelSource());
        }
        if (StringUtils.isNotBlank(reqVO.getStaffCode())) {
            criteria.andStaffCodeEqualTo(staffCode);
        }
        return criteria;
    }

}
