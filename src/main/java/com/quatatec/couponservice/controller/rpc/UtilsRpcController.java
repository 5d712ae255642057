/*
 * Provides two POST endpoints under /barcode that turn a msg parameter into a barcode or a QR code
 * through BarcodeUtil and return the resulting string as the response data. The parameter is
 * optional at binding level. Each handler rejects a null, empty or whitespace-only msg itself,
 * returning a FAILED code with the SYSTEM_DATA_NOT_EMPTY message and no data.
 */
package com.quatatec.couponservice.controller.rpc;

import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.utils.BarcodeUtil;
import com.quatatec.utils.responseinfo.ResponseData;

import io.swagger.annotations.ApiOperation;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 工具类接口总汇
 **/
@RestController
@RequestMapping("/barcode")
public class UtilsRpcController {

    @ApiOperation(value = "生成条形码", notes = "生成条形码", tags = {"其它接口"}, httpMethod = "POST")
    @PostMapping("/getBarcode")
    ResponseData<String> getBarcode(@RequestParam(value = "msg", required = false) String msg) {
        ResponseData<String> responseData = new ResponseData();
        // isBlank also catches whitespace-only input such as "   ", so BarcodeUtil is only called
        // with some visible content.
        if (StringUtils.isBlank(msg)) {
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage(SysResponseEnum.SYSTEM_DATA_NOT_EMPTY.getMessage());
            return responseData;
        }
        // Whatever string BarcodeUtil returns is placed in data, and the code is left at
        // ResponseData's default.
        String url = BarcodeUtil.generateBarCode(msg);
        responseData.setData(url);
        return responseData;
    }

    @ApiOperation(value = "生成二维码", notes = "生成二维码", tags = {"其它接口"}, httpMethod = "POST")
    @PostMapping("/getQRcode")
    ResponseData<String> getQRcode(@RequestParam(value = "msg", required = false) String msg) {
        ResponseData<String> responseData = new ResponseData();
        if (StringUtils.isBlank(msg)) {
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage(SysResponseEnum.SYSTEM_DATA_NOT_EMPTY.getMessage());
            return responseData;
        }
        // Same flow as the barcode endpoint, differing only in the BarcodeUtil method used.
        String url = BarcodeUtil.generateQRCode(msg);
        responseData.setData(url);
        return responseData;
    }
}
