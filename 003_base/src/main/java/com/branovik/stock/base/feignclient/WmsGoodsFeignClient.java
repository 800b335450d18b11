/*
 * Feign client for goods records in the store service: bulk lookup by ids, lookup by owner and
 * code singly or in bulk, and a paged query driven by a QueryFilter body. listByIds and query
 * return bare payloads, while the two code lookups wrap theirs in CommonResult.
 */
package com.branovik.stock.base.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.stock.base.dto.WmsGoodsOpenDto;

import java.util.List;
import java.util.Set;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "stockBaseWmsGoodsFeignClient")
public interface WmsGoodsFeignClient {

    /**
     * 根据 goods IDs 查询 商品信息
     *
     * @param goodsId id集合
     * @return 商品集合
     */
    @PostMapping("/openApi/store/goods/v1/listByIds")
    List<WmsGoodsOpenDto> listByIds(@RequestBody List<String> goodsId);

    /**
     * 根据货主id与商品编码查询商品列表
     *
     * @param ownerId    货主id
     * @param goodsCodes 商品编码集合
     * @return 查询到的商品列表
     */
    @PostMapping("/openApi/store/goods/v1/listByCodes")
    CommonResult<List<WmsGoodsOpenDto>> listByCodes(@RequestParam(value = "ownerId", required = false) String ownerId, @RequestBody Set<String> goodsCodes);


    /**
     * Both ownerId and goodsCode are required here, whereas listByCodes marks ownerId optional and
     * posts its codes as a JSON set.
     */
    @GetMapping("/openApi/store/goods/v1/getByCode")
    CommonResult<WmsGoodsOpenDto> getByOwnerIdAndGoodsCode(@RequestParam("ownerId") String ownerId, @RequestParam("goodsCode") String goodsCode);


    /**
     * 查询物料信息
     *
     * @return 商品列表
     */
    @PostMapping("/openApi/store/goods/v1/query")
    PageList<WmsGoodsOpenDto> query(@RequestBody QueryFilter queryFilter);
}
