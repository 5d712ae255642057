/*
 * Exposes HTTP endpoints under /couponDifindustry that write coupon definitions straight through
 * the mapper, and that read paged listings and send coupons through two services. The two insert
 * endpoints take request bodies and call insertSelectiveSyg without resolving the caller. The page
 * queries first resolve the staged account from the request via TokenUtils, then pass it with the
 * filter to CouponDifindustryService. Registration sending is handed whole to CouponService. The
 * class keeps no state beyond its injected collaborators.
 */
package com.quatatec.couponservice.controller;

import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.vo.CouponDefinitionVO;
import com.quatatec.couponfacade.models.vo.CouponDifindustryVO;
import com.quatatec.couponfacade.models.vo.CouponListByMemberCodeRequestVO;
import com.quatatec.couponfacade.models.vo.CouponManualVO;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.service.CouponDifindustryService;
import com.quatatec.couponservice.service.CouponService;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.utils.tokens.SysAccountPO;
import com.quatatec.utils.tokens.TokenUtils;
import com.github.pagehelper.PageInfo;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/couponDifindustry")
public class CouponDifindustryController {
    private static final Logger log = LoggerFactory.getLogger(CouponDifindustryController.class);
    @Autowired
    private CouponDifindustryService couponDifindustryService;
    @Autowired
    private CouponService couponService;
    /**
     * Both insert endpoints use this mapper directly, with no service layer between the request
     * body and the insert.
     */
    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPOMapper;

    /*
    * 新增券定义
    * */
    @RequestMapping(value = "/sygadd", method = RequestMethod.POST)
    public void sygadd(@RequestBody CouponDefinitionPOWithBLOBs vo, HttpServletRequest request){
        // The method returns nothing, so the client learns the outcome only from the HTTP status;
        // an exception from the insert propagates out of the handler.
        couponDefinitionPOMapper.insertSelectiveSyg(vo);
    }
    @RequestMapping(value = "/batchAdd", method = RequestMethod.POST)
    public void batchAdd(@RequestBody List<CouponDefinitionPOWithBLOBs> voList){
        // Each definition is inserted on its own. A failing row is logged with its id and stack
        // trace, and the loop moves on, so one bad entry does not stop the rest and the response
        // does not say which ones failed.
        for (CouponDefinitionPOWithBLOBs vo: voList ) {
            try{
                couponDefinitionPOMapper.insertSelectiveSyg(vo);
            }catch(Exception e){
                log.info("失败新增券定义ID,:{},失败原因:{}",vo.getCouponDefinitionId(),ExceptionUtils.getStackTrace(e));
            }
        }

    }

    @RequestMapping(value = "/selectPage", method = RequestMethod.POST)
    public ResponseData<PageInfo<CouponDifindustryVO>> selectPage(@RequestBody CouponDifindustryVO vo, HttpServletRequest request) {
        // The account resolved from the request is handed to the service together with the filter
        // body.
        SysAccountPO sysAccountPo = TokenUtils.getStageUser(request);

        return couponDifindustryService.selectDetailPage(vo,sysAccountPo);
    }
    /*
    * 按品牌、券批次、券名称分页查询券定义列表
    * */
    @RequestMapping(value = "/selectCouponDifindustryPage", method = RequestMethod.GET)
    public ResponseData<PageInfo<CouponDefinitionVO>> selectCouponDifindustryPage(
            @RequestParam(required = false,value = "sysBrandId")Long sysBrandId,
            @RequestParam(required = false,value = "batchNum")String batchNum,//券批次
            @RequestParam(required = false,value = "couponDefinitionName")String couponDefinitionName,
            @RequestParam(required = false, value = "pageNum", defaultValue = "0") Integer pageNum,
            @RequestParam(required = false, value = "pageSize", defaultValue = "0") Integer pageSize,
            HttpServletRequest request){
        SysAccountPO sysAccountPo = TokenUtils.getStageUser(request);
        // The loose query parameters are packed into a CouponManualVO, the shape the service's
        // page query takes.
        CouponManualVO vo = new CouponManualVO();
        vo.setSysBrandId(sysBrandId);
        vo.setCouponDefinitionName(couponDefinitionName);
        vo.setBatchNum(batchNum);
        // When pageNum or pageSize is absent, it arrives as 0 through defaultValue rather than as
        // null, and the service decides what 0 means.
        vo.setPageNumber(pageNum);
        vo.setPageSize(pageSize);
        return couponDifindustryService.selectCouponDifindustryPage(vo,sysAccountPo);
    }
    /*
    * 注册发券接口
    * */
    @RequestMapping(value = "registerSendDifindustryCoupon", method = RequestMethod.POST)
    public ResponseData registerSendDifindustryCoupon(@RequestBody CouponListByMemberCodeRequestVO vo){
        // No account is resolved here, so the service gets only the member details in the body.
        return couponService.registerSendDifindustryCoupon(vo);
    }
}
